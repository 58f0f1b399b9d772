package me.lanbenex.betterballz;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * Represents a rectangle that moves by a fixed step on each call
 * to move() and reports when its end time has passed.
 */
public class MovingRect {
    RectF rect; // copy of the rectangle passed in, moved on each call to move()
    Paint paint; // what is this rect's fill color?

    float dx, dy; // how many pixels to move by, per call to move()
    long endTime; // when to stop moving, by using System.currentTimeMillis()

    /**
     * Edges are kept as floats, so each step accumulates from the last position.
     */
    float left, top, right, bottom;

    public MovingRect(RectF rect, float dx, float dy, long endTime, int color) {
        // store a copy rather than reference
        this.rect = new RectF();
        // The rectangle is copied, so moving it leaves the caller's RectF untouched.
        this.rect.set(rect);
        this.dx = dx;
        this.dy = dy;
        this.endTime = endTime;

        left = rect.left;
        top = rect.top;
        right = rect.right;
        bottom = rect.bottom;

        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
    }

    /**
     * Returns 1 while running and 2 once endTime has passed. The rectangle still moves on the call
     * that returns 2.
     */
    public int move() {
        left += dx;
        right += dx;
        top += dy;
        bottom += dy;

        rect.set(left, top, right, bottom);

        // 2 once the end time has passed, otherwise 1
        return System.currentTimeMillis() > endTime ? 2 : 1;
    }

    public void draw(Canvas canvas) {
        canvas.drawRect(rect, paint);
    }
}
