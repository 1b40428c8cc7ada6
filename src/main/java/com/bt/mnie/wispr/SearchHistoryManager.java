/*
 * Keeps up to ten search strings in a private preferences file as a ring of slot keys, plus the
 * index of the slot written last. Reads walk the ring from the oldest slot and reverse the result,
 * so the newest search comes first. Duplicates are refused, and removal deletes a slot without
 * moving the others.
 */
package com.bt.mnie.wispr;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.LinkedList;
import java.util.Map;

class SearchHistoryManager {

    private static final String TAG = "SharedPreferenceManager";

    /**
     * Both the slot count and the modulus for slot indexes; once all ten slots are used, each add
     * overwrites the oldest.
     */
    private static final int MAX_STORED_SEARCHES = 10;

    private static final String KEY_HISTORY_PREFIX = "ITEM ";
    private static final String PREFS_NAME = "SEARCH HISTORY";
    /**
     * Holds the index of the slot written last; the default -1 makes the first write go to slot 0.
     */
    private static final String KEY_POSITION = "RECENT POSITION";

    private SharedPreferences dataStore;

    public SearchHistoryManager(Context context) {
        dataStore = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Reads the slots oldest first, starting after the latest write, skips empty ones and reverses
     * them. Example: items in slots 0, 1, 2 give slot 2, 1, 0. After wrapping, the newest still
     * comes first.
     */
    public String[] getHistory() {
        int j;
        int latest = dataStore.getInt(KEY_POSITION, -1);
        LinkedList<String> historyList = new LinkedList<String>();
        for (int i = 0; i < MAX_STORED_SEARCHES; i++) {
            // Example: latest 3 reads slots 4 through 9, then 0 through 3, so slot 3 comes last
            // and is first after the reversal.
            j = (latest + 1 + i) % MAX_STORED_SEARCHES;
            String key = KEY_HISTORY_PREFIX + j;
            String item = dataStore.getString(key, null);
            // Removed or never-written slots are skipped, so the result can be shorter than ten.
            if (item != null) historyList.add(item);
        }
        String[] history = historyList.toArray(new String[0]);

        // Reverse Array
        for (int i = 0; i < history.length/2; i++)
        {
            String temp = history[i];
            history[i] = history[history.length - 1 - i];
            history[history.length - 1 - i] = temp;
        }

        return history;
    }

    public void addToHistory(String item) {
        // Comparison is exact and case-sensitive, using equals against the current history.
        if (!storedInHistory(item)) {
            // Examples: an empty store gives (-1+1)%10 = 0, and latest 9 gives 0, overwriting the
            // oldest entry.
            int index = (dataStore.getInt(KEY_POSITION, -1) + 1) % MAX_STORED_SEARCHES;

            String key = KEY_HISTORY_PREFIX + index;

            dataStore.edit()
                    .putString(key, item) //Adding item
                    .putInt(KEY_POSITION, index) //Storing position of most recent item
                    .apply();
        } else {
            Log.d(TAG, item + " not added, already stored");
        }

    }

    public boolean isThereHistory() {
        if (getHistory().length == 0) {
            Log.d(TAG, "No History stored");
            return false;
        } else {
            Log.d(TAG, "History stored");
            return true;
        }
    }

    public void removeFromHistory(String toRemove) {
        String[] stored = getHistory();
        for (String item : stored) {
            if (item.equals(toRemove)) {
                // findKey scans every entry in the file and returns the first whose value matches.
                // The position value is an int and never equals a string. The position is left
                // alone, so later adds continue from the last written slot.
                if (findKey(toRemove) != null) {
                    dataStore.edit().remove(findKey(toRemove)).apply();
                }
            }
        }
    }

    public void replaceSearchTermWithPrettyAddress(String original, String betterSearchTerm) {
        // The better term goes into the next slot and becomes newest; if it is already stored,
        // only the original is removed.
        removeFromHistory(original);
        addToHistory(betterSearchTerm);
    }

    private String findKey(String value) {
        Map<String, ?> allEntries = dataStore.getAll();
        for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
            if (entry.getValue().equals(value)) {
                return entry.getKey();
            }
        }
        return null;
    }

    private boolean storedInHistory(String query) {
        String[] allEntries = getHistory();
        for (String searched : allEntries)
            if (searched.equals(query)) return true;

        return false;
    }

    public void nukeHistory() {
        if (dataStore != null) {
            // Clears the position too, so the next add starts again at slot 0.
            dataStore.edit().clear().apply();
        }
    }
}
