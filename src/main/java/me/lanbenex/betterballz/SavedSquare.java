package me.lanbenex.betterballz;

/**
 * A brick as saveGame stores it: its hits left and its cell.
 */
public class SavedSquare {
    private int hitsLeft;
    private int row;
    private int column;

    public SavedSquare(int hitsLeft, int row, int column) {
        this.hitsLeft = hitsLeft;
        this.row = row;
        this.column = column;
    }

    public int getHitsLeft() {
        return hitsLeft;
    }

    public int getRow() {
        return row;
    }

    public int getColumn() {
        return column;
    }
}
