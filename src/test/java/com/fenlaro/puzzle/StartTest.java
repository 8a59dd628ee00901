/*
 * Follows a user's path from the launcher. The package's launch intent must name MainMenu, and its
 * four buttons must be visible with their labels. Play must start the game on a shuffled 3x3 board
 * at level 1, with zero moves, in Normal mode. Nothing is seeded, so the test checks the defaults
 * of an empty preference store.
 */
package com.fenlaro.puzzle;

import static com.fenlaro.puzzle.GameHelper.board;
import static com.fenlaro.puzzle.GameHelper.context;
import static com.fenlaro.puzzle.GameHelper.gap;
import static com.fenlaro.puzzle.GameHelper.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import us.draranor.swapping.puzzle.kid.doraeemon.R;

// The start: README's start command runs this test
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void launcherStartsMainMenuWhosePlayButtonStartsTheGame() throws Exception {
        // Resolved through the package manager from the manifest's launcher entry, so changing the
        // launch activity fails this check.
        Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        Class<?> launcher = Class.forName(launch.getComponent().getClassName());
        assertEquals(MainMenu.class, launcher);
        Activity menu = Robolectric.buildActivity(MainMenu.class, launch).setup().get();
        int[] buttons = { R.id.main_menu_playButton, R.id.main_menu_settingButton,
                R.id.main_menu_game_modeButton, R.id.main_menu_highscore_Button };
        String[] labels = { "Play", "Settings", "Game Mode", "Highscore" };
        for (int i = 0; i < buttons.length; i++) {
            Button button = (Button) menu.findViewById(buttons[i]);
            assertEquals(View.VISIBLE, button.getVisibility());
            assertEquals(labels[i], button.getText().toString());
        }

        menu.findViewById(R.id.main_menu_playButton).performClick();
        Intent play = shadowOf(menu).getNextStartedActivity();
        assertEquals(DraraNor.class.getName(), play.getComponent().getClassName());
        // The intent from Play is passed on, so the game starts exactly as the menu requested.
        DraraNor game = Robolectric.buildActivity(DraraNor.class, play).setup().get();
        assertEquals(9, board(game).getChildCount());
        // A result other than -1 means some tile has a white centre, so the board is in play and
        // not in preview.
        assertNotEquals(-1, gap(game));
        assertFalse("shuffled", game.isPuzzlePassed());
        assertEquals("Moves: 0", text(game, R.id.TextMoves));
        assertEquals("Level: 1", text(game, R.id.TextLevel));
        assertEquals("Normal", new ProfileManager(game).getCurrentProfile().getCurrentMode());
    }
}
