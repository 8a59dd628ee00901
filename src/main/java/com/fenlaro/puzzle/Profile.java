/*
 * Keeps a player's name, chosen mode and per-mode progress in memory; ProfileManager saves and
 * restores it.
 */
package com.fenlaro.puzzle;

import java.util.HashMap;

public class Profile {
    private String playerName;
    private String currentMode = "Normal";
    // in each mode: the level reached, and the moves and seconds of the level passed last
    private HashMap<String, int[]> inforInMode = new HashMap<String, int[]>();

    public Profile(String playerName) {
        this.playerName = playerName;
    }

    public String getPlayerName() {
        return playerName;
    }

    public String getCurrentMode() {
        return currentMode;
    }

    public void setCurrentMode(String currentMode) {
        this.currentMode = currentMode;
    }

    public int getLevel(String mode) {
        int[] infor = inforInMode.get(mode);
        // A mode never recorded counts as level 1.
        return infor == null ? 1 : infor[0];
    }

    public void updateInforInMode(String mode, int level, int moves, int seconds) {
        // Replaces the whole record for the mode, so all three values must be given together.
        inforInMode.put(mode, new int[] { level, moves, seconds });
    }

    /**
     * Returns the stored array itself, so a caller that changes it changes the profile.
     */
    int[] getInforInMode(String mode) {
        return inforInMode.get(mode);
    }
}
