/*
 * Plays the puzzle screen through keys, touches and clicks, and checks what it shows and what it
 * stores. It covers tile movement, the move counter and clock, shuffling, and preview. It covers
 * passing a level with its toast, sound, vibration, saved score and next level, and setting the
 * picture as wallpaper. It also covers saving and restoring the board across restarts, board size
 * by mode and level, and the border and number settings. Each test seeds preferences through
 * GameHelper before starting the activity, because the game reads the saved board and profile when
 * it starts. Native graphics mode lets tiles render real pixels, which is how the gap and the
 * pictures are found.
 */
package com.fenlaro.puzzle;

import static com.fenlaro.puzzle.GameHelper.ONE_MOVE_FROM_SOLVED;
import static com.fenlaro.puzzle.GameHelper.board;
import static com.fenlaro.puzzle.GameHelper.color;
import static com.fenlaro.puzzle.GameHelper.context;
import static com.fenlaro.puzzle.GameHelper.field;
import static com.fenlaro.puzzle.GameHelper.gap;
import static com.fenlaro.puzzle.GameHelper.idle;
import static com.fenlaro.puzzle.GameHelper.hasBorder;
import static com.fenlaro.puzzle.GameHelper.hasNumber;
import static com.fenlaro.puzzle.GameHelper.key;
import static com.fenlaro.puzzle.GameHelper.passLevel;
import static com.fenlaro.puzzle.GameHelper.saveBoard;
import static com.fenlaro.puzzle.GameHelper.saveProfile;
import static com.fenlaro.puzzle.GameHelper.startGame;
import static com.fenlaro.puzzle.GameHelper.text;
import static com.fenlaro.puzzle.GameHelper.tile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import us.draranor.swapping.puzzle.kid.doraeemon.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DraraNorTest {
    // gap in the middle; the tile right of it may slide left
    private static final String GAP_IN_MIDDLE = "0,1,2,3,8,4,6,7,5,1,1";

    /**
     * Returns the drawable resource the button's background was created from. This lets the tests
     * tell which face the button shows: swap, stop, next, preview or back.
     */
    private static int face(View button) {
        return shadowOf(button.getBackground()).getCreatedFromResId();
    }

    @Test
    public void dpadSlidesTheTileBesideTheGapAndTheClockRuns() throws Exception {
        saveBoard(GAP_IN_MIDDLE, "Normal", 0);
        DraraNor game = startGame();
        // With the gap at index 4, the tile at index 5 slides left into it, so the gap moves to 5
        // and the counter reaches 1.
        key(game, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(5, gap(game));
        assertEquals("Moves: 1", text(game, R.id.TextMoves));

        key(game, KeyEvent.KEYCODE_DPAD_LEFT); // no tile right of the gap: nothing moves
        assertEquals(5, gap(game));
        assertEquals("Moves: 1", text(game, R.id.TextMoves));

        // A real sleep of just over a second lets wall-clock time pass, then idle runs the clock's
        // posted updates. The pattern accepts one to nine seconds so a slow run still passes.
        Thread.sleep(1100);
        idle(1000);
        assertTrue(text(game, R.id.TextTime), text(game, R.id.TextTime).matches("Time: 0:0[1-9]"));
    }

    @Test
    public void draggingATileSlidesItAndTheTilesBetweenIntoTheGap() {
        // Tile 0 is dragged to the right, and the drag ends with the gap at index 0 and two moves
        // counted, one for each tile it pushes along the top row.
        saveBoard("0,1,8,3,4,2,6,7,5,0,2", "Normal", 0);
        DraraNor game = startGame();
        PuzzleView first = tile(game, 0);
        int size = first.getSize();
        long now = SystemClock.uptimeMillis();
        // The down event is at (5, 5) in the tile. The move and up events use an x one tile width
        // plus 5 px right of the tile's left edge, offset by the board's own left position.
        first.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        float x = board(game).getLeft() + first.getLeft() + size + 5;
        first.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, 5, 0));
        idle(100);
        first.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 5, 0));
        idle(100);
        assertEquals(0, gap(game));
        assertEquals("Moves: 2", text(game, R.id.TextMoves));
    }

    @Test
    public void shuffleButtonStartsRandomMovesAndASecondPressStopsThem() {
        DraraNor game = startGame();
        View start = game.findViewById(R.id.in_game_startgame_button);
        start.performClick();
        assertEquals(R.drawable.in_game_stop_button_selector, face(start));
        Set<Integer> gaps = new HashSet<Integer>();
        // Samples the gap every 100 ms for two seconds. Seeing more than one position means random
        // moves are running.
        for (int i = 0; i < 20; i++) {
            idle(100);
            gaps.add(gap(game));
        }
        assertTrue(gaps.size() > 1);

        start.performClick();
        assertEquals(R.drawable.in_game_swap_button_selector, face(start));
        // Lets any slide already under way finish before recording the gap, then checks that a
        // further second changes nothing.
        idle(500);
        int stopped = gap(game);
        idle(1000);
        assertEquals(stopped, gap(game));
    }

    @Test
    public void previewShowsTheWholePictureAndBackReturnsToTheBoard() {
        DraraNor game = startGame();
        View preview = game.findViewById(R.id.in_game_preview_button);
        preview.performClick();
        // While the whole picture is shown no tile has a white centre, so gap reports -1.
        assertEquals(-1, gap(game));
        assertEquals(R.drawable.in_game_back_button_selector, face(preview));
        assertEquals(View.INVISIBLE, game.findViewById(R.id.in_game_startgame_button).getVisibility());

        // Back here leaves the preview and returns to the board, rather than leaving the game.
        key(game, KeyEvent.KEYCODE_BACK);
        assertTrue(gap(game) >= 0);
        assertEquals(R.drawable.in_game_preview_button_selector, face(preview));
        assertEquals(View.VISIBLE, game.findViewById(R.id.in_game_startgame_button).getVisibility());
    }

    @Test
    public void solvingTheBoardPassesTheLevelAndNextStartsTheNextOne() throws Exception {
        // Sets a nonzero music volume before the level is passed, so the sound check below runs
        // with audible volume.
        context().getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        DraraNor game = passLevel();
        // passLevel finished the board with one slide from zero moves. The checks that follow
        // cover the toast, the win sound, a 35 ms vibration, the Normal level going from the
        // default 1 to 2, and a stored score of 5 under NormalSP.
        assertEquals("congratulation! Tap the Next button to go to the next level.", ShadowToast.getTextOfLatestToast());
        // soundManager and soundPool are private and reached through GameHelper.field, so renaming
        // either field breaks this test.
        SoundPool sounds = (SoundPool) field(field(game, "soundManager"), "soundPool");
        assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.awart));
        assertEquals(35, shadowOf((Vibrator) game.getSystemService(Vibrator.class)).getMilliseconds());
        assertEquals(2, new ProfileManager(game).getCurrentProfile().getLevel("Normal"));
        assertEquals(5, game.getSharedPreferences("DraraNor", 0).getInt("NormalSP", 0));
        View start = game.findViewById(R.id.in_game_startgame_button);
        assertEquals(R.drawable.in_game_next_button_selector, face(start));

        // After a pass the start button shows Next, and pressing it starts level 2 with a
        // different picture. The change is checked by comparing a tile's centre colour before and
        // after.
        int firstPicture = color(tile(game, 0));
        start.performClick();
        idle(100);
        assertEquals("Level: 2", text(game, R.id.TextLevel));
        assertEquals("Moves: 0", text(game, R.id.TextMoves));
        // Takes tile 1 when tile 0 is the white gap, so the colour compared always comes from the
        // picture.
        assertFalse(firstPicture == color(tile(game, gap(game) == 0 ? 1 : 0)));
    }

    @Test
    public void afterAPassedLevelPreviewSetsThePictureAsWallpaperOnceConfirmed() {
        DraraNor game = passLevel();
        game.findViewById(R.id.in_game_preview_button).performClick();
        // Preview after a pass asks for confirmation first. Only the positive button sets the
        // wallpaper, and idle lets the setting and its toast happen.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Set picture as Wallpaper?", shadowOf(confirm).getTitle().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        assertNotNull(shadowOf(WallpaperManager.getInstance(game)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        assertEquals("Your wallpaper has been changed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingSavesTheBoardAndStartingAgainInTheSameModeRestoresIt() {
        // Seeds the board with 3 moves, and one slide brings it to 4. Destroying the activity must
        // save that state so a new start in the same mode shows the gap at 5 and 4 moves.
        saveBoard(GAP_IN_MIDDLE, "Normal", 3);
        ActivityController<DraraNor> controller = Robolectric.buildActivity(DraraNor.class).setup();
        key(controller.get(), KeyEvent.KEYCODE_DPAD_LEFT);
        controller.pause().stop().destroy();
        DraraNor again = startGame();
        assertEquals(5, gap(again));
        assertEquals("Moves: 4", text(again, R.id.TextMoves));
    }

    @Test
    public void aSavedBoardOfAnotherModeOrASolvedOneGivesANewShuffle() {
        // A saved board whose mode differs from the profile's current mode, Normal by default, is
        // not restored, so the count starts at zero.
        saveBoard(GAP_IN_MIDDLE, "Kid", 3);
        DraraNor game = startGame();
        assertEquals("Moves: 0", text(game, R.id.TextMoves));

        // Tiles saved in order count as solved, so they are not restored either, and the fresh
        // shuffle must not already be solved.
        saveBoard("0,1,2,3,4,5,6,7,8,2,2", "Normal", 3);
        game = startGame();
        assertEquals("Moves: 0", text(game, R.id.TextMoves));
        assertFalse(game.isPuzzlePassed());
    }

    @Test
    public void theBoardGrowsTo4x4FromLevel5InNormalAndKidStays3x3AndLevelsCycleThroughThePictures() {
        // Normal at level 4 still gives nine tiles, and level 5 gives sixteen, while Kid at level
        // 5 keeps nine. At level 4 a non-gap tile's centre colour must equal the top-left pixel of
        // the first wallpaper picture.
        saveProfile("Normal", 4);
        DraraNor game = startGame();
        assertEquals(9, board(game).getChildCount());
        int firstPicture = BitmapFactory.decodeResource(game.getResources(), R.drawable.wallpaper_01).getPixel(0, 0);
        assertEquals(firstPicture, color(tile(game, gap(game) == 0 ? 1 : 0)));
        saveProfile("Normal", 5);
        assertEquals(16, board(startGame()).getChildCount());
        saveProfile("Kid", 5);
        assertEquals(9, board(startGame()).getChildCount());
    }

    @Test
    public void tilesDrawTheirBorderAndNumberAsTheSettingsSayAndNoNumbersInInsane() {
        // Border and number are both drawn by default. Turning both settings off removes both.
        // Insane draws no number even after the number setting is turned back on.
        saveBoard(ONE_MOVE_FROM_SOLVED, "Normal", 0);
        PuzzleView tile = tile(startGame(), 0);
        assertTrue(hasBorder(tile));
        assertTrue(hasNumber(tile));

        ConfigManager config = new ConfigManager(context());
        config.putBoolean("BOUND_VALUE", false);
        config.putBoolean("INDEX_VALUE", false);
        config.commit();
        tile = tile(startGame(), 0);
        assertFalse(hasBorder(tile));
        assertFalse(hasNumber(tile));

        config.putBoolean("INDEX_VALUE", true);
        config.commit();
        // The profile is switched to Insane too; otherwise the saved Insane board would be dropped
        // as another mode's board.
        saveProfile("Insane", 1);
        saveBoard(ONE_MOVE_FROM_SOLVED, "Insane", 0);
        assertFalse(hasNumber(tile(startGame(), 0)));
    }
}
