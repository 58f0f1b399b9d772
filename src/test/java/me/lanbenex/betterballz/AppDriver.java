package me.lanbenex.betterballz;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.EventsClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;

import me.lanbenex.betterballz.server.GameServer;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Runs BallzActivity on Robolectric the way a user does: it starts the app, lets frames run,
 * touches the screen and takes what it shows.
 */
public abstract class AppDriver {
    private static GameServer server;
    ActivityController<BallzActivity> activityController;
    BallzActivity app;

    /** Starts a stand-in of the game's server and points ServerApi at it. */
    static GameServer serve(int currentVersionCode, int minVersionCode) throws Exception {
        GameServer gameServer = new GameServer(currentVersionCode, minVersionCode);
        System.setProperty("betterballz.server.root", gameServer.rootUrl());
        return gameServer;
    }

    @Before
    public void resetHost() throws Exception {
        if (server == null) {
            server = new GameServer(BuildConfig.VERSION_CODE, BuildConfig.VERSION_CODE);
        }
        System.setProperty("betterballz.server.root", server.rootUrl());
        // the host's media info, without which MediaPlayer.create gives null under Robolectric
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(500, 0));
        BallzActivity.autoSignInEnabled = false;
        GoogleSignIn.setLastSignedInAccount(null);
        AchievementsClient.STATES.clear();
        AchievementsClient.STEPS.clear();
        LeaderboardsClient.SCORES.clear();
        EventsClient.COUNTS.clear();
    }

    BallzActivity start() {
        activityController = Robolectric.buildActivity(BallzActivity.class).setup();
        app = activityController.get();
        return app;
    }

    /** Starts the app and lets it leave the loading screen. */
    BallzActivity startPastLoading() {
        start();
        frames(2);
        return app;
    }

    /** Starts the app and taps PLAY. */
    BallzController play() {
        startPastLoading();
        tap(app.menuScreen.playButton.bounds);
        frames(30);
        assertTrue(app.controller.stateFlags[7]);
        return app.controller;
    }

    /** Plays a level-5 game whose brick in row 7 reaches the bottom row after one round. */
    void playToGameOver() throws InterruptedException {
        saveGameInPrefs(5, 1, new int[] {7, 0, 50}, new int[] {3, 3, 1});
        play();
        launchStraightUp();
        assertTrue(framesUntil(() -> app.screen == 2, 20000));
    }

    void frames(int count) {
        for (int i = 0; i < count; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /** Runs frames, letting real time pass too, until the condition holds or the time is up. */
    boolean framesUntil(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            frames(10);
            Thread.sleep(5);
        }
        return true;
    }

    /** Runs what reaches the main looper, without running frames, until the condition holds. */
    static boolean idleUntil(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return true;
    }

    void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        app.view.dispatchTouchEvent(event);
        event.recycle();
    }

    void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        frames(1);
    }

    /** Taps the centre of a button's bounds. */
    void tap(RectF bounds) {
        tap(bounds.centerX(), bounds.centerY());
    }

    // a point on a button's icon, above its word
    static int iconPixel(Bitmap screen, RectF bounds) {
        return screen.getPixel((int) bounds.centerX(), (int) (bounds.top + bounds.height() * 0.2f));
    }

    void drag(float fromX, float fromY, float toX, float toY) {
        touch(MotionEvent.ACTION_DOWN, fromX, fromY);
        for (int step = 1; step <= 4; step++) {
            touch(MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * step / 4, fromY + (toY - fromY) * step / 4);
            frames(1);
        }
        touch(MotionEvent.ACTION_UP, toX, toY);
        frames(1);
    }

    /** Aims straight up from the launch point and lets go. */
    void launchStraightUp() {
        float x = app.width / 2, y = app.height / 2;
        drag(x, y, x, y + app.controller.cellSide * 2);
    }

    Bitmap screenshot() {
        Bitmap bitmap = Bitmap.createBitmap((int) app.width, (int) app.height, Bitmap.Config.ARGB_8888);
        app.view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** True when FirebaseAnalytics logged the event with each of the given parameters (key=value). */
    static boolean logged(String event, String... params) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(FirebaseAnalytics.TAG)) {
            List<String> words = Arrays.asList(item.msg.split(" "));
            if (words.get(0).equals(event) && words.containsAll(Arrays.asList(params))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Writes a game waiting for the player to aim from the middle of the floor, as
     * BallzController.saveGame does. Each cell is {row, column, hits}; 0 hits is a powerup.
     */
    static void saveGameInPrefs(long level, int ballCount, int[]... cells) {
        Context context = RuntimeEnvironment.getApplication();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float cellSide = metrics.widthPixels / 7;
        if (cellSide * 10 > metrics.heightPixels) {
            cellSide = metrics.heightPixels / 10;
        }
        Point landing = new Point(metrics.widthPixels / 2, (int) (cellSide * 10 - 1));
        List<Ball> balls = new ArrayList<>();
        for (int i = 0; i < ballCount; i++) {
            balls.add(new Ball(landing.x, landing.y, cellSide * .15f));
        }
        List<SavedSquare> squares = new ArrayList<>();
        List<SavedPowerupBall> powerups = new ArrayList<>();
        for (int[] cell : cells) {
            if (cell[2] == 0) {
                powerups.add(new SavedPowerupBall(1, cell[0], cell[1]));
            } else {
                squares.add(new SavedSquare(cell[2], cell[0], cell[1]));
            }
        }
        boolean[] aiming = new boolean[12];
        aiming[7] = true;
        SavedGameState game = new SavedGameState(balls, squares, powerups, level, 0, ballCount, 0, 0, 0, aiming, landing);
        context.getSharedPreferences(" example.dev.myballz.KEY_SHARED_PREFS", Context.MODE_PRIVATE).edit()
                .putString("example.dev.myballz.KEY_SHARED_PREFS_SAVED_GAME_JSON", new Gson().toJson(game)).commit();
    }
}
