/*
 * Moves a bitmap downward one step per scroll call and returns it to its start once it has
 * travelled one bitmap height; draw paints it at the current position while visible is true.
 */
package me.lanbenex.betterballz;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public class ScrollingBitmap
{
    boolean visible;
    Bitmap bitmap;
    float x, y, originX, originY;
    float scrollSpeed;
    float wrapY;        // wrapY is the maximum y position before wrapping
    Paint paint;

    public ScrollingBitmap(Bitmap bitmap, float x, float y)
    {
        visible = true;
        this.bitmap = bitmap;
        this.x = x;
        this.y = y;
        originX = x;
        originY = y;
        wrapY = y + bitmap.getHeight();
        // Each step is 2% of the bitmap height: a 500 px bitmap moves 10 px per call, reaches its
        // wrap point after 50 calls and resets on the next.
        scrollSpeed = (bitmap.getHeight() * 0.02f);
        paint = new Paint();
    }

    public void scroll()
    {
        if(y < wrapY)
        {
            y += scrollSpeed;
        }
        else
        {
            y = originY;
        }
    }

    public void draw(Canvas canvas)
    {
        if(visible)
        {
            canvas.drawBitmap(bitmap, x, y, paint);
        }
    }
}
