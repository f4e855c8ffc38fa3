/*
 * Tests for walking, gravity, jumps, flying, the hotbar keys and the debug overlay. Each test
 * builds a flat world through Host and drives it with held keys or single presses. The test names
 * mark Host.flat(0) as survival and Host.flat(1) as creative. Waits poll for positions, and short
 * pauses then check that nothing drifts afterwards.
 */
package ixteren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Walking, gravity, jumping, flying, the hotbar keys and the debug overlay. */
public class MoveTest {

    @Test
    public void walkingStopsAtWallsAndTheCameraFollows() {
        WorldCanvas world = Host.flat(0);
        int col = world.player.pixelX / 16;
        // Builds two-tile-high walls, covering the feet row and the row above it, three columns
        // either side of the player.
        for (int y = Host.feet() - 1; y <= Host.feet(); y++) {
            Host.block(col - 3, y, 1);
            Host.block(col + 3, y, 1);
        }
        Host.hold(Canvas.LEFT);
        // The left stop lies 4 px right of the wall's right edge, at (col - 2) * 16. With col = 10
        // it is pixelX 132.
        Host.waitUntil(() -> world.player.pixelX == (col - 2) * 16 + 4);
        Host.pause(200);
        // a step into the wall is undone within the same tick
        assertTrue(Math.abs(world.player.pixelX - ((col - 2) * 16 + 4)) <= 1);
        Host.release(Canvas.LEFT);
        assertFalse(world.isWalking);
        // The camera sits 120 px left of the player's pixelX once walking stops.
        assertEquals((col - 2) * 16 + 4 - 120, world.cameraX);

        Host.hold(Canvas.RIGHT);
        // The right stop lies 4 px left of the wall's left edge, at (col + 3) * 16. With col = 10
        // it is pixelX 156.
        Host.waitUntil(() -> world.player.pixelX == (col + 3) * 16 - 4);
        Host.pause(200);
        assertTrue(Math.abs(world.player.pixelX - ((col + 3) * 16 - 4)) <= 1);
        Host.release(Canvas.RIGHT);
        // The facing value left by walking right.
        assertEquals(3, world.player.direction);
    }

    @Test
    public void gravityLandsAndUpJumpsInSurvival() {
        WorldCanvas world = Host.flat(0);
        // The resting pixelY is 32 px above the ground tile's top, and the player is then dropped
        // from 40 px higher.
        int rest = Host.ground() - 32;
        world.player.pixelY = rest - 40;
        Host.waitUntil(() -> world.player.pixelY == rest);
        Host.pause(100);
        // A single UP must lift the player more than 16 px before gravity brings it back to rest.
        Host.action(Canvas.UP);
        Host.waitUntil(() -> world.player.pixelY < rest - 16);
        Host.waitUntil(() -> world.player.pixelY == rest);
    }

    @Test
    public void creativeFliesWhileUpOrDownIsHeld() {
        WorldCanvas world = Host.flat(1);
        int rest = world.player.pixelY;
        Host.hold(Canvas.UP);
        Host.waitUntil(() -> world.player.pixelY <= rest - 30);
        Host.release(Canvas.UP);
        int top = world.player.pixelY;
        // After UP is released, creative mode must hover at the reached height, not fall.
        Host.pause(200);
        assertEquals(top, world.player.pixelY);
        Host.hold(Canvas.DOWN);
        // Holding DOWN descends only to the resting height; it must not pass through the floor.
        Host.waitUntil(() -> world.player.pixelY == Host.ground() - 32);
        Host.pause(100);
        Host.release(Canvas.DOWN);
        assertFalse(world.isLoading);
        Host.pause(100);
        assertEquals(Host.ground() - 32, world.player.pixelY);
    }

    @Test
    public void starAndHashStepTheHotbarAndWrap() {
        WorldCanvas world = Host.flat(0);
        // From slot 0, '*' wraps back to 8 and '#' wraps from 8 to 0, so the hotbar has nine
        // slots.
        Host.key('*');
        assertEquals(8, world.hotbarIndex);
        Host.key('#');
        assertEquals(0, world.hotbarIndex);
        Host.key('#');
        assertEquals(1, world.hotbarIndex);
        Host.key('*');
        assertEquals(0, world.hotbarIndex);
    }

    @Test
    public void sevenCyclesTheDebugOverlay() {
        WorldCanvas world = Host.flat(0);
        // The 7 key cycles 0, 1, 2 and back to 0, so pressing until 0 gives a known start; this
        // loop relies on that cycle.
        while (world.scrollOffset != 0) {
            Host.key(Canvas.KEY_NUM7);
        }
        Host.key(Canvas.KEY_NUM7);
        assertEquals(1, world.scrollOffset);
        Host.key(Canvas.KEY_NUM7);
        assertEquals(2, world.scrollOffset);
        Host.key(Canvas.KEY_NUM7);
        assertEquals(0, world.scrollOffset);
        assertTrue(!world.inMenu);
    }
}
