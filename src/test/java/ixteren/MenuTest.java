/*
 * Tests that drive the game through Host key and menu helpers and then read WorldCanvas fields
 * directly. They cover the terrain built for world types 0 and 1, the 9 key opening the menu and
 * FIRE resuming, how the main-menu selection is bounded, the about page, and the settings toggles.
 * The toggle test flips Physics, Weather and Clouds off, then on again. While they are off it
 * checks that placed blocks, background tiles, clouds and rain stay still, and once they are on it
 * waits for each to change.
 */
package ixteren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class MenuTest {

    /** The first row of the back layer that holds a surface block (2, 7 or 15). */
    static int surface(WorldCanvas world, int x) {
        // Scanning from row 0 downward returns the highest matching row, which is the smallest y.
        for (int y = 0; y < world.mapHeight; y++) {
            int id = world.backgroundMap[y][x];
            if (id == 2 || id == 7 || id == 15) {
                return y;
            }
        }
        // A column with no surface block fails the test instead of returning a sentinel row.
        throw new AssertionError("no surface in column " + x);
    }

    @Test
    public void startDashBuildsGeneratedTerrain() {
        // The generated layout, as opposed to the fixed rows that Host.newWorld(0, 1) produces in
        // the next test.
        WorldCanvas world = Host.newWorld(0, 0);
        assertFalse(world.inMenu);
        // Every column must have block 6 in its bottom row, on both layers.
        int bottom = world.mapHeight - 1;
        boolean cave = false;
        for (int x = 0; x < world.mapWidth; x++) {
            assertEquals(6, world.foregroundMap[bottom][x]);
            assertEquals(6, world.backgroundMap[bottom][x]);
            int top = surface(world, x);
            // Starting six rows below the surface and stopping above the bottom row, the back
            // layer must be solid 1. Any foreground 0 in that band counts as a cave, and at least
            // one is needed across the whole map.
            for (int y = top + 6; y < bottom; y++) {
                assertEquals("stone at " + x + "," + y, 1, world.backgroundMap[y][x]);
                cave |= world.foregroundMap[y][x] == 0;
            }
        }
        assertTrue("a cave", cave);
        // Tiles are 16 px wide, so dividing pixelX by 16 gives the player's column.
        int column = world.player.pixelX / 16;
        int ground = 0;
        // Walks down from row 0 to the first solid foreground tile; the loop relies on one
        // existing in that column.
        while (!world.isSolid(world.foregroundMap[ground][column])) {
            ground++;
        }
        // The player's lower edge, 32 px below pixelY, must not sink into the ground tile. For
        // example, ground at row 20 starts at 320 px, so pixelY must be at most 288.
        assertTrue(world.player.pixelY + 32 <= ground * 16);
    }

    @Test
    public void startDashWithType1BuildsTheFlatWorld() {
        WorldCanvas world = Host.newWorld(0, 1);
        int h = world.mapHeight;
        // The block ids of the bottom five rows, listed top to bottom; every row above them is 0.
        int[] rows = {2, 3, 3, 3, 6};
        for (int x = 0; x < world.mapWidth; x++) {
            for (int y = 0; y < h; y++) {
                // With h = 30, row 25 maps to rows[0] = 2, row 29 maps to rows[4] = 6, and rows 0
                // to 24 expect 0.
                int expected = y < h - 5 ? 0 : rows[y - (h - 5)];
                assertEquals(expected, world.foregroundMap[y][x]);
                assertEquals(expected, world.backgroundMap[y][x]);
            }
        }
        assertFalse(world.inMenu);
    }

    @Test
    public void continueGameReturnsToTheWorldAfterNine() {
        WorldCanvas world = Host.newWorld(0, 1);
        Host.key(Canvas.KEY_NUM9);
        assertTrue(world.inMenu);
        // The 9 key opens the menu with item 2 already selected, so a single FIRE resumes the
        // world.
        assertEquals(2, world.commandHandler.selectedItem);
        Host.action(Canvas.FIRE);
        assertFalse(world.inMenu);
    }

    @Test
    public void mainMenuItemsStayWithinSevenAndParticlesGrowOnOtherPages() {
        WorldCanvas world = Host.world();
        Host.toMenu();
        // Ten presses each way go well past the ends, so the selection must clamp at 7 and at 1
        // rather than wrap.
        Host.actions(Canvas.DOWN, 10);
        assertEquals(7, world.commandHandler.selectedItem);
        Host.actions(Canvas.UP, 10);
        assertEquals(1, world.commandHandler.selectedItem);
        Host.menu(6);
        // Waits until at least one particle exists and the first has a positive right edge, then
        // checks that no more than three are alive.
        Host.waitUntil(() -> !world.commandHandler.particles.isEmpty()
                && ((Rect) world.commandHandler.particles.elementAt(0)).right > 0);
        assertTrue(world.commandHandler.particles.size() <= 3);
        // Returns from page 6 to the main menu.
        Host.action(Canvas.FIRE);
    }

    @Test
    public void aboutPageAndFireBack() {
        WorldCanvas world = Host.world();
        Host.menu(6);
        assertEquals(1, world.commandHandler.screen);
        Host.action(Canvas.FIRE);
        assertEquals(0, world.commandHandler.screen);
    }

    /** Settings rows 3, 4 and 5: Physics, Weather and Clouds, then back into the world. */
    private static void toggleSettings(WorldCanvas world) {
        // The selection starts on row 1, so two DOWNs reach row 3. Each FIRE flips one setting,
        // and menu(2) resumes the world, so calling this twice restores every flag.
        Host.menu(5);
        Host.actions(Canvas.DOWN, 2);
        Host.action(Canvas.FIRE);
        Host.action(Canvas.DOWN);
        Host.action(Canvas.FIRE);
        Host.action(Canvas.DOWN);
        Host.action(Canvas.FIRE);
        Host.menu(2);
        assertFalse(world.inMenu);
    }

    @Test
    public void settingsTogglePhysicsWeatherAndClouds() {
        WorldCanvas world = Host.flat(1);
        // A chunk spans 256 px, which is 16 columns of 16 px, the same unit as x / 16 below. The
        // test waits until the player's chunk has counted activity, so the world has run before
        // the settings change.
        Host.waitUntil(() -> world.chunkCounters[world.player.pixelX / 256] > 0);
        toggleSettings(world);
        assertFalse(world.physicsEnabled);
        assertFalse(world.weatherEnabled);
        assertFalse(world.showClouds);
        int x = world.player.pixelX / 16 + 3;
        int y = Host.feet();
        // Block 7 is placed four rows above the player's feet, three columns to the right, and its
        // chunk's flag B is set to 2 with the back tile under it cleared. With physics and weather
        // on, these are what should move.
        Host.block(x, y - 4, 7);
        world.chunkFlagsB[x / 16] = 2;
        world.backgroundMap[y][x] = 0;
        // The cloud position and rain bound are snapshots that must still match after 1.5 s with
        // every setting off.
        int cloud = world.barX;
        int rain = world.topBound;
        Host.pause(1500);
        assertEquals(7, world.foregroundMap[y - 4][x]);
        assertEquals(0, world.backgroundMap[y][x]);
        assertEquals(cloud, world.barX);
        assertEquals(rain, world.topBound);

        toggleSettings(world);
        assertTrue(world.physicsEnabled && world.weatherEnabled && world.showClouds);
        // With the settings back on, block 7 must reach the feet row, the cleared back tile must
        // become 47, and the cloud and rain fields must move.
        Host.waitUntil(() -> world.foregroundMap[y][x] == 7);
        Host.waitUntil(() -> world.backgroundMap[y][x] == 47);
        Host.waitUntil(() -> world.barX != cloud);
        Host.waitUntil(() -> world.topBound != rain);
    }
}
