/*
 * Keeps a ball's position, radius, velocity and a moving flag, and draws it as a circle. move()
 * adds the velocity to the position, but only while the flag is set. The ball starts with zero
 * velocity, so callers set one with setVelocity() and then change it with scale, reverse, swap and
 * accelerate calls. nudgeVelocities() shifts a random amount from one velocity component to the
 * other, using a Random seeded with the current time.
 */
package me.lanbenex.betterballz;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Random;

/**
 * Represents a movable ball that can bounce off walls.
 */
public class Ball {
    /**
     * vx and vy are added to x and y on each move() call, but only while moving is true.
     */
    private float vx, vy;
    private boolean moving;
    /**
     * nudgeRange is the exclusive upper bound passed to nextInt, so each nudge is an amount from 0
     * to 9.
     */
    final int nudgeRange = 10;
    /**
     * Holds the amount picked by the most recent nudgeVelocities() call.
     */
    int nudgeAmount = 0;
    private float x, y, radius;
    // used to nudge the velocities randomly
    Random random;

    public Ball(float x, float y, float radius) {
        this.x = x;
        this.y = y;
        this.radius = radius;
        random = new Random(System.currentTimeMillis());
    }

    public void move() {
        if (moving) {
            x += vx;
            y += vy;
        }
    }

    public void scaleVelocity(float scalar) {
        vx *= scalar;
        vy *= scalar;
    }

    public void setVelocity(float vx, float vy) {
        this.vx = vx;
        this.vy = vy;
    }

    public void draw(Canvas canvas, Paint paint) {
        canvas.drawCircle(x, y, radius, paint);
    }

    public void setMoving(boolean state) {
        moving = state;
    }

    /**
     * Unlike setMoving(false), this also zeroes the velocity, so a later startMoving() leaves the
     * ball still until a new velocity is set.
     */
    public void stop() {
        vx = 0;
        vy = 0;
        moving = false;
    }

    public void accelerateY(float amt) {
        vy += amt;
    }

    /**
     * Starts the ball moving.
     */
    public void startMoving() {
        moving = true;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void reverseX() {
        vx *= -1f;
    }

    public void setY(float y) {
        this.y = y;
    }

    public void reverseY() {
        vy *= -1f;
    }

    public void swapVelocities() {
        float temp = vx;
        vx = vy;
        vy = temp;
    }
    /**
     * Randomly shifts some speed between the x and y velocities to vary the ball's path.
     */
    public void nudgeVelocities() {
        DebugLog.logIfEnabled(true, "Circle", "nudgeVelocities()");
        boolean takingAwayFromX = random.nextInt(2) == 1; // true or false

        DebugLog.logIfEnabled(true, "Circle", "nudgeVelocities() takingAwayFromX: " + takingAwayFromX);

        nudgeAmount = random.nextInt(nudgeRange);
        DebugLog.logIfEnabled(true, "Circle", "nudgeVelocities() takeAwayAmount: " + nudgeAmount);


        // Taking from x moves vx toward zero by nudgeAmount and pushes vy further from zero in its
        // own direction, whatever the signs. For example, vx = 5, vy = -5 and an amount of 3 give
        // vx = 2, vy = -8. If either component is exactly zero, no branch matches and nothing
        // changes. An amount larger than |vx| flips the sign of vx.
        if (takingAwayFromX) {
            if (vx > 0 && vy > 0) {
                vx -= nudgeAmount;
                vy += nudgeAmount;
            } else if (vx > 0 && vy < 0) {
                vx -= nudgeAmount;
                vy -= nudgeAmount;
            } else if (vx < 0 && vy > 0) {
                vx += nudgeAmount;
                vy += nudgeAmount;
            } else if (vx < 0 && vy < 0) {
                vx += nudgeAmount;
                vy -= nudgeAmount;
            }
        } else {
            // Mirror case: vy moves toward zero and vx moves away from it. For example, vx = -4,
            // vy = 6 and an amount of 2 give vx = -6, vy = 4.
            if (vx > 0 && vy > 0) {
                vy -= nudgeAmount;
                vx += nudgeAmount;
            } else if (vx > 0 && vy < 0) {
                vy += nudgeAmount;
                vx += nudgeAmount;
            } else if (vx < 0 && vy > 0) {
                vy -= nudgeAmount;
                vx -= nudgeAmount;
            } else if (vx < 0 && vy < 0) {
                vy += nudgeAmount;
                vx -= nudgeAmount;
            }
        }
    }


    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getVx() {
        return vx;
    }

    public float getVy() {
        return vy;
    }

    public boolean isMoving() {
        return moving;
    }

    public float getRadius() {
        return radius;
    }
}
