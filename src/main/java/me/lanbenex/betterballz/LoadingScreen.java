/*
 * Draws a static loading screen with the app name, a loading label and a credit line, stacked as
 * CenteredButtons sized from the screen. Touches never change the state. getScreenState returns 3
 * only once BallzActivity.gameActive is true, so the caller has to poll it.
 */
package me.lanbenex.betterballz;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.MotionEvent;

public class LoadingScreen {

    //100 = stay on the loading screen
    int state = 100;
    private boolean isStarted = false;
    CenteredButton appNameText;
    CenteredButton loadingText;
    CenteredButton developerCreditText;

    private float height;
    private float width;
    private Context context;
    private int backgroundColor = Color.WHITE;

    public LoadingScreen(Context context, float height, float width) {

        // Size and context must be stored first, because layoutTexts reads them.
        this.height = height;
        this.width = width;
        this.context = context;
        layoutTexts();
    }

    /**
     * Sets up the text to display on the loading screen
     */
    private void layoutTexts() {

        // The app name spans the full width from 25% to 50% of height. The loading label spans 50%
        // to 60%. The credit line spans 80% to 90% with a 5% inset on each side.
        float left = 0;
        float top = height * 0.25f;
        float right = width;
        float bottom = height * 0.5f;

        appNameText = new CenteredButton(context, new RectF(left, top, right, bottom) ,context.getResources().getString(R.string.app_name), Color.MAGENTA);

        top = height * 0.5f;
        bottom = height * 0.6f;

        loadingText = new CenteredButton(context, new RectF(left, top, right, bottom) , context.getResources().getString(R.string.loading), Color.MAGENTA);

        left = width * 0.05f;
        top = height * 0.8f;
        right = width * 0.95f;
        bottom = height * 0.9f;

        developerCreditText = new CenteredButton(context, new RectF(left, top, right, bottom) , "Developed by Alex Morgan", Color.MAGENTA);

    }

    /**
     * Reads the flag on every call, so it returns 100 until the flag turns true and nothing is
     * cached.
     */
    public int getScreenState() {
        //3 = go to the game once it is active
        return (BallzActivity.gameActive == true) ? 3 : 100;
    }

    /**
     * Every action, handled or not, returns 100.
     */
    public int handleTouch(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                break;
            case MotionEvent.ACTION_MOVE:

                break;
            case MotionEvent.ACTION_UP:

                break;
            default:
                //noop
                return 100;
        }

        return 100;
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    /**
     * Fills the background first so the texts paint over it.
     */
    public void draw(Canvas canvas) {

        canvas.drawColor(backgroundColor);

        developerCreditText.draw(canvas);
        appNameText.draw(canvas);
        loadingText.draw(canvas);
    }
}
