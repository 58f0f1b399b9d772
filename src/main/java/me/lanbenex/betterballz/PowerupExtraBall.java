/*
 * A pulsing pickup that draws a fixed filled circle at its bounds centre and an outline around it.
 * update() grows and shrinks the outline's radius by pulseStep on each call, reversing between
 * limits derived from BallzController sizes. getExtraBalls() returns the count given to the
 * constructor.
 */
package me.lanbenex.betterballz;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

public class PowerupExtraBall extends GameObject {
    private float pulseStep = 3;
    private int extraBalls;

    private float radius; // how large is it?
    private boolean growing;

    public PowerupExtraBall(Context context, RectF rect, int extraBalls) {
        super(context, rect);
        this.extraBalls = extraBalls;

        radius = BallzController.quarterShapeSide * 2;
        growing = true;
    }

    @Override
    public void update() {
        // throb
        if (growing) {
            // Growth stops once the diameter reaches shapeBoundsSide, and shrinking stops at
            // shapeSideTimes1Point25; either limit can be overshot by up to one step of 3.
            radius += pulseStep;
            if (radius * 2f >= BallzController.shapeBoundsSide) {
                growing = false;
            }
        } else {
            radius -= pulseStep;
            if (radius <= BallzController.shapeSideTimes1Point25) {
                growing = true;
            }
        }
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        // The shapes are drawn with BallzController's fill and outline paints, not with the passed
        // paint. The passed paint's colour is changed and then restored, so the caller sees it
        // unchanged.
        int originalColor = paint.getColor();

        // set the power up colour
        paint.setColor(Color.RED);
        // draw solid shape
        canvas.drawCircle(bounds.centerX(), bounds.centerY(), BallzController.quarterShapeSide, BallzController.fillPaint);
        // draw pulsing halo to indicate it is different
        canvas.drawCircle(bounds.centerX(), bounds.centerY(), radius, BallzController.outlinePaint);

        paint.setColor(originalColor);
    }

    public int getExtraBalls() {
        return extraBalls;
    }
}
