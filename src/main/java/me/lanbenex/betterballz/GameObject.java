/*
 * Abstract base for objects placed in a court cell: it stores a mutable bounds rectangle and a
 * Context, and subclasses supply update() and draw().
 */
package me.lanbenex.betterballz;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * Can be placed in a Cell.
 */
public abstract class GameObject {
    public RectF bounds; // where is it?
    public Context context;

    public GameObject(Context context, RectF bounds) {
        this.bounds = bounds;
        this.context = context;
    }

    public abstract void update();

    public abstract void draw(Canvas canvas, Paint paint);
}
