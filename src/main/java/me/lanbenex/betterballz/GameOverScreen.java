/*
 * Shows the end-of-game screen: a heading, the score, the best score, and share and main-menu
 * buttons, each a CenteredButton placed by fractions of the screen size. Labels are fixed when the
 * buttons are built, so setScores stores both scores and rebuilds every element. handleTouch
 * returns the next screen state on finger release: 0 goes back to the menu and 100 stays here. The
 * share button logs an analytics event and opens a share with a message that depends on whether
 * the score beat the previous best.
 */
package me.lanbenex.betterballz;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;

public class GameOverScreen {

    private CenteredButton gameOverText;
    private CenteredButton scoreText;
    private CenteredButton bestScoreText;
    private CenteredButton shareButton;
    private CenteredButton mainMenuButton;
    private float height, width;
    private Context context;
    private FirebaseAnalytics analytics;

	/**
	 * Both stay -1 until setScores runs, so the first layout shows "-1" and "Game Over!" because
	 * the score is not greater than the best.
	 */
	private long score = -1;
	private long bestScore = -1;

    int backgroundColor = Color.WHITE;

    private Paint paint;
    
    /**
     * Constructor
     */
    public GameOverScreen(Context context,
                          float height,
						  float width) {
    	
    	this.context = context;
    	
    	this.height = height;
    	this.width = width;
    	
        paint = new Paint();
        paint.setColor(Color.GREEN);
        paint.setTextSize(100);
        
        // Runs before any scores are set, so this first set of buttons carries the -1 defaults.
        layoutTexts();
        analytics = FirebaseAnalytics.getInstance(context);
    }

    /**
     * Each top is derived from the bottom above it, so the elements stack down the screen. With
     * height 1000: heading 20–150, score 200–350, best score 370–550, share 550–625, main menu
     * 675–750.
     */
    private void layoutTexts() {
    	
    	String labelText;
        float left = width * 0.05f;
        float top = height * 0.02f;
        float right = width * 0.95f;
    	float bottom = height * 0.15f;

    	// A tie with the previous best counts as game over, not as a new high score.
    	if(score > bestScore) {
    		labelText = "New High Score!";
    	} else {
    		labelText = "Game Over!";
    	}
    	gameOverText = new CenteredButton(context, new RectF(left, top, right, bottom),labelText, Color.CYAN);

		left = width * 0.15f;
		right = width * 0.85f;
		top = height * 0.05f + bottom;
		bottom = height * 0.15f + top;

		labelText = Long.toString(score);
    	scoreText = new CenteredButton(context, new RectF(left,top, right, bottom), labelText, Color.CYAN);

    	//Set up side positioning for best score
		top = height * 0.02f + bottom;
		bottom = height * 0.18f + top;

		labelText = "BEST\n"+Long.toString(bestScore);
		bestScoreText = new CenteredButton(context,new RectF(left, top, right, bottom), labelText, Color.CYAN);

		left = width * 0.25f;
		right = width * 0.75f;
		top = height * 0.55f;
		bottom = top + height * 0.075f;

		//Share button
		shareButton = new CenteredButton(
				context,
				new RectF(left, top, right, bottom),
				"SHARE",
				Color.WHITE,
				Color.parseColor("#c10097")
		);

		top = bottom + height * 0.05f;
		bottom = top + height * 0.075f;

		mainMenuButton = new CenteredButton(
				context,
				new RectF(left, top, right, bottom),
				"Main Menu",
				Color.WHITE,
				Color.parseColor("#c10097")
		);

    }
    
    /**
     * Handles action event defined by MotionEvent.
     * 
     * @return The new screen state.
     */
    public int handleTouch(MotionEvent event) {

        //100 = stay on the game over screen
        int screenState = 100;

        // Only ACTION_UP can change the state. Down and move fall through to return 100, and any
        // other action returns 100 from the default branch.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                break;
            case MotionEvent.ACTION_MOVE:

                break;
            case MotionEvent.ACTION_UP:
                // Check if the player pressed the main menu button
                if (mainMenuButton.contains(event.getX(), event.getY()))
                {
                    //Back to the main menu
                    screenState = 0;
                }
                else if (shareButton.contains(event.getX(), event.getY()))
                {
                    Toast.makeText(context, "Sharing Here!", Toast.LENGTH_SHORT).show();
                    String msg = "";

                    // Uses the same strict comparison as the heading, so the share message matches
                    // what the heading says.
                    if(score > bestScore)
                    {
                        AnalyticsLogger.logEvent(analytics, "share_high_score");
                        msg = context.getString(R.string.share_content_share_beat_high_score, Long.toString(score));
                    }
                    else
                    {
                        AnalyticsLogger.logEvent(analytics, "share_non_high_score");
                        msg = context.getString(R.string.share_content_share_with_score, Long.toString(score));
                    }

                    // context must be an Activity here, or the cast throws ClassCastException.
                    ShareHelper.share((Activity) context, "Better Ballz", msg);
                }
                break;
            default:
                //noop
                return 100;
        }

        return screenState;
    }

    public void onShown() {

    }

    public void setBackgroundColor(int color) {
    	backgroundColor = color;
    }
    
    /**
     * Call this before showing the screen, because layoutTexts reads score and bestScore to build
     * every label.
     */
    public void setScores(long currentScore, long previousHighScore) {
    	score = currentScore;
    	bestScore = previousHighScore;
    	layoutTexts();
    }

    public void draw(Canvas canvas) {

        canvas.drawColor(backgroundColor);

        gameOverText.draw(canvas);
        scoreText.draw(canvas);
		bestScoreText.draw(canvas);
		shareButton.draw(canvas);
		mainMenuButton.draw(canvas);
    }

}
