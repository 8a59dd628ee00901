/*
 * Stores profiles in their own preference file: a string set of names under "profiles", and per
 * name a mode key plus one "level,moves,seconds" string for each of the three modes, built with
 * the Highscore separator. loadAllProfiles fills the in-memory map that getProfileByName reads,
 * saveProfile updates both the file and the map, and getCurrentProfile rebuilds its profile from
 * the file on each call.
 */
package com.fenlaro.puzzle;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class ProfileManager {
    private static final String PROFILES = "profiles";
    private static final String CURRENT_PROFILE = "current_profile";
    private static final String[] GAME_MODES = { "Kid", "Normal", "Insane" };
    private SharedPreferences preferences;
    private HashMap<String, Profile> profiles = new HashMap<String, Profile>();

    public ProfileManager(Context context) {
        preferences = context.getSharedPreferences(PROFILES, 0);
    }

    public void loadAllProfiles() {
        profiles.clear();
        for (String name : preferences.getStringSet(PROFILES, new HashSet<String>())) {
            profiles.put(name, loadProfile(name));
        }
    }

    private Profile loadProfile(String name) {
        Profile profile = new Profile(name);
        profile.setCurrentMode(preferences.getString(name + "_mode", profile.getCurrentMode()));
        for (String mode : GAME_MODES) {
            String infor = preferences.getString(name + "_" + mode, null);
            if (infor != null) {
                // For example "3,20,45" gives level 3, 20 moves and 45 seconds.
                String[] arr = infor.split(Highscore.spliter);
                profile.updateInforInMode(mode, Integer.parseInt(arr[0]),
                        Integer.parseInt(arr[1]), Integer.parseInt(arr[2]));
            }
        }
        return profile;
    }

    public Profile getProfileByName(String name) {
        return profiles.get(name);
    }

    public void saveNewProfile(String name) {
        saveProfile(new Profile(name));
    }

    public void saveProfile(Profile profile) {
        String name = profile.getPlayerName();
        // The stored set is copied first because a set returned by getStringSet must not be
        // changed in place.
        Set<String> names = new HashSet<String>(preferences.getStringSet(PROFILES, new HashSet<String>()));
        names.add(name);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putStringSet(PROFILES, names);
        editor.putString(name + "_mode", profile.getCurrentMode());
        for (String mode : GAME_MODES) {
            int[] infor = profile.getInforInMode(mode);
            // Modes with no record write nothing, so any keys saved for them earlier stay as they
            // were.
            if (infor != null) {
                editor.putString(name + "_" + mode, infor[0] + Highscore.spliter + infor[1] + Highscore.spliter + infor[2]);
            }
        }
        editor.commit();
        profiles.put(name, profile);
    }

    public void saveCurrentProfile(Profile profile) {
        preferences.edit().putString(CURRENT_PROFILE, profile.getPlayerName()).commit();
    }

    public Profile getCurrentProfile() {
        String name = preferences.getString(CURRENT_PROFILE, null);
        // Returns null when no current name was saved; otherwise a new Profile is built from the
        // file, apart from the map.
        return name == null ? null : loadProfile(name);
    }
}
