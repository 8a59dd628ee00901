/*
 * Holds one score entry, which toString flattens into a single line joined by the separator.
 */
package com.fenlaro.puzzle;

public class Highscore implements Comparable<Highscore> {
    public static String spliter = ",";
    private String profile;
    private int score;
    private int level;
    private int seconds;
    private String gameMode;

    public Highscore(String profile, int score, int level, int seconds, String gameMode) {
        this.profile = profile;
        this.score = score;
        this.level = level;
        this.seconds = seconds;
        this.gameMode = gameMode;
    }

    public String getProfile() {
        return profile;
    }

    public int getScore() {
        return score;
    }

    public String getGameMode() {
        return gameMode;
    }

    @Override
    public int compareTo(Highscore another) {
        // Sorts ascending by score: 120 against 80 gives 40, so the higher score sorts after.
        return score - another.score;
    }

    @Override
    public String toString() {
        // Five fields in this order, e.g. "player1,120,3,45,Normal"; a profile name holding the
        // separator would add a field.
        return profile + spliter + score + spliter + level + spliter + seconds + spliter + gameMode;
    }
}
