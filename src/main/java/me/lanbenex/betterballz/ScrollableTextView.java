package me.lanbenex.betterballz;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical stack of text blocks drawn on a canvas. scrollOffset stays between minScrollOffset
 * and 0, and negative values move the text up.
 */
public class ScrollableTextView
{
    public static float paddingRatio = 0.04f;
    /**
     * Static: every instance shares this value and each constructor overwrites it.
     */
    public static float horizontalPadding = 0.0f;

    String logTag = "MyCustomVerticalScrollView";
    RectF bounds;
    List<StaticLayout> layouts;
    List<Float> layoutTops;
    int layoutCount;
    float lineSpacing;
    float scrollOffset, minScrollOffset = 0.0f; // 0.0 is the very top (no offset above zero), minScrollOffset is the lowest offset allowed
    Point lastTouch = null;
    Point currentTouch = null;
    float viewHeight;
    float viewWidth;

    // vertical scroll bar
    Paint scrollbarPaint;
    RectF scrollbarBounds = null;
    float thumbHeight = 0.0f; // view height scaled by scrollRatio
    float scrollRatio = 0.0f;   // view height divided by total text height - also the proportion of the scroll bar shown as thumb
    Context context;

    public ScrollableTextView(Context context, RectF bounds)
    {
        this.context = context;
        this.bounds = bounds;

        // initialize defaults
        this.initialize();
    }

    private void initialize()
    {
        // create layouts
        this.initLists();
        layoutCount = 0;

        // The gap between blocks is 5% of the view height.
        lineSpacing = (bounds.bottom - bounds.top) * 0.05f;

        // setup scroll bar
        scrollOffset = 0.0f;
        viewHeight = bounds.bottom - bounds.top;
        viewWidth = bounds.right - bounds.left;
        horizontalPadding = viewWidth * paddingRatio;
        this.initScrollbar();
    }

    private void scrollBy(float offset)
    {
        this.scrollOffset += offset;

        // The clamp keeps the first block from being pulled below its start and the last block
        // from scrolling past the view bottom.
        if(this.scrollOffset > 0.0f)
        {
            this.scrollOffset = 0.0f;
        }
        else if(this.scrollOffset < minScrollOffset)
        {
            this.scrollOffset = minScrollOffset;
        }

        updateThumbPosition();
    }

    private void initLists()
    {
        layouts = new ArrayList<>();
        layoutTops = new ArrayList<>();
    }

    private void initScrollbar()
    {
        // vertical scroll bar thumb along the right edge
        float thumbWidth = viewWidth * 0.02f;
        float thumbLeft = bounds.right - thumbWidth;
        float thumbRight = bounds.right;
        float thumbTop = bounds.top;
        float thumbBottom = thumbTop;
        scrollbarBounds = new RectF(thumbLeft, thumbTop, thumbRight, thumbBottom);  // set thumb size in 'addText'

        scrollbarPaint = new Paint();
        scrollbarPaint.setColor(Color.WHITE);
        scrollbarPaint.setStyle(Paint.Style.FILL);
    }

    private void updateThumbSize()
    {
        // Needs at least one layout; only addText calls it, after adding one. Example: a 400 px
        // view with content ending 1000 px below its top gives ratio 0.4 and a 160 px thumb.
        float layoutSpaceRange = layoutTops.get(layoutCount-1) + layouts.get(layoutCount-1).getHeight() - bounds.top;
        scrollRatio = viewHeight / layoutSpaceRange;

        thumbHeight = viewHeight * scrollRatio;
        scrollbarBounds.bottom = scrollbarBounds.top + thumbHeight;
    }

    private void updateThumbPosition()
    {
        // The thumb moves in proportion to the scroll. Ratio 0.4 and offset -300 put it 120 px
        // below the top.
        scrollbarBounds.top = bounds.top + (scrollRatio * (scrollOffset * -1f));
        scrollbarBounds.bottom = scrollbarBounds.top + thumbHeight;
    }

    private boolean isScrollable()
    {
        // True when the content is taller than the view, i.e. the ratio is below 1.
        return scrollRatio < 1.0f;
    }


    /**
     * Dragging down gives a positive delta and scrolls back toward the top. Always returns 100.
     */
    public int onTouchEvent(MotionEvent event)
    {
        int action = event.getAction();

        if (action == MotionEvent.ACTION_DOWN)
        {
            Log.d(logTag, "MotionEvent.ACTION_DOWN");

            // set start point of touch to compute the difference to scroll by
            lastTouch = new Point((int)event.getX(), (int)event.getY());
        }
        else if (action == MotionEvent.ACTION_UP)
        {
            Log.d(logTag, "MotionEvent.ACTION_UP");
        }
        else if (action == MotionEvent.ACTION_MOVE)
        {
            Log.d(logTag, "MotionEvent.ACTION_MOVE");
            currentTouch = new Point((int)event.getX(), (int)event.getY());

            try
            {
                // A MOVE with no earlier DOWN finds lastTouch null. The exception is caught and
                // lastTouch is set below, so the next MOVE scrolls normally.
                int offset = currentTouch.y - lastTouch.y;
                this.scrollBy(offset);
            }
            catch(Exception e)
            {
                Log.d(logTag, "MotionEvent.ACTION_MOVE" + "   Exception: " + e.getMessage());
            }

            // replace touch point to do another relative offset (instead of continuously increasing offset)
            lastTouch = currentTouch;
            Log.d(logTag, "currentScrollOffset: " + scrollOffset);
        }

        return 100;
    }

    public void draw(Canvas canvas)
    {
        // scrolling
        for(int i = 0; i < layoutCount; i++)
        {
            // draw current text layout in correct position
            canvas.save();
            canvas.translate(bounds.left + horizontalPadding, layoutTops.get(i) + scrollOffset);
            layouts.get(i).draw(canvas);
            canvas.restore();
        }

        // only draw scrollbar if view is scrollable (text height is more than bounds height)
        if(isScrollable())
        {
            canvas.drawRect(scrollbarBounds, scrollbarPaint);
        }
    }

    public void addText(String text)
    {
        // Defaults to white text at size 16, scaled by display density.
        addText(text, Color.WHITE, 16f);
    }

    public void addText(String text, float textSizeSP)
    {
        addText(text, Color.WHITE, textSizeSP);
    }

    public void addText(String text, int textColor, float textSizeSP)
    {
        float layoutBottom = 0;

        TextPaint textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(textSizeSP * context.getResources().getDisplayMetrics().density);
        textPaint.setColor(textColor);

        // The width minus padding on both sides. A 1000 px width with ratio 0.04 gives 40 px
        // padding and 920 px for text.
        int maxTextWidth  = (int)((int)(bounds.right - bounds.left) - horizontalPadding*2);

        StaticLayout layout = new StaticLayout
        (
            text,
            textPaint,
            maxTextWidth,
            Layout.Alignment.ALIGN_CENTER,
            1.0f,
            0.0f,
            false
        );

        layouts.add(layout);

        float layoutTop = 0.0f;
        if(layoutCount == 0)
        {
            // first layout starts below the top padding (horizontal padding is reused for balance)
            layoutTop = this.bounds.top + horizontalPadding;
            layoutTops.add(layoutTop);
        }
        else
        {
            // set top of next layout (below previous layout plus line spacing)
            layoutTop = layoutTops.get(layoutCount-1) + layouts.get(layoutCount-1).getHeight() + lineSpacing;
            layoutTops.add(layoutTop);
        }

        layoutCount++;
        layoutBottom = layoutTop + layouts.get(layoutCount-1).getHeight();

        // last layout is out of bounds - allow scrolling down to it
        if(layoutBottom > bounds.bottom)
        {
            // Changes only when a block ends below the view's bottom. A block ending at 550 in a
            // view whose bottom is at 500 allows scrolling to -50.
            this.minScrollOffset = -(layoutBottom - bounds.bottom);
        }

        this.updateThumbSize();
    }

    public boolean contains(MotionEvent event)
    {
        return this.bounds.contains(event.getX(), event.getY());
    }
}
