package me.lanbenex.betterballz;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * A basic brick in Ballz.
 */
public class HitBrick extends GameObject {
    private int digitCount;
    private float textOffsetX; // dependant on the amount of digits hitsLeft requires
    private int color;
    private float pendingMove; // how much to move when update is called
    private int hitsLeft; // how many times does the ball need to hit for it to disappear

    public HitBrick(Context context, RectF rect, int hitsLeft) {
        super(context, rect);
        pendingMove = 0f;
        this.hitsLeft = hitsLeft;

        updateTextOffset(); // will set digitCount and textOffsetX
        updateColor();
    }

    /**
     * Zero or negative hitsLeft gives 0 digits, which falls to the halfWidthOf4 offset.
     */
    private int countDigits() {
        int tempHitsLeft = hitsLeft;
        int numDigits = 0;
        // For example, 125 → 12 → 1 → 0 counts 3 digits.
        while (tempHitsLeft > 0) {
            tempHitsLeft /= 10;
            numDigits++;
            DebugLog.logIfEnabled(false, "Square", "hitsNeeded: " + hitsLeft + " tempHitsLeft: " + tempHitsLeft + " numDigits: " + numDigits);
        }
        return numDigits;
    }

    private void updateTextOffset() {
        // calculate this for drawing accuracy
        digitCount = countDigits();

        if (digitCount == 1) {
            textOffsetX = BallzController.halfWidthOf1;
        } else if (digitCount ==  2) {
            textOffsetX = BallzController.halfWidthOf2;
        } else if (digitCount ==  3) {
            textOffsetX = BallzController.halfWidthOf3;
        }
        else {
            // any other digit count
            textOffsetX = BallzController.halfWidthOf4;
        }
    }

    private void updateColor() {
        // update the colour
        color = BallzController.colorPalette.tierColor(hitsLeft);
    }

    @Override
    public void update() {
        // is there a move pending?
        if (pendingMove > 0f) {
            // move it!
            bounds.bottom += pendingMove;
            bounds.top += pendingMove;
        }
    }

    public void moveBy(float amount) {
        // Adds to any move not yet reset, rather than replacing it.
        pendingMove += amount;
    }

    public void setHitsLeft(int newHitsLeft) {
        // Text offset and colour keep their old values until the next hit().
        this.hitsLeft = newHitsLeft;
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        // fill with the tier colour
        paint.setColor(color);

        canvas.drawRect(bounds, paint);

        paint.setColor(Color.MAGENTA);
        // The text uses hitsTextPaint, so the magenta set above does not colour it. It is shifted
        // left by textOffsetX to centre it and down by textHeight.
        canvas.drawText(Integer.toString(hitsLeft), bounds.left + (bounds.right - bounds.left) * 0.5f - textOffsetX, bounds.top + (bounds.bottom - bounds.top) * 0.5f + BallzController.textHeight, BallzController.hitsTextPaint);

        // Leaves the shared paint green for the next caller.
        paint.setColor(Color.GREEN);
    }

    public void hit() {
        hitsLeft--;
        // At zero the offset and colour are left as they were, since Cell hides the brick.
        if (hitsLeft != 0) {
            updateTextOffset();
            updateColor();
        }
    }

    public void setPendingMove(float pendingMove) {
        this.pendingMove = pendingMove;
    }

    public int getHitsLeft() {
        return hitsLeft;
    }

    public int getColor() {
        return color;
    }
}
