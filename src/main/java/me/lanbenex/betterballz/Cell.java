package me.lanbenex.betterballz;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * Represents an individual 'element' on the court on which
 * squares and powerups to collect can be placed in gameplay.
 */
public class Cell {
    RectF innerRect; // where to draw box
    RectF initialRect;
    transient GameObject occupant = null; // what's in it?
    RectF bounds;

    // size of the margin around the box inside its cell
    float inset;
    private boolean visible; // is anything to be drawn in this cell?
    private Paint paint;

    public Cell(RectF rect) {
        this.bounds = rect;
        // The inset is 10% of the cell height, applied on all four sides. A 100 px tall cell gives
        // a 10 px inset and an 80 px tall inner box.
        this.inset = (bounds.bottom - bounds.top) * 0.1f;

        computeInnerRect();

        visible = false;
        occupant = null;

        paint = new Paint();
        paint.setColor(Color.GREEN);
    }

    private void computeInnerRect() {
        float left = bounds.left + inset;
        float top = bounds.top + inset;
        float right = bounds.right - inset;
        float bottom = bounds.bottom - inset;

        // the bounds shrunk by the inset on every side
        innerRect = new RectF(left, top, right, bottom);
        // initialRect refers to the same object as innerRect, not a copy.
        initialRect = innerRect;
    }

    /**
     * Calls update() on the GameObject within this cell
     */
    public void update() {
        if (occupant != null) {
            occupant.update();
        }
    }

    /**
     * Requires an occupant; with none this throws NullPointerException.
     */
    public void moveVertical(float deltaY) {
        occupant.bounds.top += deltaY;
        occupant.bounds.bottom += deltaY;
    }

    public void draw(Canvas canvas) {
        // A visible cell must have an occupant. The black colour is passed on, but HitBrick sets
        // its own.
        if (visible) {
            // invisible cells are not drawn
            paint.setColor(Color.BLACK);
            if (canvas == null) {
                DebugLog.logIfEnabled(false, "Cell", "Canvas is null :(");
            }
            if (paint == null) {
                DebugLog.logIfEnabled(false, "Cell", "Paint is null :(");
            }
            occupant.draw(canvas, paint);
        }
    }

    public void setOccupant(GameObject occupant) {
        this.occupant = occupant;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void resetPosition() {
        // Restores only the vertical position; left and right are untouched.
        occupant.bounds.top = innerRect.top;
        occupant.bounds.bottom = innerRect.bottom;
    }

    /* a function that returns a gameplay-level value about how the ball interacted with what this cell contained. */
    public int hit() {
        int response = 0; // no change

        if (occupant instanceof HitBrick) {
            // this had the impact
            ((HitBrick) occupant).hit();
            // Only exactly zero counts as destroyed; a brick already at zero or below drops
            // further and reports 1.
            if (((HitBrick) occupant).getHitsLeft() == 0) {
                // no more hits left
                setVisible(false);
                response = 2; // this was destroyed
            } else {
                response = 1;
            }
        } else if (occupant instanceof PowerupExtraBall) {
            DebugLog.logIfEnabled(false, "Cell", " PowerupExtraBall was hit by a ball!");
            setVisible(false);
            response = 3; // this was a powerup!
        }

        return response;
    }

    public boolean isVisible() {
        return visible;
    }

    public GameObject getOccupant() {
        return occupant;
    }

    public RectF getInnerRect() {
        return innerRect;
    }
}
