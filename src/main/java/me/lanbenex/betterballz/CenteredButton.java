/*
 * Draws a text label, optionally over a filled rectangle, sized to fit its bounds, and hit-tests
 * points against those bounds. The text is laid out only in the constructors, so draw reuses that
 * one StaticLayout on every frame.
 */
package me.lanbenex.betterballz;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

public class CenteredButton
{
    final String logTag = "MyCenteredButton";
    final boolean clickable = false;

    RectF bounds;
    String text;
    Context context;
    boolean hasFill;
    int textColor, fillColor;
    StaticLayout layout;
    Paint fillPaint;

    public CenteredButton(Context context, RectF bounds, String text, int textColor)
    {
        this.bounds = bounds;
        this.text = text;
        this.context = context;
        this.textColor = textColor;
        hasFill = false;
        layoutText();
    }

    public CenteredButton(final Context context, RectF bounds, String text, int textColor, int fillColor)
    {
        this.bounds = bounds;
        this.text = text;
        this.context = context;
        this.textColor = textColor;
        this.fillColor = fillColor;
        // hasFill lets draw skip the rectangle for the first constructor, whose fillPaint stays
        // null.
        hasFill = true;
        initFillPaint();
        layoutText();
    }

    // grows the text size until the text fills half the button height
    private void layoutText()
    {
        TextPaint textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(1 * context.getResources().getDisplayMetrics().density); // 1dp
        textPaint.setColor(textColor);

        int padding = 0;
        int maxTextWidth  = (int)(bounds.right - bounds.left - padding);

        // generate StaticLayout for current attributes (width, text size)
        layout = new StaticLayout
        (
            text,
            textPaint,
            maxTextWidth,
            Layout.Alignment.ALIGN_CENTER,
            1.0f,
            0.0f,
            false
        );

        int count = 1;
        // Each pass adds 1dp and rebuilds the layout at the full button width, stopping at the
        // first size whose laid-out height reaches half the button height; wrapping onto more
        // lines also raises the height. For a 100 px tall button the loop stops once the text
        // block is at least 50 px tall.
        while(layout.getHeight() < bounds.height() / 2.0f)
        {
            count++;
            textPaint.setTextSize(count * context.getResources().getDisplayMetrics().density);
            layout = new StaticLayout
            (
                text,
                textPaint,
                maxTextWidth,
                Layout.Alignment.ALIGN_CENTER,
                1.0f,
                0.0f,
                false
            );

            onTextSizeStep();
        }
    }

    private void initFillPaint()
    {
        fillPaint = new Paint();
        fillPaint.setColor(fillColor);
    }

    private void onTextSizeStep()
    {
    }

    public void draw(Canvas canvas)
    {
        if(hasFill)
        {
            canvas.drawRect(bounds, fillPaint);
        }
        canvas.save();
        // Shifting down by a quarter of the height centers a text block about half the button
        // tall: in a 100 px button it starts at 25 and ends near 75.
        canvas.translate(bounds.left, bounds.top + (bounds.height()*0.25f));
        layout.draw(canvas);
        canvas.restore();
    }

    public boolean contains(float x, float y)
    {
        return bounds.contains(x, y);
    }
}
