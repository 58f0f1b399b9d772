/*
 * Tests play through AppDriver the way a user plays: they write a saved game into preferences, tap
 * PLAY, drag to launch and run frames until a condition holds. They then check the controller's
 * fields, screenshot pixels, analytics logs, toasts and started intents. Timed behaviour is
 * reached with Thread.sleep for real time before the next frame. roundOver waits for the next aim,
 * grid prints the board and text reads a button's label by reflection.
 */
package me.lanbenex.betterballz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/**
 * The game, driven through BallzActivity with touches.
 */
@RunWith(RobolectricTestRunner.class)
public class GameTest extends AppDriver {

    private boolean roundOver() throws InterruptedException {
        // A round is over when the aiming flag returns or the app has left the game screen, with
        // 20 s of real time allowed.
        return framesUntil(() -> app.controller.stateFlags[7] || app.screen != 1, 20000);
    }

    private String grid() {
        StringBuilder grid = new StringBuilder();
        for (Cell[] row : app.controller.cells) {
            for (Cell cell : row) {
                GameObject occupant = cell.getOccupant();
                // One token per cell, row by row: "." for hidden, hits left for a brick, "o" for
                // any other occupant; comparing two strings compares whole boards.
                grid.append(!cell.isVisible() ? "." : occupant instanceof HitBrick ? ((HitBrick) occupant).getHitsLeft() : "o").append(' ');
            }
        }
        return grid.toString();
    }

    private static String text(Object screen, String buttonName) throws Exception {
        Field field = screen.getClass().getDeclaredField(buttonName);
        field.setAccessible(true);
        return ((CenteredButton) field.get(screen)).text;
    }

    @Test
    public void launchedBallsTakeAPowerupBurstABrickAndHitAnother() throws InterruptedException {
        // Level 3 with 2 balls; column 3 holds a powerup in row 7, a 1-hit brick in row 5 and a
        // 6-hit brick in row 2, in the order a ball going straight up meets them.
        saveGameInPrefs(3, 2, new int[] {7, 3, 0}, new int[] {5, 3, 1}, new int[] {2, 3, 6});
        BallzController game = play();
        Cell powerup = game.cells[7][3], weakBrick = game.cells[5][3], strongBrick = game.cells[2][3];

        launchStraightUp();
        assertTrue(game.stateFlags[8]);
        Ball first = game.balls.get(0);
        assertTrue(first.isMoving());
        assertEquals(0, first.getVx(), 0);
        assertTrue(first.getVy() < 0);

        assertTrue(framesUntil(() -> !powerup.isVisible(), 5000));
        // Taking the powerup leaves one circle effect; bursting the brick leaves four small
        // squares and sends the ball down again.
        assertEquals(1, game.circleEffects.size());
        assertTrue(framesUntil(() -> !weakBrick.isVisible(), 5000));
        assertEquals(4, game.smallSquares.size());
        assertTrue(first.getVy() > 0);

        HitBrick brick = (HitBrick) strongBrick.getOccupant();
        assertTrue(framesUntil(() -> brick.getHitsLeft() == 5, 5000));
        // 6 hits become 5, which falls in the first colour tier.
        assertEquals(BallzController.colorPalette.colorTier1, brick.getColor());

        assertTrue(roundOver());
        // 2 balls plus the 1 from the powerup.
        assertEquals(3, game.balls.size());
    }

    @Test
    public void roundEndBringsANewRowAndTheNextLevel() throws InterruptedException {
        BallzController game = play();
        drag(app.width / 2, app.height / 2, app.width / 2 - game.cellSide, app.height / 2 + game.cellSide * 2);
        assertTrue(game.stateFlags[8]);
        assertTrue(roundOver());

        // One round from a new game moves level and score to 2. The new row lands in row 1 with
        // one powerup and two 2-hit bricks, row 0 stays empty, and each occupant has finished
        // moving onto its cell's inner rect.
        assertEquals(2, game.getLevel());
        assertEquals(2, game.scoreBar.currentScore);
        int powerups = 0, twoHitBricks = 0;
        for (int column = 0; column < 7; column++) {
            assertFalse(game.cells[0][column].isVisible());
            Cell cell = game.cells[1][column];
            if (cell.isVisible()) {
                assertEquals(cell.getInnerRect().top, cell.getOccupant().bounds.top, 0.01);
                powerups += cell.getOccupant() instanceof PowerupExtraBall ? 1 : 0;
                twoHitBricks += cell.getOccupant() instanceof HitBrick && ((HitBrick) cell.getOccupant()).getHitsLeft() == 2 ? 1 : 0;
            }
        }
        assertEquals(1, powerups);
        assertEquals(2, twoHitBricks);
        // The next launch starts where the first ball came to rest.
        assertEquals((int) game.balls.get(0).getX(), game.ballLaunchPoint.x);
    }

    @Test
    public void fastForwardShowsAfterEightSecondsAndDoublesTheSpeed() throws InterruptedException {
        BallzController game = play();
        launchStraightUp();
        frames(2);
        RectF button = game.fastForwardButton.bounds;
        assertNotEquals(Color.WHITE, iconPixel(screenshot(), button));

        // Real time just past the 8 s mark; before it, the fast-forward icon is not drawn white.
        Thread.sleep(8100);
        frames(1);
        assertEquals(BallzController.BallSpeed.showButton, game.ballSpeedState);
        assertEquals(Color.WHITE, iconPixel(screenshot(), button));

        float speed = game.balls.get(0).getVy();
        tap(button);
        assertEquals(BallzController.BallSpeed.fast, game.ballSpeedState);
        // Tapping doubles the ball's current vertical speed.
        assertEquals(speed * 2, game.balls.get(0).getVy(), 0.01);
    }

    @Test
    public void sidewaysBallsArePushedDownAfterFiveSeconds() throws InterruptedException {
        BallzController game = play();
        launchStraightUp();
        frames(2);
        Ball ball = game.balls.get(0);
        // A purely sideways ball keeps vy at 0 until 5 s of real time pass, then gets pushed
        // downward.
        ball.setVelocity(game.ballSpeed, 0);
        frames(1);
        assertEquals(0, ball.getVy(), 0);

        Thread.sleep(5100);
        frames(1);
        assertTrue(ball.getVy() > 0);
    }

    @Test
    public void helpOverlayShowsUntilTheFirstLaunch() {
        BallzController game = play();
        assertTrue(game.showHelp);
        float before = game.selector.y;
        frames(3);
        assertNotEquals(before, game.selector.y, 0.01);
        // A point 64 pixels right of and below the selector's position, white while the overlay
        // shows.
        int x = (int) (game.selector.x + 64), y = (int) (game.selector.y + 64);
        assertEquals(Color.WHITE, screenshot().getPixel(x, y));

        launchStraightUp();
        assertFalse(game.showHelp);
        float stopped = game.selector.y;
        frames(3);
        assertEquals(stopped, game.selector.y, 0);
    }

    @Test
    public void gameOverSavesTheHighScoreAndShowsTheGameOverScreen() throws Exception {
        playToGameOver();
        assertTrue(logged("screen_view_game_over"));
        // The level-5 game ends with 6 as the new best, while the best line still shows 0.
        assertEquals(6, app.controller.scoreStore.getHighScore());
        assertEquals("New High Score!", text(app.gameOverScreen, "gameOverText"));
        assertEquals("6", text(app.gameOverScreen, "scoreText"));
        assertEquals("BEST\n0", text(app.gameOverScreen, "bestScoreText"));
    }

    @Test
    public void shareSendsTheScoreThroughTheChooser() throws InterruptedException {
        playToGameOver();
        // The height fraction where the share button sits on the game-over screen.
        tap(app.width / 2, app.height * 0.5875f);
        assertEquals("Sharing Here!", ShadowToast.getTextOfLatestToast());
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(app.getString(R.string.share_content_share_beat_high_score, "6"), share.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(logged("share_high_score"));
    }

    @Test
    public void mainMenuThenPlayStartsAtLevelOne() throws InterruptedException {
        playToGameOver();
        // The main-menu button's height fraction; PLAY then starts at level 1 because show(2)
        // already called startNewGame.
        tap(app.width / 2, app.height * 0.7125f);
        assertEquals(0, app.screen);
        tap(app.menuScreen.playButton.bounds);
        assertEquals(1, app.screen);
        assertEquals(1, app.controller.getLevel());
    }

    @Test
    public void leavingSavesTheGameAndTheNextStartResumesIt() throws InterruptedException {
        BallzController game = play();
        launchStraightUp();
        assertTrue(roundOver());
        String grid = grid();
        int balls = game.balls.size();
        // Pausing runs onPause, which saves the game; after one round the JSON carries level 2.
        activityController.pause();
        assertTrue(app.getSharedPreferences(" example.dev.myballz.KEY_SHARED_PREFS", Context.MODE_PRIVATE)
                .getString("example.dev.myballz.KEY_SHARED_PREFS_SAVED_GAME_JSON", "").contains("\"level\":2"));

        // A second activity loads that save, so the level, board, ball count and launch point all
        // match.
        BallzController resumed = play();
        assertEquals(2, resumed.getLevel());
        assertEquals(grid, grid());
        assertEquals(balls, resumed.balls.size());
        assertEquals(game.ballLaunchPoint, resumed.ballLaunchPoint);
    }
}
