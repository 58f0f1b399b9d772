package me.lanbenex.betterballz;

/**
 * A powerup as saveGame stores it: the balls it gives and its cell.
 */
public class SavedPowerupBall {
    private int extraBalls;
    private int row;
    private int column;

    public SavedPowerupBall(int extraBalls, int row, int column) {
        this.extraBalls = extraBalls;
        this.row = row;
        this.column = column;
    }

    public int getExtraBalls() {
        return extraBalls;
    }

    public int getRow() {
        return row;
    }

    public int getColumn() {
        return column;
    }
}
