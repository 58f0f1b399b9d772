/*
 * Shows an update prompt in one of two forms below a title band with a back button. The optional
 * form has later and update-now buttons; the required form has only an OK button. checkVersion
 * compares this build's version code with the stored minimum and current codes and calls setState.
 * draw and handleTouch then choose content and buttons from the flags setState leaves. The
 * constructor builds parts in a fixed order, because content sits below titleRect and buttons
 * below content. Touch results are 0 for back to the menu, 1 after choosing later and 100 to stay,
 * and the update actions open the store page.
 */
package me.lanbenex.betterballz;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.MotionEvent;

import com.google.firebase.analytics.FirebaseAnalytics;

public class NewVersionScreen {

    //Two states: 0 = optional update, 1 = required update
    public boolean[] buttonStates;

    /**
     * Both flags start false after construction, so only the title band and the back button show
     * and respond until setState runs.
     */
    private float height, width;

    //On this screen I have 2 different content boxes (available and required)

    //******Title stuff
    float titleY = 0;
    private StaticLayout titleLayout;
    float lineSpacingAdd;
    private float titleHeight;
    float titleBottom;
    private int titleWidth;
    private float lineSpacingMult;
    private Layout.Alignment alignment;
    private boolean includePad;
    private final int titleFontSize = 48;
    RectF titleRect;
    private float titleLineSpacing;
    //Line under title
    Paint linePaint;
    //Background
    Paint backgroundPaint;
    int backgroundColor;
    //Arrow back
    CircularIconButton backButton;
    //Help text beneath title
    CenteredButton helpText;

    //Margin
    float margin = 0;

    //Available content
    float availableContentY = 0;
    RectF availableContentRect;
    CenteredButton updateLaterButton;
    CenteredButton updateNowButton;

    //Required content
    float requiredContentY = 0;
    RectF requiredContentRect;
    CenteredButton okButton;

    private final int contentFontSize = 24;

    //Generic version with a string for text styling
    private StaticLayout availableContentLayout;
    private StaticLayout requiredContentLayout;
    private int contentTextWidth = 0;
    float availableContentHeight = 0;
    float requiredContentHeight = 0;

    int buttonColor;

    private Context context;

    FirebaseAnalytics analytics = null;

    /**
     * Takes height before width, like the other screens.
     */
    public NewVersionScreen(Context context, float height, float width) {

        this.height = height;
        this.width = width;
        this.context = context;

        //Padding around title
        margin = height * 0.05f;
        initTitle();
        initBackButton();
        initHelpText();

        analytics = FirebaseAnalytics.getInstance(context);

        // Equals titleRect.bottom: the title text height plus 5% of height.
        titleBottom = titleLayout.getHeight();
        titleBottom += height * 0.05f; //Padding of 5%
        initPaints();
        initAvailableContent();
        initRequiredContent();
        initButtons();

        //Button states
        initButtonStates();
        logDebug(
                "ControllerNewVersion",
                "contentAvailableHeight: " + availableContentHeight +
                        " contentRequiredHeight: " + requiredContentHeight);
    }

    /**
     * Sends the event name along with this build's version code and the stored minimum and current
     * codes.
     */
    private void logEvent(String event) {
        final int minAppVersionFromSharedPrefs = VersionChecker.getMinVersionCode(context);
        final int currentAvailableAppVersionFromSharedPrefs = VersionChecker.getCurrentVersionCode(context);
        AnalyticsLogger.logAppVersion(analytics, event, BuildConfig.VERSION_CODE, minAppVersionFromSharedPrefs, currentAvailableAppVersionFromSharedPrefs);
    }

    //TITLE
    private void initTitle() {

        //For Android use TextPaint, not Paint
        TextPaint titlePaint = new TextPaint();
        titlePaint.setAntiAlias(true);
        // The 48 units are scaled by display density, so on a density-2 screen the title text is
        // 96 px.
        float scaledFontSize = titleFontSize * context.getResources().getDisplayMetrics().density;
        titlePaint.setTextSize(scaledFontSize);
        titlePaint.setColor(Color.WHITE);

        // Uses the full width so ALIGN_CENTER centres the word across the screen.
        titleWidth = (int)width;
        alignment = Layout.Alignment.ALIGN_CENTER;
        lineSpacingMult = 1.0f;
        lineSpacingAdd = 0.0f;
        includePad = false;
        titleLayout = new StaticLayout(
                "Update",
                titlePaint,
                titleWidth,
                alignment,
                lineSpacingMult,
                lineSpacingAdd,
                includePad);

        titleHeight = titleLayout.getHeight();

        titleLineSpacing = titleHeight * 2;
        // The band is the text height plus 5% of height. With 168 px of text and height 1080 it is
        // 222 px tall.
        titleRect = new RectF(0, 0, width, titleHeight + (height * 0.05f));

        // Centres the text in the band. Because the band is the text height plus 5% of height, the
        // offset is half that padding, 27 px for height 1080.
        titleY = (((titleRect.bottom - titleRect.top) - titleHeight) / 2);

    }

    //BACK BUTTON
    private void initBackButton() {
        // A square 15% of width on a side, 10 px from the left edge, centered vertically on the
        // title band.
        float length = width * 0.15f;
        float left = 0 + (5 * 2);
        // With the 222 px band from the example above and width 1000, the square is 150 px and its
        // top is 111 - 75 = 36.
        float top = titleRect.centerY() - (length/2);
        float right = left + length;
        float bottom = top + length;
        backButton = new CircularIconButton(
                context,
                new RectF(left, top, right, bottom),
                R.mipmap.ic_back_white);
    }

    //INITS THE CONTENT DETAIL
    private void initAvailableContent() {

        // The wrapped text is measured at full width. The rect starts one margin below the title
        // band and is as tall as the text.
        final String contentText = context.getString(R.string.controller_new_version_available_content_available);
        //For Android use TextPaint, not Paint
        TextPaint contentPaint = new TextPaint();
        contentPaint.setAntiAlias(true);
        float scaledFontSize = contentFontSize * context.getResources().getDisplayMetrics().density;
        contentPaint.setTextSize(scaledFontSize);
        contentPaint.setColor(Color.WHITE);

        contentTextWidth = (int)width;
        // Each init method rewrites these shared layout fields, all with the same values.
        alignment = Layout.Alignment.ALIGN_CENTER;
        lineSpacingMult = 1.0f;
        lineSpacingAdd = 0.0f;
        includePad = false;
        availableContentLayout = new StaticLayout(
                contentText,
                contentPaint,
                contentTextWidth,
                alignment,
                lineSpacingMult,
                lineSpacingAdd,
                includePad);

        availableContentHeight = availableContentLayout.getHeight();

        float top = titleRect.bottom + margin;
        float bottom = top + availableContentHeight;
        availableContentRect = new RectF(0, top, width, bottom);

        // Same value as availableContentRect.top; draw uses it as the translation for the layout.
        availableContentY = titleRect.bottom + margin;
    }

    private void initRequiredContent() {

        // Mirrors the optional content with the required text. Both sit at the same top, and draw
        // shows only one of them.
        final String contentText = context.getString(R.string.controller_new_version_available_content_required);
        //For Android use TextPaint, not Paint
        TextPaint contentPaint = new TextPaint();
        contentPaint.setAntiAlias(true);
        float scaledFontSize = contentFontSize * context.getResources().getDisplayMetrics().density;
        contentPaint.setTextSize(scaledFontSize);
        contentPaint.setColor(Color.WHITE);

        contentTextWidth = (int)width;
        alignment = Layout.Alignment.ALIGN_CENTER;
        lineSpacingMult = 1.0f;
        lineSpacingAdd = 0.0f;
        includePad = false;
        requiredContentLayout = new StaticLayout(
                contentText,
                contentPaint,
                contentTextWidth,
                alignment,
                lineSpacingMult,
                lineSpacingAdd,
                includePad);

        requiredContentHeight = requiredContentLayout.getHeight();

        float top = titleRect.bottom + margin;
        float bottom = top + requiredContentHeight;
        requiredContentRect = new RectF(0, top, width, bottom);

        requiredContentY = titleRect.bottom + margin;
    }

    /**
     * Lays out the update later, update now and OK buttons
     */
    private void initButtons() {

        // Update-now and OK use this colour, while later uses magenta.
        buttonColor = context.getResources().getColor(R.color.material_green_500);

        float left = 0;
        float top;
        float right;
        float bottom;
        // Button height is taken from height, and the horizontal sizes from width.
        float buttonHeight = height * 0.075f;
        float buttonWidth;

        //Button is a third of the width, padding a ninth
        buttonWidth = width * 0.33333334f;
        float padding = width * 0.11111111f;

        // Both optional buttons share one row, one margin below the optional text.
        top = availableContentRect.bottom + margin;
        bottom = top + buttonHeight;

        //Later button
        left += padding;
        right = left + buttonWidth;

        String buttonTitle = context.getString(R.string.controller_new_version_available_button_later);
        updateLaterButton = new CenteredButton(
                context,
                new RectF(left, top, right, bottom),
                buttonTitle,
                Color.WHITE,
                Color.MAGENTA);

        //Now button
        left = right + padding;

        buttonTitle = context.getString(R.string.controller_new_version_available_button_yes);
        right = left + buttonWidth;
        updateNowButton = new CenteredButton(
                context,
                new RectF(left, top, right, bottom),
                buttonTitle,
                Color.WHITE,
                buttonColor);

        //=============OK button alone (for required updates)=====================
        top = requiredContentRect.bottom + margin;
        // Equal to the line above, because the required rect's top is requiredContentY.
        top = requiredContentY + requiredContentHeight + margin;
        // Centers OK on the horizontal midpoint, width / 2.
        left = (width/2) - (buttonWidth/2);
        right = left + buttonWidth;
        bottom = top + buttonHeight;

        buttonTitle = context.getString(R.string.controller_new_version_available_button_ok);
        okButton = new CenteredButton(context, new RectF(left, top, right, bottom), buttonTitle, Color.WHITE, buttonColor);
    }

    //HELP
    //For help text and background
    private void initHelpText() {

        final String helpTextString = context.getString(R.string.controller_help_instructions_1);
        // Spans 10%–90% of width and 30%–60% of height.
        float left = width * 0.1f;
        float right = width * 0.9f;
        float top = height * 0.3f;
        float bottom = top + (height * 0.3f);

        RectF helpRect = new RectF(left, top , right, bottom);

        helpText = new CenteredButton(context, helpRect, helpTextString, Color.WHITE);
    }

    private void initPaints() {

        // backgroundColor is still 0 here, so the title band paint keeps that until
        // setBackgroundColor sets both.
        backgroundPaint = new Paint();
        backgroundPaint.setColor(backgroundColor);

        linePaint = new Paint();
        linePaint.setColor(Color.WHITE);
    }

    private void initButtonStates() {

        buttonStates = new boolean[2];

        for (int i = 0; i < buttonStates.length; i++) {
            buttonStates[i] = false;
        }
    }

    /**
     * Open the app store with our app's page
     */
    private void openStorePage() {
        // Tries the market URI with request code 104. If no activity handles it, it opens the
        // store's web listing with request code 103.
        String packageName = context.getPackageName();
        try {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
            i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            ((Activity) context).startActivityForResult(i, 104);
        } catch (ActivityNotFoundException ex) {
            Intent i = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            ((Activity) context).startActivityForResult(i, 103);
        }
    }

    public int getScreenState() {
        // Always returns 100, because transitions come only from handleTouch.
        return 100;
    }

    public int handleTouch(MotionEvent event) {

        //100 = stay on the new version screen
        int screenState = 100;
        float touchX = 0;
        float touchY = 0;

        // Only ACTION_UP is handled, and all other actions return 100.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                touchX = event.getX();
                touchY = event.getY();

                // Back is tested before either form, so it returns 0 in both forms and when no
                // flag is set.
                if(backButton.contains(touchX, touchY))
                {
                    //Back to the main menu
                    return 0;
                }

                //Required update
                if(buttonStates[1] == true) {

                    // In the required form only OK is live: it opens the store and the screen
                    // stays at 100.
                    if(okButton.contains(touchX, touchY))
                    {
                        logEvent("action_update_now_solo_click");
                        openStorePage();
                    }
                } else {

                    // In the optional form, update now opens the store and stays, while later
                    // returns 1.
                    if (buttonStates[0] == true) {

                        if(updateNowButton.contains(touchX, touchY))
                        {
                            logEvent("action_update_now_click");
                            openStorePage();
                        }
                        else if(updateLaterButton.contains(touchX, touchY))
                        {
                            logEvent("action_update_later_click");
                            screenState = 1;
                        }
                    }
                }
                break;
        }

        return screenState;
    }

    public void logDebug(String tag, String text) {
        DebugLog.logIfEnabled(false, tag, text);
    }

    /**
     * 0 == availableLayout (optional update)
     * 1 == mandatoryLayout (forced update)
     * @param index Only two possible updates (0 or 1)
     */
    public void setState(int index) {

        // Clears both flags and then sets one, so exactly one form is active. An index other than
        // 0 or 1 throws ArrayIndexOutOfBoundsException after both flags are already cleared.
        logDebug("ControllerNewVersion", "Setting state index: " + index);

        for (int i = 0; i < buttonStates.length; i++) {
            buttonStates[i] = false;
        }

        buttonStates[index] = true;
    }

    public void draw(Canvas canvas) {

        // Fills the whole canvas, then paints the title band with backgroundPaint and a white line
        // along its bottom edge.
        canvas.drawColor(backgroundColor);

        //Title background
        canvas.drawRect(titleRect, backgroundPaint);
        //Bottom line on the rect
        canvas.drawLine(titleRect.left, titleRect.bottom, titleRect.right, titleRect.bottom, linePaint);

        //TITLE
        canvas.save();
        //note that translation is relative to object anywhere else on the screen
        canvas.translate(0, titleY);
        titleLayout.draw(canvas);
        canvas.restore();

        //DRAW BUTTON BACK
        backButton.draw(canvas);

        // The optional form is checked first. setState never leaves both flags set, so at most one
        // branch draws.
        if(buttonStates[0] == true)
        {
            canvas.save();
            //note that translation is relative to object anywhere else on the screen
            canvas.translate(0, availableContentY);
            availableContentLayout.draw(canvas);
            canvas.restore();

            updateLaterButton.draw(canvas);
            updateNowButton.draw(canvas);

        } else if(buttonStates[1] == true) {
            canvas.save();
            //note that translation is relative to object anywhere else on the screen
            canvas.translate(0, requiredContentY);
            requiredContentLayout.draw(canvas);
            canvas.restore();

            okButton.draw(canvas);
        }
    }

    public void checkVersion() {

        // The required check comes first. With minimum 6 and current 8, build 5 picks 1 and build
        // 7 picks 0. At or above both codes setState is not called, and any earlier flag stays as
        // it was.
        final int minAppVersionFromSharedPrefs = VersionChecker.getMinVersionCode(context);
        final int currentAvailableAppVersionFromSharedPrefs = VersionChecker.getCurrentVersionCode(context);

        DebugLog.logIfEnabled(
                false,
                "ControllerNewVersion",
                "000 BuildConfig.VERSION_CODE: " + BuildConfig.VERSION_CODE
                        + " minAppVersionFromSharedPrefs: " + minAppVersionFromSharedPrefs +
                        " currentAvailableAppVersionFromSharedPrefs: " + currentAvailableAppVersionFromSharedPrefs);

        //Force update required
        if(BuildConfig.VERSION_CODE < minAppVersionFromSharedPrefs)
        {
            DebugLog.logIfEnabled(
                    false,
                    "ControllerNewVersion",
                    "111 BuildConfig.VERSION_CODE: " + BuildConfig.VERSION_CODE
                            + " minAppVersionFromSharedPrefs: " + minAppVersionFromSharedPrefs);
            /**
             * 0 == OPTIONAL UPDATE
             * 1 == REQUIRE UPDATE
             */
            setState(1);
        } else if(BuildConfig.VERSION_CODE < currentAvailableAppVersionFromSharedPrefs)
        {
            DebugLog.logIfEnabled(
                    false,
                    "ControllerNewVersion",
                    "222 BuildConfig.VERSION_CODE: " + BuildConfig.VERSION_CODE
                            + " currentAvailableAppVersionFromSharedPrefs: " + currentAvailableAppVersionFromSharedPrefs);
            /**
             * 0 == OPTIONAL UPDATE
             * 1 == REQUIRE UPDATE
             */
            setState(0);
        }
    }

    public void setBackgroundColor(int color) {
        // Updates the screen fill and the title band paint together, so both show the new colour.
        backgroundColor = color;
        backgroundPaint.setColor(color);
    }
}
