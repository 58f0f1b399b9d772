package me.lanbenex.betterballz;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * Representation of the current score and highest score
 * in the game.
 */
public class ScoreBoard {
    RectF bounds;
    long currentScore;
    long highScore;
    int count; // number of display units to break into

    Paint paint;
    CenteredButton currentLabel; // text that shows current score
    CenteredButton highLabel; // text that shows high score

    Context context;

    RectF[] cells; // divides the scoreboard into count number of equal parts

    /**
     * count must be at least 4, since the labels sit in cells[1] and cells[3]; a count of zero
     * also leaves width undefined.
     */
    public ScoreBoard(Context context, RectF bounds, int count, long currentScore, long highScore) {
        this.bounds = bounds;
        this.count = count;
        this.currentScore = currentScore;
        this.context = context;
        this.highScore = highScore;

        cells = new RectF[count];

        paint = new Paint();
        paint.setColor(Color.MAGENTA);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(10f);

        layoutCells();
        createLabels();
    }

    private void layoutCells() {
        // divide the board into evenly divided units
        float width = bounds.width() / count;
        float top = bounds.top;
        float bottom = bounds.bottom;

        for (int i = 0; i < count; i++) {
            // Cells are measured from bounds.left. A width of 800 from x = 0 with count 4 gives
            // edges at 0, 200, 400, 600 and 800.
            float left = bounds.left + (i * width);
            cells[i] = new RectF(left, top, left + width, bottom);
        }
    }

    private void createLabels() {
        currentLabel = new CenteredButton(context, cells[3], Long.toString(currentScore), Color.WHITE);

        highLabel = new CenteredButton(context, cells[1], "High\n"+Long.toString(highScore), Color.WHITE);
    }

    public void setCurrentScore(long newScore) {
        currentScore = newScore;
        // The label is rebuilt with the new text rather than edited in place.
        currentLabel = new CenteredButton(context, cells[3], Long.toString(currentScore), Color.WHITE);
    }

    public void draw(Canvas canvas) {
        currentLabel.draw(canvas);
        highLabel.draw(canvas);
    }

    public void updateHighScore(long newHighScore) {
        // Only a strictly higher score replaces the stored one; equal or lower values change
        // nothing.
        if (newHighScore > highScore) {
            this.highScore = newHighScore;
            highLabel = new CenteredButton(context, cells[1], "High\n"+Long.toString(highScore), Color.WHITE);
        }
    }
}
