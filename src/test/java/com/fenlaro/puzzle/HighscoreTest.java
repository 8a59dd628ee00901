/*
 * Checks the high score list both as HighScoreManager stores it and as the dialogs of the main
 * menu and the in-game menu show it. A passed level adds the player's score. Only the better entry
 * per player and mode is kept, and entries are ordered best first across modes. Resetting removes
 * only the current player's entries, and a full mode accepts only scores above its lowest.
 */
package com.fenlaro.puzzle;

import static com.fenlaro.puzzle.GameHelper.context;
import static com.fenlaro.puzzle.GameHelper.passLevel;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import us.draranor.swapping.puzzle.kid.doraeemon.R;

@RunWith(RobolectricTestRunner.class)
public class HighscoreTest {

    /**
     * Builds a fresh main menu on each call, so the dialog message reflects the scores stored at
     * that moment.
     */
    private static String mainMenuHighscores() {
        Activity menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        menu.findViewById(R.id.main_menu_highscore_Button).performClick();
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static List<Highscore> saved() {
        // Reads through a new manager, so the checks see what was stored rather than the state of
        // the instance that submitted.
        return new HighScoreManager(context(), true).getHighScores();
    }

    @Test
    public void aPassedLevelsScoreShowsInTheHighscoresOfBothMenus() {
        assertEquals("No highscores yet", mainMenuHighscores());
        DraraNor game = passLevel();
        // passLevel scores 5 for Anonymous in Normal, shown as name, mode in brackets and score,
        // one line per entry.
        assertEquals("Anonymous (Normal): 5\n", mainMenuHighscores());

        game.findViewById(R.id.in_game_menu_button).performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.menu_highscores).performClick();
        assertEquals("Anonymous (Normal): 5\n", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void aBetterScoreOfTheSamePlayerAndModeReplacesTheOldOneAndAWorseDoesNot() {
        HighScoreManager hsManager = new HighScoreManager(context(), true);
        // The same player and mode submit three times: 20 replaces 10, and the later 15 is
        // refused, leaving a single entry of 20.
        hsManager.submitScore(new Highscore("Anonymous", 10, 2, 30, "Normal"));
        hsManager.submitScore(new Highscore("Anonymous", 20, 3, 60, "Normal"));
        hsManager.submitScore(new Highscore("Anonymous", 15, 3, 60, "Normal"));
        assertEquals(1, saved().size());
        assertEquals(20, saved().get(0).getScore());
    }

    @Test
    public void eachModeKeepsItsOwnEntryBestFirst() {
        HighScoreManager hsManager = new HighScoreManager(context(), true);
        hsManager.submitScore(new Highscore("Anonymous", 4, 2, 30, "Kid"));
        // Kid is submitted first, yet Normal, with the higher score, is listed first.
        hsManager.submitScore(new Highscore("Anonymous", 20, 3, 60, "Normal"));
        assertEquals("Normal", saved().get(0).getGameMode());
        assertEquals("Kid", saved().get(1).getGameMode());
    }

    @Test
    public void resetMyHighscoreRemovesOnlyTheCurrentPlayersScores() {
        HighScoreManager hsManager = new HighScoreManager(context(), true);
        hsManager.submitScore(new Highscore("Anonymous", 20, 3, 60, "Normal"));
        hsManager.submitScore(new Highscore("Other", 7, 2, 30, "Normal"));
        hsManager.submitScore(new Highscore("Anonymous", 4, 2, 30, "Kid"));
        // Only Anonymous entries are removed, in both modes, and the entry for Other remains.
        hsManager.setCurrentPlayerName("Anonymous");
        hsManager.resetMyHighscore();
        assertEquals(1, saved().size());
        assertEquals("Other", saved().get(0).getProfile());
    }

    @Test
    public void aFullModeTakesOnlyScoresAboveItsOwnLowestAndDropsThatOne() {
        // Kid fills with 50 entries scoring 100 to 149, which with Normal's single entry makes 51.
        // Late, at 50, is below Kid's lowest of 100 and is refused. Best, at 200, enters and
        // pushes out Kid0 at 100, so the size stays 51, Best is first, Kid1 at 101 is the lowest
        // Kid entry, and Anonymous at 1 is last.
        HighScoreManager hsManager = new HighScoreManager(context(), true);
        hsManager.submitScore(new Highscore("Anonymous", 1, 2, 30, "Normal"));
        for (int i = 0; i < 50; i++) {
            hsManager.submitScore(new Highscore("Kid" + i, 100 + i, 2, 30, "Kid"));
        }
        hsManager.submitScore(new Highscore("Late", 50, 2, 30, "Kid"));
        assertEquals(51, hsManager.getHighScores().size());
        hsManager.submitScore(new Highscore("Best", 200, 2, 30, "Kid"));
        List<Highscore> kept = hsManager.getHighScores();
        assertEquals(51, kept.size());
        assertEquals("Best", kept.get(0).getProfile());
        assertEquals("Anonymous", kept.get(50).getProfile());
        assertEquals("Kid1", kept.get(49).getProfile());
    }
}
