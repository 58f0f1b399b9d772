/*
 * Draws a bitmap icon inside rectangular bounds with an optional circular ring, and hit-tests
 * points against the bounds rectangle. layout, run by both constructors, decodes and scales the
 * icon and prepares the ring paint; draw only reuses those results.
 */
package me.lanbenex.betterballz;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;

public class CircularIconButton
{
    // needed to decode the icon resource
    Context context;

    RectF bounds;
    Point center;
    float radius;
    Bitmap icon;
    int iconResId;
    int ringColor = Color.TRANSPARENT;
    /**
     * -1 marks a width that was not set, so layout keeps the paint's default stroke width unless
     * the second constructor supplies one.
     */
    float strokeWidth = -1.0f;
    float padding = -1.0f;
    Paint paint;

    public CircularIconButton(final Context context, RectF bounds, int iconId)
    {
        this.context = context;
        this.bounds = bounds;
        this.iconResId = iconId;
        layout();
    }

    public CircularIconButton(final Context context, RectF bounds, int iconId, int ringColor, float ringStrokeWidth)
    {
        this.context = context;
        this.bounds = bounds;
        this.iconResId = iconId;
        this.ringColor = ringColor;
        this.strokeWidth = ringStrokeWidth;
        layout();
    }

    private void layout()
    {
        // decode icon bitmap - drawn with canvas drawBitmap
        icon = BitmapFactory.decodeResource(context.getResources(), iconResId);

        //  scale icon bitmap to the button bounds minus padding - keep bitmap in bounds
        padding = (bounds.bottom-bounds.top)*0.1f;
        // Padding is a tenth of the height on every side: bounds 100 px tall and wide give padding
        // 10 and an 80 by 80 icon.
        int iconHeight = (int)(((int)(bounds.bottom-bounds.top))-(padding*2.0f));
        int iconWidth = (int)(((int)(bounds.right-bounds.left))-(padding*2.0f));
        icon = Bitmap.createScaledBitmap(icon, iconWidth, iconHeight, false);

        //  set radius
        radius = (bounds.right - bounds.left) / 2.0f;

        //  set center
        int centerX = (int)(bounds.left + radius);
        // Both coordinates use half the width, so the center lies in the middle of the bounds only
        // when they are square.
        int centerY = (int)(bounds.top + radius);
        center = new Point(centerX,centerY);

        // create paint for border outline
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);

        // override properties from parametized constructor
        if(ringColor != Color.TRANSPARENT)
        {
            paint.setColor(ringColor);
        }

        if(strokeWidth != -1.0f)
        {
            paint.setStrokeWidth(strokeWidth);
        }
    }

    public void draw(Canvas canvas)
    {
        // draw a circle outline
        if(ringColor != Color.TRANSPARENT)
        {
            // Transparent is the marker for no ring, so the first constructor never draws one.
            canvas.drawCircle(center.x, center.y, radius, paint);
        }

        // draw bitmap on canvas
        canvas.drawBitmap(icon, bounds.left+padding, bounds.top+padding, paint);
    }

    public boolean contains(float x, float y)
    {
        return bounds.contains(x, y);
    }
}
