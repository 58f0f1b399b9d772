/*
 * Builds and draws the help screen: a title bar with a back button, over a scrollable text area
 * holding instructions, version and build date, and credits. The constructor takes height before
 * width and calls the builders in a fixed order, because later steps read earlier results.
 * onTouch() returns an int code to its caller: 0 for back, 100 for nothing, otherwise whatever the
 * scroll view returns. draw() paints the text first and then the title bar over it.
 */
package me.lanbenex.betterballz;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.MotionEvent;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * A class for showing about info from the
 * help menu.
 */
public class HelpScreen {
    private Context context;
    private float width, height;

    int backgroundColor;
    Paint backgroundPaint;
    Paint dividerPaint;

    RectF titleBounds;

    CircularIconButton backButton;
    CenteredButton instructionsLabel;

    private final int titleTextSize = 48;
    private StaticLayout titleLayout;
    private int layoutWidth;
    private Layout.Alignment alignment;
    private float lineSpacingMultiplier;
    float lineSpacingAdd;
    private boolean includePad;
    private float titleHeight; // height of the title text
    private float titleHeightDouble; // twice titleHeight
    float titleOffsetY;

    float aboutTop; // top of the scrollable about text
    private ScrollableTextView aboutText;
    FirebaseAnalytics analytics = null;

    public HelpScreen(Context context, float height, float width) {
        this.height = height;
        this.width = width;
        this.context = context;
        this.titleOffsetY = 0f;

        buildTitle();
        buildBackButton();
        buildInstructions();

        analytics = FirebaseAnalytics.getInstance(context);

        // This equals titleBounds.bottom, since both are 5% of the height plus the title layout's
        // height. The text area therefore starts at the divider line.
        aboutTop = height * 0.05f + titleLayout.getHeight();
        // backgroundColor is still the default 0 here; setBackgroundColor() later updates both the
        // field and this paint.
        buildPaints();
        buildAboutText();
    }

    private void buildTitle() {
        String titleText = context.getString(R.string.controller_help_title);

        TextPaint titlePaint = new TextPaint();
        titlePaint.setAntiAlias(true);
        float density;
        density = context.getResources().getDisplayMetrics().density;
        // The size is 48 scaled by display density, so the title keeps its physical size across
        // screens; a density of 2.0 gives 96 px.
        titlePaint.setTextSize(density * titleTextSize);
        titlePaint.setColor(Color.WHITE);

        layoutWidth = (int)width;
        alignment = Layout.Alignment.ALIGN_CENTER;
        lineSpacingMultiplier = 1.0f;
        lineSpacingAdd = 0.0f;
        includePad = false;

        titleLayout = new StaticLayout(titleText, titlePaint, layoutWidth, alignment, lineSpacingMultiplier, lineSpacingAdd, includePad);

        titleHeight = titleLayout.getHeight();
        titleHeightDouble = titleHeight * 2;

        // The bar spans the full width and its height is the title height plus 5% of the screen
        // height. For example, height 2000 and a title 120 high give a bottom of 220 and
        // titleOffsetY = (220 − 120) / 2 = 50.
        titleBounds = new RectF(0, 0, width, titleHeight + (height * 0.05f));
        // centre the title vertically in its bounds
        titleOffsetY = ((titleBounds.bottom - titleBounds.top) - titleHeight) / 2;
    }

    private void buildBackButton() {
        float size = width * 0.15f; // diameter
        float margin = 5f * 2f;
        float top = titleBounds.centerY() - (size / 2); // centred on the title bar
        RectF bounds = new RectF(margin, top, margin + size, top + size);

        backButton = new CircularIconButton(context, bounds, R.mipmap.ic_back_white);
    }

    private void buildInstructions() {
        String instruction1 = context.getString(R.string.controller_help_instructions_1);

        instructionsLabel = new CenteredButton(context, new RectF(width * 0.1f, height * 0.3f, width * 0.9f, (height * 0.3f) + (height * 0.3f)), instruction1, Color.WHITE);
    }

    private void buildPaints() {
        backgroundPaint = new Paint();
        backgroundPaint.setColor(backgroundColor);

        dividerPaint = new Paint();
        dividerPaint.setColor(Color.WHITE);
    }

    private void buildAboutText() {
        aboutText = new ScrollableTextView(context, new RectF(0, aboutTop, width, height));

        String date = context.getString(R.string.build_date_string);
        aboutText.addText(context.getString(R.string.controller_help_instructions_1));
        String versionString = "0.9.1 Beta";
        // controller_help_about is a format string filled with the version string and the build
        // date. The last two entries pass size 12, while the first call passes no size.
        aboutText.addText(context.getString(R.string.controller_help_about, versionString, date), 12f);

        aboutText.addText(context.getString(R.string.controller_help_developed_by), 12f);
    }

    public int onTouch(MotionEvent event) {
        int response = 100; // do nothing by default
        // Touches inside the text area go wholly to the scroll view, whose code is returned as is.
        // The back button is tested only on ACTION_UP outside that area.
        if (aboutText.contains(event)) {
            response = aboutText.onTouchEvent(event);
        } else {
            switch (event.getAction()) {

                case MotionEvent.ACTION_UP:
                    // we only care about the backButton
                    if (backButton.contains(event.getX(), event.getY())) {
                        response = 0; // back
                    }
                    break;

                default: // nothing required
                    break;
            }
        }
        return response;
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
        backgroundPaint.setColor(backgroundColor);
    }

    public void draw(Canvas canvas) {
        // The about text is drawn before the title bar rectangle, so any text falling inside
        // titleBounds is covered by the bar.
        canvas.drawColor(backgroundColor);
        aboutText.draw(canvas);
        canvas.drawRect(titleBounds, backgroundPaint);
        canvas.drawLine(titleBounds.left, titleBounds.bottom, titleBounds.right, titleBounds.bottom, dividerPaint);

        // write title string
        canvas.save();
        // The save/translate/restore shifts only the title layout down by titleOffsetY; the back
        // button is drawn after restore, in untranslated coordinates.
        canvas.translate(0, titleOffsetY);
        titleLayout.draw(canvas);
        canvas.restore();

        backButton.draw(canvas);
    }
}
