/*
 * Exercises the game's menus: the main menu's mode picker and its quit prompt on Back, and the
 * settings screen with its high score reset. It also covers the in-game dialog menu with resume,
 * settings, mode change and quit, and the options menu's market, reshuffle, more-games and quit
 * items. Each result is read from stored preferences, toasts, started intents or the tiles as
 * drawn.
 */
package com.fenlaro.puzzle;

import static com.fenlaro.puzzle.GameHelper.ONE_MOVE_FROM_SOLVED;
import static com.fenlaro.puzzle.GameHelper.board;
import static com.fenlaro.puzzle.GameHelper.context;
import static com.fenlaro.puzzle.GameHelper.hasBorder;
import static com.fenlaro.puzzle.GameHelper.idle;
import static com.fenlaro.puzzle.GameHelper.key;
import static com.fenlaro.puzzle.GameHelper.passLevel;
import static com.fenlaro.puzzle.GameHelper.saveBoard;
import static com.fenlaro.puzzle.GameHelper.saveProfile;
import static com.fenlaro.puzzle.GameHelper.startGame;
import static com.fenlaro.puzzle.GameHelper.text;
import static com.fenlaro.puzzle.GameHelper.tile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Vibrator;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceScreen;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.CheckBox;

import com.fenlaro.moregame.list.MoreGameList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import us.draranor.swapping.puzzle.kid.doraeemon.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenusTest {

    /**
     * The menu button opens a dialog, and the latest dialog shown is taken to be that menu.
     */
    private static Dialog openMenu(DraraNor game) {
        game.findViewById(R.id.in_game_menu_button).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void mainMenuGameModeMarksTheCurrentModeAndTheGameStartsInTheChosenOne() {
        // With the profile in Normal the mode list checks row 1, so row 0 is Kid. Choosing it
        // saves Kid, and a new game then starts at level 1 on a 3x3 board.
        saveProfile("Normal", 5);
        Activity menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        menu.findViewById(R.id.main_menu_game_modeButton).performClick();
        AlertDialog modes = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(1, modes.getListView().getCheckedItemPosition());
        shadowOf(modes).clickOnItem(0);
        assertEquals("Kid", new ProfileManager(menu).getCurrentProfile().getCurrentMode());

        DraraNor game = startGame();
        assertEquals(9, board(game).getChildCount());
        assertEquals("Level: 1", text(game, R.id.TextLevel));
    }

    @Test
    public void settingsScreenSavesTheKeysTheGameFollows() {
        SettingManager settings = Robolectric.buildActivity(SettingManager.class).setup().get();
        PreferenceScreen screen = settings.getPreferenceScreen();
        // The four checkboxes come first, in this order, and all start checked. The item positions
        // clicked below rely on that order.
        String[] keys = { "SOUND_VALUE", "VIBRATE_VALUE", "BOUND_VALUE", "INDEX_VALUE" };
        for (int i = 0; i < keys.length; i++) {
            assertEquals(keys[i], screen.getPreference(i).getKey());
            assertTrue(((CheckBoxPreference) screen.getPreference(i)).isChecked());
        }
        // Clicking position 1 unchecks vibrate, so a level passed afterwards records no vibration.
        screen.onItemClick(null, null, 1, 0);
        assertFalse(new ConfigManager(settings).getBoolean("VIBRATE_VALUE", true));

        DraraNor game = passLevel();
        assertEquals(0, shadowOf(game.getSystemService(Vibrator.class)).getMilliseconds());

        assertEquals(1, new HighScoreManager(settings, true).getHighScores().size());
        // Position 4, just after the four checkboxes, clears every stored high score and shows a
        // toast.
        screen.onItemClick(null, null, 4, 0);
        assertEquals(0, new HighScoreManager(settings, true).getHighScores().size());
        assertEquals("Your highscores have been removed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void inGameMenuResumesSavesSettingsSwitchesModesAndQuits() {
        saveProfile("Normal", 2);
        saveBoard(ONE_MOVE_FROM_SOLVED, "Normal", 0);
        DraraNor game = startGame();
        Dialog menu = openMenu(game);
        menu.findViewById(R.id.menu_resume).performClick();
        assertFalse(menu.isShowing());

        // With the menu closed, Back opens it again.
        key(game, KeyEvent.KEYCODE_BACK);
        assertTrue(menu.isShowing());
        menu.findViewById(R.id.menu_setting).performClick();
        ((CheckBox) menu.findViewById(R.id.menu_setting_bounder)).performClick();
        assertFalse(new ConfigManager(game).getBoolean("BOUND_VALUE", true));
        // The border setting is stored at once, but the tile keeps its border until the menu is
        // resumed. After resume and idle the tile is drawn without it.
        assertTrue(hasBorder(tile(game, 0)));
        menu.findViewById(R.id.menu_setting_back).performClick();
        menu.findViewById(R.id.menu_resume).performClick();
        idle(100);
        assertFalse(hasBorder(tile(game, 0)));

        menu = openMenu(game);
        menu.findViewById(R.id.menu_gamemode).performClick();
        // Choosing Kid shows its toast, resets the level shown to 1 and saves Kid as the current
        // mode. Choosing Insane then shows its own toast.
        menu.findViewById(R.id.menu_gamemode_kid).performClick();
        assertEquals(game.getString(R.string.change_gamemode_kid), ShadowToast.getTextOfLatestToast());
        assertEquals("Level: 1", text(game, R.id.TextLevel));
        assertEquals("Kid", new ProfileManager(game).getCurrentProfile().getCurrentMode());
        menu.findViewById(R.id.menu_gamemode_insane).performClick();
        assertEquals(game.getString(R.string.change_gamemode_hard), ShadowToast.getTextOfLatestToast());

        menu.findViewById(R.id.menu_gamemode_back).performClick();
        // Quit from this menu opens the more-games screen with the quit-confirmation list address
        // as its extra.
        menu.findViewById(R.id.menu_quit).performClick();
        Intent quit = shadowOf(game).getNextStartedActivity();
        assertEquals(MoreGameList.class.getName(), quit.getComponent().getClassName());
        assertEquals("http://ads.example/quit_confirm.xml", quit.getStringExtra("MORE_GAME_LIST_URL"));
    }

    /**
     * Fills a fake menu through onCreateOptionsMenu and selects the item whose title matches
     * exactly. It throws when no title matches, so renaming an item breaks the caller.
     */
    private static void choose(DraraNor game, String title) {
        RoboMenu options = new RoboMenu(game);
        game.onCreateOptionsMenu(options);
        for (int i = 0; i < options.size(); i++) {
            MenuItem item = options.getItem(i);
            if (title.equals(item.getTitle().toString())) {
                game.onOptionsItemSelected(item);
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    @Test
    public void optionsMenuOpensTheMarketReshufflesAndOpensTheOtherGames() {
        saveBoard(ONE_MOVE_FROM_SOLVED, "Normal", 0);
        DraraNor game = startGame();
        // Publisher Home starts a market search view intent.
        choose(game, "Publisher Home");
        assertEquals("market://search?q=samplestudio%20OR%20samplestudio.example",
                shadowOf(game).getNextStartedActivity().getDataString());

        // From this board a down press is a legal slide and counts one move, and Reshuffle resets
        // the counter to zero.
        key(game, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("Moves: 1", text(game, R.id.TextMoves));
        choose(game, "Reshuffle");
        assertEquals("Moves: 0", text(game, R.id.TextMoves));

        choose(game, "More Game");
        Intent more = shadowOf(game).getNextStartedActivity();
        assertEquals(MoreGameList.class.getName(), more.getComponent().getClassName());
        // More Game sets the flag that hides Close on the list screen. Quit leaves the flag false
        // and carries the quit-confirmation address.
        assertTrue(more.getBooleanExtra("DISABLE_CLOSE_APP_BUTTON_IN_GAME", false));

        choose(game, "Quit");
        Intent quit = shadowOf(game).getNextStartedActivity();
        assertEquals("http://ads.example/quit_confirm.xml", quit.getStringExtra("MORE_GAME_LIST_URL"));
        assertFalse(quit.getBooleanExtra("DISABLE_CLOSE_APP_BUTTON_IN_GAME", false));
    }

    @Test
    public void whereNoAppTakesTheMarketIntentTheGameStaysUp() {
        // With checkActivities on, Robolectric throws when no activity answers an intent. The test
        // passes only if the game handles that failure and does not finish.
        shadowOf(context()).checkActivities(true);
        DraraNor game = startGame();
        choose(game, "Publisher Home");
        assertFalse(game.isFinishing());
    }

    @Test
    public void backOnMainMenuAsksBeforeQuitting() {
        Activity menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        key(menu, KeyEvent.KEYCODE_BACK);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Do you really want to quit?", shadowOf(ask).getMessage().toString());
        // The negative button keeps the menu open. After a second Back, the positive button
        // finishes it.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(100);
        assertFalse(menu.isFinishing());

        key(menu, KeyEvent.KEYCODE_BACK);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        assertTrue(menu.isFinishing());
    }
}
