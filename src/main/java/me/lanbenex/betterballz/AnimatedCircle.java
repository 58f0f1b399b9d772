/*
 * Moves a filled circle in two stages, one step for each call of updatePhase. First it falls with
 * growing speed until it reaches stopY. Then it slides sideways by a fixed step until it is within
 * one radius of targetX, where it stays.
 */
package me.lanbenex.betterballz;

import android.graphics.Canvas;
import android.graphics.Paint;

public class AnimatedCircle {

    private float centerX, centerY, radius,
            moveStep, velocity, acceleration,
            stopY, targetX;
    private int color;
    private Paint paint;

    // Animation phases
    // 1 = Move down to stopY
    // 2 = Move horizontally to targetX
    // 3 = Animation stopped
    private int phase;

    public AnimatedCircle(float centerX, float centerY, float radius, float moveStep,
                          float velocity, float acceleration, int color, float stopY, float targetX) {

        this.centerX = centerX;
        this.centerY = centerY;
        this.radius = radius;
        this.moveStep = moveStep;
        this.velocity = velocity;
        this.acceleration = acceleration;
        this.color = color;
        this.stopY = stopY;
        this.targetX = targetX;

        this.paint = new Paint();
        this.paint.setColor(color);

        this.phase = 1;
    }

    /**
     * Advances one frame and returns the phase after the step. For example, y 0, velocity 2 and
     * acceleration 1 give y 2, 5, 9 on successive calls.
     */
    public int updatePhase() {

        if (phase == 1) {
            centerY += velocity;
            velocity += acceleration;

            // Check if we reached the position where we should stop
            if (centerY >= stopY) {
                // The switch happens after the move, so the last fall step can leave centerY past
                // stopY.
                phase = 2;
            }
        } else if (phase == 2) {
            // The direction is chosen again on each call, so the circle heads toward targetX from
            // either side. With x 100, target 40, step 10 and radius 5, it stops at 40, where the
            // gap is 0.
            if (centerX > targetX) {
                centerX -= moveStep;
            } else {
                centerX += moveStep;
            }

            // Check if we reached the target
            if (Math.abs(centerX - targetX) <= radius) {
                phase = 3;
            }
        }

        return phase;
    }

    /**
     * Only y changes and the phase is kept, so in phase 1 the fall goes on from here with the
     * current velocity.
     */
    public void setCenterY(float centerY) {
        this.centerY = centerY;
    }

    public void draw(Canvas canvas) {
        canvas.drawCircle(centerX, centerY, radius, paint);
    }
}
