/*
 * Main menu screen. The play and settings buttons start DraraNor and SettingManager. The game-mode
 * button shows a single-choice dialog that stores the chosen mode in the profile and the config.
 * The highscore button shows every saved score. onResume reloads profiles and makes sure an
 * "Anonymous" profile exists, setting the currentProfile that the mode dialog relies on; the back
 * key asks before quitting.
 */
package com.fenlaro.puzzle;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import us.draranor.swapping.puzzle.kid.doraeemon.R;

public class MainMenu extends Activity implements DraraNorConstants {
    private static final String TAG = "MainMenu";
    private Button playButton, settingButton;
    private Button mGameModeButton;
    private Button mHighscoreButton;
    private String currentMode;
    private Profile currentProfile;
    private ProfileManager profileManager;
    private ConfigManager configManager;
    /**
     * Order matches the dialog indexes 0, 1 and 2 used for the preselected item and in the switch
     * below.
     */
    private String[] gameMode = { "Kid", "Normal",
            "Insane" };

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_menu);
        configManager = new ConfigManager(this);

        playButton = (Button) findViewById(R.id.main_menu_playButton);
        settingButton = (Button) findViewById(R.id.main_menu_settingButton);
        mGameModeButton = (Button) findViewById(R.id.main_menu_game_modeButton);
        mHighscoreButton = (Button) findViewById(R.id.main_menu_highscore_Button);

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(MainMenu.this, DraraNor.class);
                startActivity(i);
            }
        });

        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MainMenu.this, SettingManager.class);
                startActivity(i);
            }
        });

        // mode and current are fields of this listener and keep their values between clicks;
        // current is recomputed on each click.
        mGameModeButton.setOnClickListener(new View.OnClickListener() {
            String mode;
            int current;

            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(MainMenu.this);
                builder.setTitle("Game Mode");
                // currentProfile is set in onResume, which runs before the user can click.
                currentMode = currentProfile.getCurrentMode();

                if ("Kid".equals(currentMode)) {
                    current = 0;
                } else if ("Normal".equals(currentMode)) {
                    current = 1;
                } else {
                    current = 2;
                }

                builder.setSingleChoiceItems(gameMode, current, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                mode = "Kid";
                                break;
                            case 1:
                                mode = "Normal";
                                break;
                            default:
                                mode = "Insane";
                                break;
                        }

                        // The choice is saved to the profile store, marked as the current profile
                        // and written to the config under CURRENT_GAME_MODE; commit makes the
                        // config change persist.
                        currentProfile.setCurrentMode(mode);
                        profileManager.saveProfile(currentProfile);
                        profileManager.saveCurrentProfile(currentProfile);
                        configManager.putString("CURRENT_GAME_MODE", mode);
                        configManager.commit();
                        dialog.dismiss();

                    }
                });
                builder.show();
            }
        });

        mHighscoreButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A new manager is built on each click with loading turned on, so scores saved
                // since the last view are read from storage.
                new HighScoreManager(MainMenu.this, true).showHighScores();
            }
        });

    }

    @Override
    protected void onResume() {
        String name;
        super.onResume();
        // Recreated on every resume so profile changes made in other screens are picked up.
        profileManager = new ProfileManager(this);
        profileManager.loadAllProfiles();
        name = "Anonymous";
        currentProfile = profileManager.getProfileByName(name);

        // On first run, creates the profile, marks it current and then fetches the stored instance
        // back.
        if (currentProfile == null) {
            profileManager.saveNewProfile(name);
            profileManager.saveCurrentProfile(profileManager.getProfileByName(name));
            currentProfile = profileManager.getProfileByName(name);
        }

        currentMode = currentProfile.getCurrentMode();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the activity closes only when Yes is chosen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            AlertDialog.Builder builder = new AlertDialog.Builder(MainMenu.this);
            builder.setMessage("Do you really want to quit?");
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    MainMenu.this.finish();
                }
            });
            builder.setNegativeButton("No", null);
            builder.show();

            return true;
        } else {
            // Every other key gets the default handling.
            return super.onKeyDown(keyCode, event);
        }

    }

}
