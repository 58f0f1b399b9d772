/*
 * Drives BallzActivity through AppDriver's start, frames, tap, drag and screenshot helpers, then
 * checks the current screen index, the logged analytics events, toasts, started intents and the
 * colors of sampled pixels. The screen numbers pair with the logged names: 3 with loading, 0 with
 * menu, 1 with game and 4 with help. The last test builds a ScrollableTextView on its own and
 * checks its scrolling and drawing arithmetic without the activity.
 */
package me.lanbenex.betterballz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The start, the menu and the help screen, driven through BallzActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends AppDriver {

    /**
     * Samples only every second column and row, so the count is about a quarter of the matching
     * pixels; a 1080 x 1920 bitmap gives 540 * 960 = 518400 samples, and the thresholds below are
     * set against this sampled count.
     */
    private static int countPixels(Bitmap bitmap, int color) {
        int count = 0;
        for (int x = 0; x < bitmap.getWidth(); x += 2) {
            for (int y = 0; y < bitmap.getHeight(); y += 2) {
                if (bitmap.getPixel(x, y) == color) {
                    count++;
                }
            }
        }
        return count;
    }

    @Test
    public void startShowsTheLoadingScreenUntilTheGameIsActive() {
        start();
        assertEquals(3, app.screen);
        assertFalse(BallzActivity.gameActive);
        // Still before the first frame, so the loading screen is what was drawn.
        assertTrue(countPixels(screenshot(), Color.MAGENTA) > 100);
        assertTrue(logged("screen_view_loading"));

        // A single frame is enough to switch the game to active and the screen from loading to the
        // menu.
        frames(1);
        assertTrue(BallzActivity.gameActive);
        assertEquals(0, app.screen);
        assertTrue(logged("screen_view_menu"));
    }

    @Test
    public void menuDrawsTitleButtonsAndIcons() {
        startPastLoading();
        Bitmap screen = screenshot();
        RectF play = app.menuScreen.playButton.bounds;
        // The sample point is two pixels inside the button's top-left corner, so it lands in the
        // fill rather than on the edge.
        assertEquals(Color.parseColor("#c10097"), screen.getPixel((int) play.left + 2, (int) play.top + 2));
        assertTrue(countPixels(screen, Color.WHITE) > 200);
        assertEquals(Color.parseColor("#FFEB3B"), iconPixel(screen, app.menuScreen.musicButton.bounds));
        assertEquals(Color.parseColor("#9E9E9E"), iconPixel(screen, app.menuScreen.leaderboardsButton.bounds));
        assertEquals(Color.parseColor("#FF9800"), iconPixel(screen, app.menuScreen.extraButton.bounds));
        assertEquals(Color.WHITE, iconPixel(screen, app.menuScreen.helpButton.bounds));
    }

    @Test
    public void playOpensTheGame() {
        startPastLoading();
        tap(app.menuScreen.playButton.bounds);
        assertEquals(1, app.screen);
        assertTrue(logged("screen_view_game"));
        assertEquals(1, app.controller.getLevel());
    }

    @Test
    public void rateOpensTheStorePage() {
        startPastLoading();
        tap(app.menuScreen.rateButton.bounds);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=me.lanbenex.betterballz", intent.getDataString());
        // Exactly one activity is started per tap; a second read finds none.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(logged("action_rating_click"));
        // Opening the store leaves the menu as the current screen.
        assertEquals(0, app.screen);
    }

    @Test
    public void soundButtonTogglesTheSetting() {
        startPastLoading();
        RectF sound = app.menuScreen.musicButton.bounds;
        tap(sound);
        assertEquals("Sound off", ShadowToast.getTextOfLatestToast());
        assertFalse(SoundHelper.isSoundEnabled(app));
        // The ring color follows the stored setting, and the second tap below restores both.
        assertEquals(Color.GRAY, app.menuScreen.musicButton.ringColor);

        tap(sound);
        assertEquals("Sound on", ShadowToast.getTextOfLatestToast());
        assertTrue(SoundHelper.isSoundEnabled(app));
        assertEquals(Color.CYAN, app.menuScreen.musicButton.ringColor);
    }

    @Test
    public void helpScreenScrollsItsAboutTextAndGoesBack() {
        startPastLoading();
        tap(app.menuScreen.helpButton.bounds);
        assertEquals(4, app.screen);
        assertTrue(logged("screen_view_help"));
        Bitmap before = screenshot();

        // An upward drag from 80% to 40% of the height scrolls the text, so the next screenshot
        // must differ.
        drag(app.width / 2, app.height * 0.8f, app.width / 2, app.height * 0.4f);
        assertFalse(before.sameAs(screenshot()));

        RectF back = app.helpScreen.backButton.bounds;
        tap(back);
        assertEquals(0, app.screen);
    }

    @Test
    public void scrollableTextKeepsToBoundsAwayFromTheScreensCorner() {
        RectF bounds = new RectF(540, 400, 1040, 900);
        String tall = "line\n".repeat(40);
        // one block taller than the view, then a short block before a tall one: scrolled to the
        // end, the last block and the thumb end at the view's bottom
        for (String[] texts : new String[][] {{tall}, {"About", tall}}) {
            ScrollableTextView view = new ScrollableTextView(RuntimeEnvironment.getApplication(), new RectF(bounds));
            for (String text : texts) {
                view.addText(text);
            }
            // The drag runs from y 850 to y -5000, 5850 pixels up and far past the content's
            // height, so the scroll has to clamp at the end.
            view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 800, 850, 0));
            view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 800, -5000, 0));
            int last = view.layoutCount - 1;
            // The last block's top plus its height plus the scroll offset must land on the bottom
            // edge of 900, within 1 pixel.
            assertEquals(bounds.bottom, view.layoutTops.get(last) + view.layouts.get(last).getHeight() + view.scrollOffset, 1f);
            assertEquals(bounds.bottom, view.scrollbarBounds.bottom, 1f);
        }

        // text that fits is drawn inside the bounds, with no scrollbar
        ScrollableTextView view = new ScrollableTextView(RuntimeEnvironment.getApplication(), new RectF(bounds));
        view.addText("About");
        Bitmap bitmap = Bitmap.createBitmap(1080, 1000, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The pixels are row-major with a stride of 1080, so index i is x = i % 1080 and y = i /
        // 1080; i = 1080 * 400 + 540 is (540, 400), the top-left of the bounds.
        int[] pixels = new int[1080 * 1000];
        bitmap.getPixels(pixels, 0, 1080, 0, 0, 1080, 1000);
        int inside = 0;
        for (int i = 0; i < pixels.length; i++) {
            if (pixels[i] != 0) {
                assertTrue(bounds.contains(i % 1080, i / 1080));
                inside++;
            }
        }
        assertTrue(inside > 0);
        // The point (1038, 402), just inside the top-right corner, must stay fully transparent.
        assertEquals(0, bitmap.getPixel((int) bounds.right - 2, (int) bounds.top + 2));
    }
}
