/*
 * Carries one game snapshot: the constructor fills every field and the getters read them back,
 * with no setters. Gson writes the fields under their Java names (the tests look for "level":2),
 * so renaming a field changes its stored key and JSON saved earlier would no longer fill it.
 */
package me.lanbenex.betterballz;

import android.graphics.Point;

import java.util.List;

/**
 * A game in progress, as saveGame writes it to JSON and loadSavedGame reads it back.
 */
public class SavedGameState {
    private List<Ball> balls;
    private List<SavedSquare> squares;
    /**
     * Package-private with no getter, unlike the other fields, so callers read it directly.
     */
    List<SavedPowerupBall> powerupBalls;
    private long level;
    private int ballsInPlay;
    private int ballsReadyToPlay;
    private int ballsLanded;
    private int ballsLaunched;
    private int extraBallsAcquired;
    /**
     * The tests' saved games use twelve flags, with index 7 set for a game waiting to be aimed.
     */
    private boolean[] stateFlags;
    private Point landingPoint;

    /**
     * The lists, the flag array and the Point are kept as the caller passed them, not copied.
     */
    public SavedGameState(List<Ball> balls, List<SavedSquare> squares, List<SavedPowerupBall> powerupBalls, long level,
                          int ballsInPlay, int ballsReadyToPlay, int ballsLanded, int ballsLaunched, int extraBallsAcquired,
                          boolean[] stateFlags, Point landingPoint) {
        this.balls = balls;
        this.squares = squares;
        this.powerupBalls = powerupBalls;
        this.level = level;
        this.ballsInPlay = ballsInPlay;
        this.ballsReadyToPlay = ballsReadyToPlay;
        this.ballsLanded = ballsLanded;
        this.ballsLaunched = ballsLaunched;
        this.extraBallsAcquired = extraBallsAcquired;
        this.stateFlags = stateFlags;
        this.landingPoint = landingPoint;
    }

    public List<Ball> getBalls() {
        return balls;
    }

    public List<SavedSquare> getSquares() {
        return squares;
    }

    public long getLevel() {
        return level;
    }

    public int getBallsInPlay() {
        return ballsInPlay;
    }

    public int getBallsReadyToPlay() {
        return ballsReadyToPlay;
    }

    public int getBallsLanded() {
        return ballsLanded;
    }

    public int getBallsLaunched() {
        return ballsLaunched;
    }

    public int getExtraBallsAcquired() {
        return extraBallsAcquired;
    }

    public boolean[] getStateFlags() {
        return stateFlags;
    }

    public Point getLandingPoint() {
        return landingPoint;
    }
}
