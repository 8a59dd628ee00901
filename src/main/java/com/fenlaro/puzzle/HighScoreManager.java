/*
 * Stores highscores in the default shared preferences under keys "hs_0", "hs_1", … with no gaps,
 * each value split by Highscore.spliter into a profile name, three numeric fields and a mode.
 * loadHighScore reads the keys in order into an in-memory list sorted best first and counts saved
 * entries per mode. isNewHighScoreArchive decides against that list and those counts whether a new
 * score qualifies, updating the list as it goes; submitScore then writes it to preferences through
 * saveHighScore. resetMyHighscore deletes the current player's stored entries and packs the
 * remaining keys down so the key sequence stays unbroken.
 */
package com.fenlaro.puzzle;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HighScoreManager {
    private String currentPlayerName;
    private List<Highscore> listHighScore = new ArrayList<Highscore>();
    private final String hsKeyPartern = "hs_";
    /**
     * Compared with a single mode's count, so the cap applies to each mode separately.
     */
    private final int MAX_NUMBER_OF_HIGHSCORE = 50;
    private int curNumbOfKidModeHighscore = 0;
    private int curNumbOfNormalModeHighscore = 0;
    private int curNumbOfInsaneModeHighscore = 0;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    /**
     * Holds the pre-compaction key indexes that resetMyHighscore removed; it is never cleared, so
     * repeated resets add to it.
     */
    private ArrayList<Integer> del = new ArrayList<Integer>();

    final String CUR_SAVED_MATRIX = "_curSavedMatrix";
    final String CUR_SAVED_MOVES = "_curSavedMoves";
    final String CUR_SAVED_TIME = "_curSavedTime";
    final String CUR_SAVED_MODE = "_curSavedMode";

    private Context context;

    public HighScoreManager(Context context, boolean loadAllScore) {
        this.context = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // One editor is reused for all writes; nothing reaches storage until commit.
        editor = preferences.edit();

        if (loadAllScore) {
            loadHighScore();
        }
    }

    public void loadHighScore() {
        // Loading only into an empty list keeps a second call from adding duplicates.
        if (listHighScore.isEmpty()) {
            int index = 0;
            String hsStringValue;
            String[] arr;

            // Reading stops at the first missing index, so entries stored after a gap would never
            // be seen.
            while ((hsStringValue = preferences.getString(hsKeyPartern
                    + index, null)) != null) {
                arr = hsStringValue.split(Highscore.spliter);
                // An entry whose second field is "0" is left out of the list but is still counted
                // for its mode below.
                if (!arr[1].equals("0")) {
                    listHighScore.add(new Highscore(arr[0], Integer
                            .parseInt(arr[1]), Integer.parseInt(arr[2]),
                            Integer.parseInt(arr[3]), arr[4]));

                }
                countInMode(arr[4]);
                index++;
            }
        }
        // Reverse of Highscore's natural order, so the highest-ranked entry comes first.
        Collections.sort(listHighScore, Collections.reverseOrder());
    }

    /**
     * True only when no entry has been counted for that mode; a mode other than the three known
     * names gives false.
     */
    public boolean isClearInMode(String mode) {
        if (mode.equals("Kid") && curNumbOfKidModeHighscore == 0) {
            return true;
        } else if (mode.equals("Normal") && curNumbOfNormalModeHighscore == 0) {
            return true;
        } else if (mode.equals("Insane") && curNumbOfInsaneModeHighscore == 0) {
            return true;
        }

        return false;
    }

    // removes the saved highscores of the current player
    public boolean resetMyHighscore() {
        // Matching uses currentPlayerName, set through setCurrentPlayerName; if it is null, no
        // entry matches and nothing is removed. Example: hs_0=A, hs_1=current player, hs_2=C
        // becomes hs_0=A, hs_1=C, with hs_2 removed, del gaining 1 and true returned.
        int index = 0;
        int keptIndex = 0;
        String strValue;
        boolean isChange = false;
        while (true) {
            strValue = preferences.getString(hsKeyPartern + index, null);
            if (strValue == null) {
                break;
            }
            if (strValue.split(Highscore.spliter)[0].equals(currentPlayerName)) {
                isChange = true;
                del.add(index);
            } else {
                // the others' scores move up, so that no key is left empty before them
                editor.putString(hsKeyPartern + keptIndex++, strValue);
            }
            index++;
        }
        // Removes the tail keys left over once the kept entries have moved down.
        for (int i = keptIndex; i < index; i++) {
            editor.remove(hsKeyPartern + i);
        }
        editor.commit();

        // Only the stored keys change; the in-memory list and per-mode counts stay as they were.
        return isChange;
    }

    public ArrayList<Integer> getDelArray() {
        return del;
    }

    public List<Highscore> getHighScores() {
        return listHighScore;
    }

    /**
     * Gives null for a negative or out-of-range position instead of throwing.
     */
    public Highscore getHighscoreAt(int position) {
        if (position > -1 && listHighScore.size() > position) {
            return listHighScore.get(position);
        }
        return null;
    }

    /**
     * Writes to preferences only. A stored entry with the same profile and mode is overwritten at
     * its own key; otherwise the scan ends at the first missing index, which with unbroken keys is
     * the end, and the score is appended there.
     */
    public void saveHighScore(Highscore highscore) {
        int index = 0;
        boolean isExist = false;

        while (true) {
            String str = preferences.getString(hsKeyPartern + index, null);

            if (str == null) {
                break;
            } else {
                String[] arr = str.split(Highscore.spliter);

                if ((arr[0].equals(highscore.getProfile()) && arr[4]
                        .equals(highscore.getGameMode()))) {
                    editor.putString(hsKeyPartern + index, highscore.toString());
                    isExist = true;
                    break;
                }
            }
            index++;
        }
        if (!isExist) {
            editor.putString(hsKeyPartern + index, highscore.toString());
        }
        editor.commit();
    }

    // submit score
    public void submitScore(Highscore highscore) {
        // The check already updates the in-memory list, so only the stored copy is written here.
        if (isNewHighScoreArchive(highscore)) {
            saveHighScore(highscore);
        }
    }

    // one more highscore saved in the mode
    private void countInMode(String mode) {
        if ("Kid".equals(mode)) {
            curNumbOfKidModeHighscore++;
        }
        if ("Normal".equals(mode)) {
            curNumbOfNormalModeHighscore++;
        }
        if ("Insane".equals(mode)) {
            curNumbOfInsaneModeHighscore++;
        }
    }

    // check if there is a new score
    public boolean isNewHighScoreArchive(Highscore highscore) {
        int lastIndexOfList = listHighScore.size() - 1;
        int comparedNumbOfHighscore = 0;
        Highscore curHighScore, savedHighscore = null;
        int occurentIndex = -1;
        boolean profileHasSaved = false;
        
        // A mode other than the three known names leaves the count at 0, which is always below the
        // cap.
        if ("Kid".equals(highscore.getGameMode())) {
            comparedNumbOfHighscore = curNumbOfKidModeHighscore;
        }

        if ("Normal".equals(highscore.getGameMode())) {
            comparedNumbOfHighscore = curNumbOfNormalModeHighscore;
        }

        if ("Insane".equals(highscore.getGameMode())) {
            comparedNumbOfHighscore = curNumbOfInsaneModeHighscore;
        }

        // Scans from the end and stops at the first entry with the same profile and mode;
        // savedHighscore and occurentIndex then refer to that entry.
        for (int i = lastIndexOfList; i > -1; i--) {
            savedHighscore = listHighScore.get(i);

            if (highscore.getProfile().equals(savedHighscore.getProfile())
                    && highscore.getGameMode().equals(
                            savedHighscore.getGameMode())) {
                profileHasSaved = true;
            } else {
                profileHasSaved = false;
            }

            if (profileHasSaved) {
                occurentIndex = i;
                break;
            }
        }

        if (profileHasSaved) {
            // Replaced in place, without re-sorting, only when the saved entry ranks strictly
            // lower than the new one.
            if (savedHighscore.compareTo(highscore) < 0) {
                listHighScore.set(occurentIndex, highscore);
                return true;
            }
            return false;
        } else {
            // Below the cap the score is appended unsorted and counted for its mode.
            if (comparedNumbOfHighscore < MAX_NUMBER_OF_HIGHSCORE) {
                listHighScore.add(highscore);
                countInMode(highscore.getGameMode());
                return true;
            } else {
                // the minimum of the same mode
                curHighScore = null;
                // Finds the lowest-ranked saved entry of the same mode by comparing each against
                // the lowest seen so far.
                for (Highscore saved : listHighScore) {
                    if (saved.getGameMode().equals(highscore.getGameMode())
                            && (curHighScore == null || saved.compareTo(curHighScore) < 0)) {
                        curHighScore = saved;
                    }
                }
                // One entry out and one in leaves the mode's count unchanged; the list is
                // re-sorted best first.
                if (curHighScore.compareTo(highscore) < 0) {
                    listHighScore.remove(curHighScore);
                    listHighScore.add(highscore);
                    Collections.sort(listHighScore, Collections.reverseOrder());
                    return true;
                } else {
                    return false;
                }
            }
        }
    }

    // shows the saved highscores, best first
    public void showHighScores() {
        String text = "";
        // One line per entry in list order, which after loading is best first.
        for (Highscore highscore : listHighScore) {
            text += highscore.getProfile() + " (" + highscore.getGameMode() + "): " + highscore.getScore() + "\n";
        }
        new AlertDialog.Builder(context).setTitle("Highscores")
                .setMessage(listHighScore.isEmpty() ? "No highscores yet" : text)
                .setPositiveButton("OK", null).show();
    }

    public void setCurrentPlayerName(String currentPlayerName) {
        this.currentPlayerName = currentPlayerName;
    }
}
