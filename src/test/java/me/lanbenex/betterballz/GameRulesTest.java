/*
 * Tests single rules with the classes built directly rather than through the activity, with
 * Robolectric supplying the Context: cell hit codes, RowTracker placement, fixed bonus
 * multipliers, palette tier edges and high-score persistence.
 */
package me.lanbenex.betterballz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules the game rests on, through the project's own classes.
 */
@RunWith(RobolectricTestRunner.class)
public class GameRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * A 100-pixel cell that is visible only when it has an occupant; a null occupant gives an
     * empty, hidden cell.
     */
    private Cell cellWith(GameObject occupant) {
        Cell cell = new Cell(new RectF(0, 0, 100, 100));
        cell.setOccupant(occupant);
        cell.setVisible(occupant != null);
        return cell;
    }

    @Test
    public void cellHitReportsBrickHitBrickDestroyedAndPowerupTaken() {
        // Set first, so the expected colours below come from a known palette.
        BallzController.colorPalette = new ColorPalette();
        Cell brick = cellWith(new HitBrick(context, new RectF(10, 10, 90, 90), 7));
        // Hit codes: 1 for a brick that survives (7 hits become 6, whose colour is tierColor(6)),
        // 2 for the last hit, which hides the cell, 3 for a powerup taken and 0 for an empty cell.
        assertEquals(1, brick.hit());
        assertTrue(brick.isVisible());
        assertEquals(6, ((HitBrick) brick.getOccupant()).getHitsLeft());
        assertEquals(BallzController.colorPalette.colorTier2, ((HitBrick) brick.getOccupant()).getColor());

        Cell lastHit = cellWith(new HitBrick(context, new RectF(10, 10, 90, 90), 1));
        assertEquals(2, lastHit.hit());
        assertFalse(lastHit.isVisible());

        Cell powerup = cellWith(new PowerupExtraBall(context, new RectF(10, 10, 90, 90), 1));
        assertEquals(3, powerup.hit());
        assertFalse(powerup.isVisible());

        assertEquals(0, cellWith(null).hit());
    }

    @Test
    public void rowTrackerBlocksAThirdRowOfThreesAndFours() {
        RowTracker tracker = new RowTracker(9);
        assertTrue(tracker.canPlace(3));
        tracker.push(3);
        tracker.push(4);
        // With 3 and 4 the latest two rows pushed, a third 3 or 4 is refused while 5 is not; after
        // 2 and 4 are pushed, 3 is allowed again.
        assertFalse(tracker.canPlace(3));
        assertFalse(tracker.canPlace(4));
        assertTrue(tracker.canPlace(5));
        tracker.push(2);
        tracker.push(4);
        assertTrue(tracker.canPlace(3));
    }

    @Test
    public void bonusMultiplierFixesTheFirstTwoLevels() {
        assertEquals(1, BonusMultiplier.rollMultiplier(1));
        assertEquals(2, BonusMultiplier.rollMultiplier(2));
    }

    @Test
    public void colorPaletteTierBounds() {
        ColorPalette palette = new ColorPalette();
        // Each pair checks both sides of a tier edge: 5 and 6, 100 and 101, 450 and 451.
        assertEquals(palette.colorTier1, palette.tierColor(0));
        assertEquals(palette.colorTier1, palette.tierColor(5));
        assertEquals(palette.colorTier2, palette.tierColor(6));
        assertEquals(palette.colorTier20, palette.tierColor(100));
        assertEquals(palette.colorTier21, palette.tierColor(101));
        assertEquals(palette.colorTier30, palette.tierColor(450));
        assertEquals(palette.colorTier31, palette.tierColor(451));
    }

    @Test
    public void highScoreStoreKeepsOnlyAHigherScore() {
        HighScoreStore store = new HighScoreStore(context, "scores");
        assertEquals(0, store.getHighScore());
        store.saveHighScore(5, null);
        store.saveHighScore(3, null);
        assertEquals(5, store.getHighScore());
        store.saveHighScore(7, null);
        // A fresh store on the same name reads 7, so the value outlives the instance; saving 3
        // after 5 left 5.
        assertEquals(7, new HighScoreStore(context, "scores").getHighScore());
    }
}
