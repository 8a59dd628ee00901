/*
 * Shared helpers for the puzzle tests. They seed the preferences the game reads at start (the
 * saved board and the profile, both for the Anonymous player), start the activity, press keys,
 * advance the main looper, and read the board back from pixels. The gap is the tile whose picture
 * has a white centre. Border and number are found by sampling a tile drawn into an offscreen
 * bitmap, which needs native graphics mode in the calling test.
 */
package com.fenlaro.puzzle;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import us.draranor.swapping.puzzle.kid.doraeemon.R;

// plays the game as a person would: keys, clicks and what the screen shows
final class GameHelper {
    // a 3x3 board one move (the tile right of the gap sliding left) from solved
    static final String ONE_MOVE_FROM_SOLVED = "0,1,2,3,4,5,6,8,7,2,1";

    static Application context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Advances the paused main looper's clock by the given time, running every posted or delayed
     * task that falls due within it.
     */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Calls onKeyDown directly instead of dispatching the event, then idles one second so any
     * slide and its move count settle.
     */
    static void key(Activity activity, int keyCode) {
        activity.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        idle(1000);
    }

    /**
     * The keys carry the player name Anonymous, matching the profile saveProfile writes. Values
     * must be committed before the activity starts, or the game will not see them.
     */
    static void saveBoard(String matrix, String mode, int moves) {
        ConfigManager config = new ConfigManager(context());
        config.putString("Anonymous_curSavedMatrix", matrix);
        config.putString("Anonymous_curSavedMode", mode);
        config.putInt("Anonymous_curSavedMoves", moves);
        config.commit();
    }

    /**
     * Replaces the stored Anonymous profile with one whose current mode and that mode's level are
     * set, passing zero for the two remaining values.
     */
    static void saveProfile(String mode, int level) {
        ProfileManager profiles = new ProfileManager(context());
        Profile profile = new Profile("Anonymous");
        profile.setCurrentMode(mode);
        profile.updateInforInMode(mode, level, 0, 0);
        profiles.saveProfile(profile);
    }

    static DraraNor startGame() {
        return Robolectric.buildActivity(DraraNor.class).setup().get();
    }

    /**
     * Leaves a Normal board solved by one slide from zero moves. The profile is not touched, so
     * the level is whatever is stored or the default.
     */
    static DraraNor passLevel() {
        saveBoard(ONE_MOVE_FROM_SOLVED, "Normal", 0);
        DraraNor game = startGame();
        key(game, KeyEvent.KEYCODE_DPAD_LEFT);
        return game;
    }

    /**
     * Reads a field declared on the owner's exact class, not on its superclasses, and throws if no
     * field of that name exists there.
     */
    static Object field(Object owner, String name) throws ReflectiveOperationException {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    static ViewGroup board(Activity game) {
        return (ViewGroup) game.findViewById(R.id.AbsoluteLayout01);
    }

    static PuzzleView tile(Activity game, int position) {
        return (PuzzleView) board(game).getChildAt(position);
    }

    // the colour at the middle of the picture that the tile shows (white: the gap)
    static int color(PuzzleView tile) {
        Bitmap bitmap = ((BitmapDrawable) tile.getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private static Bitmap drawn(PuzzleView tile) {
        Bitmap drawn = Bitmap.createBitmap(tile.getWidth(), tile.getHeight(), Bitmap.Config.ARGB_8888);
        tile.draw(new Canvas(drawn));
        return drawn;
    }

    static boolean hasBorder(PuzzleView tile) {
        Bitmap drawn = drawn(tile);
        // Samples the left edge at mid-height, and a red channel below 200 there is taken as a
        // drawn border.
        return Color.red(drawn.getPixel(0, drawn.getHeight() / 2)) < 200;
    }

    // a dark pixel inside the border: the tile's number
    static boolean hasNumber(PuzzleView tile) {
        Bitmap drawn = drawn(tile);
        // Skips a two-pixel margin so the border itself is not mistaken for the number.
        for (int x = 2; x < drawn.getWidth() - 2; x++) {
            for (int y = 2; y < drawn.getHeight() - 2; y++) {
                if (Color.red(drawn.getPixel(x, y)) < 100) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the index of the first tile with a white centre, or -1 when there is none, as during
     * preview.
     */
    static int gap(Activity game) {
        for (int i = 0; i < board(game).getChildCount(); i++) {
            if (color(tile(game, i)) == Color.WHITE) {
                return i;
            }
        }
        return -1;
    }
}
