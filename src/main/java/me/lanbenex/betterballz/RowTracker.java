package me.lanbenex.betterballz;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a history of the rows that new waves of boxes were added to,
 * used to decide whether a new wave may be placed.
 */
public class RowTracker {
    /**
     * Fixed capacity of the history; push keeps the list at this length.
     */
    int size;
    List<Integer> rows;

    public RowTracker(int size) {
        this.size = size;
        this.rows = new ArrayList<>();
        // The list starts with size entries of -1, so get(size - 1) and logRows are valid from the
        // start.
        reset();
    }

    /**
     * Appends size entries of -1 (invalid) to the tracker.
     */
    public void reset() {
        for (int i = 0; i < size; i++) {
            rows.add(-1);
        }
    }

    /**
     * Records the row a new wave of boxes was added to, dropping
     * the oldest entry once the list is longer than size.
     * @param row
     */
    public void push(int row) {
        rows.add(row); // adds new item to end of list
        // make sure we don't pass the Court's row size
        if (rows.size() > size) {
            rows.remove(0); // remove oldest
        }

        logRows();
    }

    public void logRows() {
        // for debugging
        String rowTrackerString = "";
        // Reads only the first size entries, so the list must hold at least size items.
        for (int i = 0; i < size; i++) {
            rowTrackerString += " | " + String.valueOf(rows.get(i));
        }
        DebugLog.logIfEnabled(false, "NewRowTracker", "current rowTrackerString: " + rowTrackerString);
    }

    /**
     * Returns false when the new wave would go into row 3 or 4 while the
     * found entry and the one before it are both 3 or 4.
     * @param newRow row the next wave of boxes would be added to
     * @return whether the boxes may be placed
     */
    public boolean canPlace(int newRow) {
        boolean result = true;

        // use the newest entry if it is valid, otherwise the first valid entry from the start of the list
        int foundIndex = rows.get(size - 1) == -1 ? -1 : size - 1;

        if (foundIndex == -1) {
            // falls back to the newest entry if nothing valid is found
            foundIndex = size - 1;
            // Scans from the oldest entry and stops at the first valid one.
            for (int i = 0; i < size - 1; i++) {
                if (rows.get(i) != -1) {
                    // we've found an element
                    foundIndex = i;
                    break;
                }
            }
        }

        // An index of 2 or less returns true. Blocking needs the found entry at index 3 or higher,
        // for example the newest entry when size is 5.
        if (foundIndex <= 2)
            // too few entries to check
            return result;
        // if the found entry and the one before it are both three or four, don't place the boxes
        else if (newRow == 4 || newRow == 3) {
            // For example, history ending 3, 4 with newRow 3 returns false; 2, 4 returns true.
            if (rows.get(foundIndex) == 4 || rows.get(foundIndex) == 3) {
                if (rows.get(foundIndex - 1) == 4) {
                    result = false;
                } else if (rows.get(foundIndex - 1) == 3) {
                    result = false;
                }
            }
        }

        return result;
    }
}
