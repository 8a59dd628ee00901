/*
 * Builds its preference screen in code: four check boxes added through one helper, then a plain
 * item that clears the current player's highscores and reports the outcome in a toast.
 */
package com.fenlaro.puzzle;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.widget.Toast;

import us.draranor.swapping.puzzle.kid.doraeemon.R;

// the settings screen: its check boxes write the keys that ConfigManager reads
public class SettingManager extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.settings_manager_title);
        // The screen comes from this activity's preference manager, which saves to the default
        // shared preferences.
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(this);
        // Each key names where the box's ticked state is saved.
        addCheckBox(screen, "SOUND_VALUE", R.string.settings_sound_title, R.string.settings_sound_summary);
        addCheckBox(screen, "VIBRATE_VALUE", R.string.settings_vibrate_title, R.string.settings_vibrate_summary);
        addCheckBox(screen, "BOUND_VALUE", R.string.settings_bounder_title, R.string.settings_bounder_summary);
        addCheckBox(screen, "INDEX_VALUE", R.string.settings_index_title, R.string.settings_index_summary);
        Preference highscore = new Preference(this);
        highscore.setTitle(R.string.settings_highscore_title);
        highscore.setSummary(R.string.settings_highscore_summary);
        highscore.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                HighScoreManager hsManager = new HighScoreManager(SettingManager.this, false);
                // The reset targets the player saved as current in the profiles file.
                hsManager.setCurrentPlayerName(new ProfileManager(SettingManager.this).getCurrentProfile().getPlayerName());
                // Its boolean result picks which of the two toasts is shown.
                boolean isReset = hsManager.resetMyHighscore();
                Toast.makeText(SettingManager.this, isReset ? "Your highscores have been removed"
                        : "You have no saved highscores", Toast.LENGTH_SHORT).show();
                // Returning true marks the click as handled.
                return true;
            }
        });
        screen.addPreference(highscore);
        setPreferenceScreen(screen);
    }

    private void addCheckBox(PreferenceScreen screen, String key, int title, int summary) {
        CheckBoxPreference checkBox = new CheckBoxPreference(this);
        checkBox.setKey(key);
        checkBox.setTitle(title);
        checkBox.setSummary(summary);
        // Until the player changes it, each box starts ticked.
        checkBox.setDefaultValue(true);
        screen.addPreference(checkBox);
    }
}
