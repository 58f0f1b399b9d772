/*
 * Tests the Play Games features through the activity. Each test seeds the static maps of
 * AchievementsClient, LeaderboardsClient and EventsClient and the last signed-in account, drives
 * the app with taps or a whole game, then reads the maps back. AppDriver clears those maps and
 * signs out before each test, so every test starts signed out with no cloud score.
 */
package me.lanbenex.betterballz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.EventsClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.achievement.Achievement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.function.Supplier;

/**
 * Sign-in, leaderboards, achievements, game-over reports and the cloud high score, through
 * BallzActivity and the Play Games stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayGamesTest extends AppDriver {
    /**
     * The leaderboard id that every leaderboard map lookup in these tests uses.
     */
    private static final String LEADERBOARD = "leaderboard_level_reached";

    private static void signIn() {
        GoogleSignIn.setLastSignedInAccount(new GoogleSignInAccount());
    }

    @Test
    public void playWhenSignedInUnlocksTheWelcomeAchievement() {
        AchievementsClient.STATES.put("achievement_welcome", Achievement.STATE_REVEALED);
        signIn();
        // play() while signed in turns the revealed welcome achievement into an unlocked one.
        play();
        assertEquals(1, app.screen);
        assertEquals(Achievement.STATE_UNLOCKED, (int) AchievementsClient.STATES.get("achievement_welcome"));
    }

    @Test
    public void signInButtonStartsTheSignInThenSignsOut() {
        startPastLoading();
        tap(app.menuScreen.signInButton.bounds);
        ShadowActivity.IntentForResult signInIntent = shadowOf(app).getNextStartedActivityForResult();
        // Request codes seen here: 100 for sign-in, 101 for leaderboards, 102 for achievements.
        assertEquals(100, signInIntent.requestCode);
        assertEquals(GoogleSignInClient.ACTION_SIGN_IN, signInIntent.intent.getAction());
        assertTrue(BallzActivity.autoSignInEnabled);

        signIn();
        // Re-lays out the menu so the button rings follow the sign-in state: green when signed in,
        // gray after signing out.
        app.menuScreen.layoutButtons();
        assertEquals(Color.GREEN, app.menuScreen.leaderboardsButton.ringColor);
        tap(app.menuScreen.signInButton.bounds);
        assertEquals("Signed out...", ShadowToast.getTextOfLatestToast());
        assertNull(GoogleSignIn.getLastSignedInAccount(app));
        assertFalse(BallzActivity.autoSignInEnabled);
        assertEquals(Color.GRAY, app.menuScreen.leaderboardsButton.ringColor);
        assertEquals(Color.GRAY, app.menuScreen.achievementsButton.ringColor);
    }

    // taps the button signed out, then signs in through the menu and taps it again
    private ShadowActivity.IntentForResult tapSignedOutThenIn(Supplier<CircularIconButton> button, String toast) {
        startPastLoading();
        tap(button.get().bounds);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        // Signed out, the tap only shows the toast and starts nothing.
        assertNull(shadowOf(app).getNextStartedActivity());

        tap(app.menuScreen.signInButton.bounds);
        // Discards the sign-in intent so that the next read returns the button's own.
        shadowOf(app).getNextStartedActivityForResult();
        signIn();
        tap(button.get().bounds);
        return shadowOf(app).getNextStartedActivityForResult();
    }

    @Test
    public void leaderboardsButtonNeedsSignIn() {
        ShadowActivity.IntentForResult shown = tapSignedOutThenIn(() -> app.menuScreen.leaderboardsButton,
                "You must sign in with Google Play Games to view leaderboards");
        assertEquals(101, shown.requestCode);
        assertEquals(LEADERBOARD, shown.intent.getStringExtra(LeaderboardsClient.EXTRA_LEADERBOARD_ID));
    }

    @Test
    public void achievementsButtonNeedsSignIn() {
        ShadowActivity.IntentForResult shown = tapSignedOutThenIn(() -> app.menuScreen.achievementsButton,
                "You must sign in with Google Play Games to view your achievements");
        assertEquals(102, shown.requestCode);
        assertEquals(AchievementsClient.ACTION_SHOW_ACHIEVEMENTS, shown.intent.getAction());
    }

    @Test
    public void gameOverWhenSignedInReportsToPlayGames() throws InterruptedException {
        signIn();
        playToGameOver();
        // A level-5 game ending at 6 reports score 6 to the log and the leaderboard, steps 9
        // achievements with the 100-games one at 1, and counts 6 levels and 1 square smashed.
        assertTrue(logged("game_over", "final_score=6"));
        assertEquals(6L, (long) LeaderboardsClient.SCORES.get(LEADERBOARD));
        assertEquals(9, AchievementsClient.STEPS.size());
        assertEquals(1, (int) AchievementsClient.STEPS.get("achievement_play_100_games"));
        assertEquals(6L, (long) EventsClient.COUNTS.get("event_number_of_levels_played"));
        assertEquals(1L, (long) EventsClient.COUNTS.get("event_number_of_squares_smashed"));
    }

    @Test
    public void startSyncsAHigherCloudScoreIntoTheGame() {
        LeaderboardsClient.SCORES.put(LEADERBOARD, 40L);
        signIn();
        startPastLoading();
        // Cloud 40 beats the local 0, so the sync during screen building and the posted
        // loadHighScore put 40 in both the store and the score bar.
        assertEquals(40, app.controller.scoreStore.getHighScore());
        assertEquals(40, app.controller.scoreBar.highScore);
        assertTrue(logged("score_update_cloud_higher"));
    }

    @Test
    public void startSubmitsAHigherLocalBest() {
        // A local best of 50 beats the cloud's 10, so starting signed in submits 50.
        new HighScoreStore(RuntimeEnvironment.getApplication(), " me.example.myballz.KEY_SHARED_PREFS").saveHighScore(50, null);
        LeaderboardsClient.SCORES.put(LEADERBOARD, 10L);
        signIn();
        startPastLoading();
        assertEquals(50L, (long) LeaderboardsClient.SCORES.get(LEADERBOARD));
        assertEquals(50, app.controller.scoreBar.highScore);
    }
}
