/*
 * Runs the app as a small screen state machine. A Runnable that reposts itself on a main-looper
 * Handler is the frame loop. On the loading screen it builds the other screens once and asks for a
 * screen code; in the game it asks the controller; on every tick it invalidates the View. The
 * View's onDraw and onTouchEvent go to whichever screen the field screen selects, and within this
 * class only show() changes that field, logging each change. onResume starts the loop; onPause
 * stops it and saves the game.
 */
package me.lanbenex.betterballz;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * The app's start. It shows the loading screen, builds the other screens at the display's size,
 * runs about 60 frames a second on the main looper and hands each touch to the current screen.
 * Screens by the codes the screens return: 0 menu, 1 game, 2 game over, 3 loading (returned when
 * leaving it), 4 help, 5 new version; 100 stays.
 */
public class BallzActivity extends Activity {
    /**
     * Static, so shared by every instance; onCreate clears gameActive and buildScreens sets it
     * once all screens exist.
     */
    public static boolean gameActive, autoSignInEnabled;

    /**
     * Indexed by screen code, so the order must match the codes; 100 never indexes it because
     * show() returns first.
     */
    static final String[] SCREEN_NAMES = {"menu", "game", "game_over", "loading", "help", "new_version"};
    static final int BACKGROUND_COLOR = Color.rgb(33, 33, 33);
    static final int GRID_COLOR = Color.rgb(55, 71, 79);

    int screen = 3;
    /**
     * Display pixels; the screen constructors take them height first, then width.
     */
    float width, height;
    LoadingScreen loadingScreen;
    MenuScreen menuScreen;
    BallzController controller;
    GameOverScreen gameOverScreen;
    HelpScreen helpScreen;
    NewVersionScreen newVersionScreen;
    FirebaseAnalytics analytics;
    View view;
    /**
     * Main-looper Handler, so the frame code, drawing and touches all read and write screen on one
     * thread.
     */
    final Handler handler = new Handler(Looper.getMainLooper());

    final Runnable frame = new Runnable() {
        @Override
        public void run() {
            if (screen == 3) {
                if (menuScreen == null) {
                    buildScreens();
                }
                // A code of 100 keeps the loading screen; any other goes through show().
                show(loadingScreen.getScreenState());
            } else if (screen == 1) {
                // Only the game screen changes screen from the loop; the others change it only on
                // a touch.
                show(controller.update());
            }
            view.invalidate();
            // 16 ms gives roughly 60 frames a second; the chain lives only through this post, so
            // removeCallbacks in onPause ends it.
            handler.postDelayed(this, 16);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gameActive = false;
        analytics = FirebaseAnalytics.getInstance(this);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        width = metrics.widthPixels;
        height = metrics.heightPixels;

        loadingScreen = new LoadingScreen(this, height, width);
        loadingScreen.setBackgroundColor(BACKGROUND_COLOR);
        view = new View(this) {
            @Override
            protected void onDraw(Canvas canvas) {
                drawScreen(canvas);
            }

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                handleTouch(event);
                // Returning true claims the gesture, so the view keeps getting the MOVE and UP
                // events after a DOWN.
                return true;
            }
        };
        setContentView(view);
        AnalyticsLogger.logScreenView(analytics, SCREEN_NAMES[screen]);
        VersionChecker.fetchAppVersions(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        handler.postDelayed(frame, 16);
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(frame);
        // controller is null when the activity pauses before the first frame has built the
        // screens.
        if (controller != null) {
            controller.saveGame();
        }
    }

    // built on the first frame, so that the loading screen shows meanwhile
    void buildScreens() {
        menuScreen = new MenuScreen(this, height, width);
        menuScreen.setBackgroundColor(BACKGROUND_COLOR);
        controller = new BallzController(height, width, this);
        controller.setBackgroundColor(BACKGROUND_COLOR);
        controller.setLineColor(GRID_COLOR);
        if (SignInHelper.isSignedIn(this)) {
            CloudScoreSync.syncHighScore(this, getString(R.string.leaderboard_level_reached_leaderboard));
            // the sync's listener runs on the main looper after this call; the best is read after it
            handler.post(new Runnable() {
                @Override
                public void run() {
                    controller.loadHighScore();
                }
            });
        }
        gameOverScreen = new GameOverScreen(this, height, width);
        gameOverScreen.setBackgroundColor(BACKGROUND_COLOR);
        helpScreen = new HelpScreen(this, height, width);
        helpScreen.setBackgroundColor(BACKGROUND_COLOR);
        newVersionScreen = new NewVersionScreen(this, height, width);
        newVersionScreen.setBackgroundColor(BACKGROUND_COLOR);
        gameActive = true;
    }

    /**
     * Routes a returned code: 100 leaves everything as is, 3 becomes 5 when either new-version
     * button flag is set after checkVersion and 0 otherwise, and 2 hands the finished game's level
     * and best to the game-over screen.
     */
    void show(int code) {
        if (code == 100) {
            return;
        }
        if (code == 3) {
            newVersionScreen.checkVersion();
            code = (newVersionScreen.buttonStates[0] || newVersionScreen.buttonStates[1]) ? 5 : 0;
        } else if (code == 2) {
            gameOverScreen.setScores(controller.getLevel(), controller.getHighScore());
            // Runs after getLevel and getHighScore were read; swapping the order would hand the
            // game-over screen the new game's values.
            controller.startNewGame();
        }
        screen = code;
        AnalyticsLogger.logScreenView(analytics, SCREEN_NAMES[screen]);
    }

    void drawScreen(Canvas canvas) {
        switch (screen) {
            case 0: menuScreen.draw(canvas); break;
            case 1: controller.draw(canvas); break;
            case 2: gameOverScreen.draw(canvas); break;
            case 3: loadingScreen.draw(canvas); break;
            case 4: helpScreen.draw(canvas); break;
            case 5: newVersionScreen.draw(canvas); break;
        }
    }

    void handleTouch(MotionEvent event) {
        switch (screen) {
            case 0: show(menuScreen.handleTouch(event)); break;
            case 1: controller.onTouchEvent(event); break;
            case 2: show(gameOverScreen.handleTouch(event)); break;
            // The loading screen (3) takes no touches, and the game's touches return no code.
            case 4: show(helpScreen.onTouch(event)); break;
            case 5: show(newVersionScreen.handleTouch(event)); break;
        }
    }
}
