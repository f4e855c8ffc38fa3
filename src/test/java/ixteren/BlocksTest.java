/*
 * Drives the running game through Host's keys and direct map writes to check mining, placing, and
 * blocks that fall and flow. Each test starts a fresh flat world with Host.flat, puts blocks in
 * with Host.block or a bare array write, and then polls the world with Host.waitUntil, because the
 * game's own tasks change the maps between the test's steps. swim reads the collision layer that
 * swimming uses by reflection. nextRun treats a change of world.isRunning as the end of one run of
 * the falling-block task, so a test can line its assertions up with single runs.
 */
package ixteren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.game.TiledLayer;

import org.junit.Test;

/** Mining, placing, and the blocks that fall and flow. */
public class BlocksTest {

    /** The layer a swimming mob tests: 1 where a falling block (water, lava) stands. */
    static int swim(WorldCanvas world, int x, int y) {
        // getDeclaredField plus setAccessible reaches the field whatever its access modifier, so
        // the test needs no getter on WorldCanvas.
        try {
            Field field = WorldCanvas.class.getDeclaredField("itemCollisionLayer");
            field.setAccessible(true);
            // TiledLayer.getCell gives the tile index at column x, row y, and 0 for an empty cell,
            // so 1 here means the cell is marked for swimming.
            return ((TiledLayer) field.get(world)).getCell(x, y);
        } catch (ReflectiveOperationException e) {
            // A renamed or missing field turns into a test failure rather than a checked exception
            // that every caller would have to declare.
            throw new AssertionError(e);
        }
    }

    /** Waits for the end of the next run of FallingBlockTask. */
    static void nextRun(WorldCanvas world) {
        // The value is read before waiting, so the wait ends at the first change after this call.
        // If the task is mid-run, that is the end of the current run, not a full fresh one.
        boolean running = world.isRunning;
        Host.waitUntil(() -> world.isRunning != running);
    }

    @Test
    public void waterSpreadsRightAndTheNewCellSwims() {
        // Creative flat world, with water (8) two columns right of the player on the row above the
        // grass.
        WorldCanvas world = Host.flat(1);
        int y = world.mapHeight - 6;
        int x = world.player.pixelX / 16 + 2;
        world.foregroundMap[y][x] = 8;
        world.updateCell(x, y);
        // The spread into x + 1 and the swim marking are awaited separately, because the map cell
        // can change before the collision layer does.
        Host.waitUntil(() -> world.foregroundMap[y][x + 1] == 8);
        Host.waitUntil(() -> swim(world, x + 1, y) == 1);
    }

    @Test
    public void waterSpreadingIntoTheLastColumnThrowsNothing() {
        WorldCanvas world = Host.flat(1);
        int y = world.mapHeight - 6;
        int last = world.mapWidth - 1;
        // Puts the player four columns from the map's right edge, so the world near the last
        // column is the one the game works on.
        world.player.pixelX = (last - 4) * 16;
        // A bare write with no updateCell; the flowing task still has to pick the water up and
        // spread it right into the last column.
        world.foregroundMap[y][last - 1] = 8;
        Host.waitUntil(() -> world.foregroundMap[y][last] == 8);
        Host.waitUntil(() -> swim(world, last, y) == 1);
        // nextRun only returns when isRunning changes again. This makes the task complete another
        // run after writing the edge column, and the water must still be there afterwards.
        nextRun(world);
        assertEquals(8, world.foregroundMap[y][last]);
    }

    @Test
    public void fireHeldBreaksTheBlockInStagesAndWalkingPicksItUp() {
        WorldCanvas world = Host.flat(0);
        // The block goes one column left of the player's tile, on the feet row. That is the side
        // the player faces after Host.flat, the same side the sheep in LifeTest uses.
        int x = world.player.pixelX / 16 - 1;
        int y = Host.feet();
        Host.block(x, y, 3);
        Host.hold(Canvas.FIRE);
        // The block must still stand while breakStage has reached 2, which shows that it breaks in
        // stages and not at once.
        Host.waitUntil(() -> world.breakStage >= 2 && world.foregroundMap[y][x] == 3);
        Host.waitUntil(() -> world.foregroundMap[y][x] == 0);
        Host.release(Canvas.FIRE);
        // The broken block leaves exactly one drop of its own id lying in the world.
        assertEquals(1, Host.dropped(3));
        // Walking left over the drop moves it into the first slot, and the drop list no longer
        // holds it.
        Host.hold(Canvas.LEFT);
        Host.waitUntil(() -> world.inventory.slots[0][0] == 3);
        Host.release(Canvas.LEFT);
        assertEquals(1, world.inventory.counts[0][0]);
        assertEquals(0, Host.dropped(3));
    }

    @Test
    public void matchingToolBreaksFasterAndWearsByOne() {
        WorldCanvas world = Host.flat(0);
        int x = world.player.pixelX / 16 - 1;
        int y = Host.feet();
        // a level-5 pickaxe divides stone's 50 ticks a stage by 11
        Host.put(0, 0, 133, 10);
        Host.block(x, y, 1);
        Host.hold(Canvas.FIRE);
        // most records the highest breakTicks seen, sampled every millisecond until the block is
        // gone or a minute has passed.
        int most = 0;
        long deadline = System.currentTimeMillis() + 60000;
        while (world.foregroundMap[y][x] != 0 && System.currentTimeMillis() < deadline) {
            most = Math.max(most, world.breakTicks);
            Host.pause(1);
        }
        Host.release(Canvas.FIRE);
        // 50 / 11 is 4 in integer division, so no stage may take more than 4 ticks with the tool.
        assertTrue(most <= 50 / 11);
        assertEquals(9, world.inventory.counts[0][0]);
        // Stone does not drop itself: its one drop has id 4.
        Host.waitUntil(() -> Host.dropped(4) == 1);

        // An empty slot: without the tool, ticks go past 4 while the first stage is still under
        // way.
        Host.put(0, 0, 0, 0);
        Host.block(x, y, 1);
        Host.hold(Canvas.FIRE);
        Host.waitUntil(() -> world.breakTicks > 50 / 11);
        assertEquals(0, world.breakStage);
        Host.release(Canvas.FIRE);
    }

    @Test
    public void fireHeldJustBelowTheMapMinesItsLastRow() {
        WorldCanvas world = Host.flat(1);
        int x = world.player.pixelX / 16 - 1;
        int last = world.mapHeight - 1;
        // The player's top edge sits one row below the map's last row, so the mining target lies
        // below the map and must be clamped to that row.
        world.player.pixelY = (last + 1) * 16;
        Host.block(x, last, 0);
        Host.hold(Canvas.FIRE);
        // 200 ms of holding over air come first, so the block appears while the key is already
        // down and mining must start on it without a fresh press.
        Host.pause(200);
        Host.block(x, last, 3);
        Host.waitUntil(() -> world.foregroundMap[last][x] == 0);
        Host.release(Canvas.FIRE);
    }

    @Test
    public void onlyDropsNearThePlayerFallAndOnePickedUpBelowTheMapLeavesTheOthers() {
        WorldCanvas world = Host.flat(0);
        int x = world.player.pixelX / 16;
        int y = Host.feet() - 4;
        // Count -1 marks a plain item; Host.dropped counts such a drop as 1. Positions are in
        // tiles: one drop 3 columns from the player, one 20 columns away.
        world.spawnItemEntity(3, -1, x + 3, y);
        world.spawnItemEntity(3, -1, x + 20, y);
        Mob near = (Mob) world.dropItems.elementAt(0);
        Mob far = (Mob) world.dropItems.elementAt(1);
        // Only the near drop falls, here past one full row.
        Host.waitUntil(() -> near.pixelY > y * 16 + 16);
        // The far drop stays exactly where it was spawned.
        assertEquals(y * 16, far.pixelY);

        // a hole through the bottom; the player falls into a drop lying below the map
        for (int row = Host.feet() + 1; row < world.mapHeight; row++) {
            for (int col = x - 1; col <= x + 1; col++) {
                Host.block(col, row, 0);
            }
        }
        Mob below;
        // Vector's methods lock the vector itself, so holding its lock keeps the game's threads
        // from touching the drops until all three spawns and the nudge are done.
        synchronized (world.dropItems) {
            // The player's top is 8 pixels above the map's bottom edge, so it overlaps the drop
            // spawned on row mapHeight, one row below the last.
            world.player.pixelY = world.mapHeight * 16 - 8;
            world.spawnItemEntity(5, -1, x, world.mapHeight);
            below = (Mob) world.dropItems.lastElement();
            below.pixelY += 2;
            // Five columns away on the feet row: too far to be picked up together with the drop
            // below the map.
            world.spawnItemEntity(4, -1, x + 5, Host.feet());
        }
        // Picking up the drop below the map must leave the id-4 drop and both id-3 drops lying.
        Host.waitUntil(() -> Host.held(5) == 1);
        assertEquals(1, Host.dropped(4));
        assertEquals(2, Host.dropped(3));
    }

    @Test
    public void theBottomBlockNeverBreaksInSurvival() {
        WorldCanvas world = Host.flat(0);
        int x = world.player.pixelX / 16 - 1;
        int y = Host.feet();
        // Block 6 in survival mode (mode 0).
        Host.block(x, y, 6);
        Host.hold(Canvas.FIRE);
        Host.pause(500);
        // Half a second of holding fire starts no break at all: ticks and stage both stay 0.
        assertEquals(0, world.breakTicks);
        assertEquals(0, world.breakStage);
        Host.release(Canvas.FIRE);
        assertEquals(6, world.foregroundMap[y][x]);
    }

    @Test
    public void downPlacesTheHeldBlockUnderTheJumpingPlayer() {
        WorldCanvas world = Host.flat(0);
        int x = world.player.pixelX / 16;
        int y = Host.feet();
        // Two of block 5 in the first slot, the one hotbarIndex 0 selects.
        Host.put(0, 0, 5, 2);
        // Retried up to five times, because DOWN places only while the jump has lifted the player
        // clear of the feet row.
        for (int tries = 0; tries < 5 && world.foregroundMap[y][x] == 0; tries++) {
            Host.action(Canvas.UP);
            // Waits until the player's top is at least three rows above the feet row, so the feet
            // cell is free.
            Host.waitUntil(() -> world.player.pixelY / 16 + 3 <= y);
            Host.action(Canvas.DOWN);
            Host.waitUntil(() -> world.player.velocity == 0);
        }
        assertEquals(5, world.foregroundMap[y][x]);
        assertEquals(1, world.inventory.counts[0][0]);
        // The player ends up standing on the placed block: its 32-pixel height puts its top at y *
        // 16 - 32.
        Host.waitUntil(() -> world.player.pixelY == y * 16 - 32);
    }

    @Test
    public void cursorModeReachesFourCellsAndFireAndNineWorkThere() {
        WorldCanvas world = Host.flat(0);
        int x = world.player.pixelX / 16;
        int y = world.player.pixelY / 16;
        Host.put(0, 0, 5, 5);
        // KEY_NUM0 enters cursor mode (screenMode 1), with the target on the player's own tile.
        Host.key(Canvas.KEY_NUM0);
        assertEquals(1, world.screenMode);
        assertEquals(x, world.targetX);
        assertEquals(y, world.targetY);
        // Six presses reach only four cells: the target is clamped to four cells from the player
        // on each axis.
        Host.actions(Canvas.RIGHT, 6);
        assertEquals(x + 4, world.targetX);
        Host.actions(Canvas.UP, 6);
        assertEquals(y - 4, world.targetY);
        // Four down brings the target back to the player's row; two left from x + 4 gives x + 2.
        Host.actions(Canvas.DOWN, 4);
        Host.actions(Canvas.LEFT, 2);
        int tx = x + 2;
        int ty = y;
        assertEquals(tx, world.targetX);

        // FIRE places from the first slot and takes one from its count, 5 to 4.
        Host.action(Canvas.FIRE);
        assertEquals(5, world.foregroundMap[ty][tx]);
        assertEquals(4, world.inventory.counts[0][0]);
        Host.hold(Canvas.FIRE);
        Host.waitUntil(() -> world.foregroundMap[ty][tx] == 0);
        Host.release(Canvas.FIRE);

        // KEY_NUM9 places into the background layer and leaves the front layer empty.
        Host.key(Canvas.KEY_NUM9);
        assertEquals(5, world.backgroundMap[ty][tx]);
        assertEquals(0, world.foregroundMap[ty][tx]);
        // Holding 9 breaks the background block, just as holding FIRE breaks the front one.
        world.keyPressed(Canvas.KEY_NUM9);
        Host.waitUntil(() -> world.backgroundMap[ty][tx] == 0);
        world.keyReleased(Canvas.KEY_NUM9);
        // One drop comes from the front block and one from the background block.
        Host.waitUntil(() -> Host.dropped(5) == 2);
        Host.key(Canvas.KEY_NUM0);
        assertEquals(0, world.screenMode);
    }

    @Test
    public void plantsNeedTheirSupport() {
        WorldCanvas world = Host.flat(1);
        int x = world.player.pixelX / 16 + 2;
        int y = Host.feet();
        Host.key(Canvas.KEY_NUM0);
        // Target set directly, two columns right of the player on the feet row, just above the
        // grass.
        world.targetX = x;
        world.targetY = y;
        // 40 needs 2, 3 or 16 beneath it; grass will do, planks will not
        world.inventory.slots[0][0] = 40;
        // Creative mode: the slot's id is changed with no count, and placing takes nothing from
        // it.
        Host.action(Canvas.FIRE);
        assertEquals(40, world.foregroundMap[y][x]);
        world.targetY = y - 2;
        Host.block(x, y - 1, 5);
        Host.action(Canvas.FIRE);
        // Over planks the plant is refused and the cell stays air.
        assertEquals(0, world.foregroundMap[y - 2][x]);
        // 37 needs sand
        world.inventory.slots[0][0] = 37;
        Host.action(Canvas.FIRE);
        assertEquals(0, world.foregroundMap[y - 2][x]);
        // Sand goes under the same target cell, and the plant is now accepted.
        Host.block(x, y - 1, 7);
        Host.action(Canvas.FIRE);
        assertEquals(37, world.foregroundMap[y - 2][x]);
        // 102 needs a solid block: not air, but sand
        world.inventory.slots[0][0] = 102;
        world.targetX = x + 1;
        world.targetY = y - 1;
        // At x + 1 the cell below row y - 1 is the empty feet row, so the place is refused.
        Host.action(Canvas.FIRE);
        assertEquals(0, world.foregroundMap[y - 1][x + 1]);
        world.targetY = y;
        // On the feet row the block rests on grass, which counts as solid.
        Host.action(Canvas.FIRE);
        assertEquals(102, world.foregroundMap[y][x + 1]);
        Host.key(Canvas.KEY_NUM0);
    }

    @Test
    public void sandFallsAndWaterFillsDownAndSpreads() {
        WorldCanvas world = Host.flat(1);
        int x = world.player.pixelX / 16 + 3;
        int y = Host.feet();
        // Sand (7) four rows above the feet row falls until it rests on the grass.
        Host.block(x, y - 4, 7);
        Host.waitUntil(() -> world.foregroundMap[y][x] == 7);
        assertEquals(0, world.foregroundMap[y - 4][x]);

        int w = x + 3;
        // Water at row y - 3 must fill its column down to the feet row and spread into both
        // neighbours there.
        Host.block(w, y - 3, 8);
        Host.waitUntil(() -> world.foregroundMap[y][w - 1] == 8 && world.foregroundMap[y][w + 1] == 8);
        for (int row = y - 3; row <= y; row++) {
            assertEquals(8, world.foregroundMap[row][w]);
        }
    }

    @Test
    public void aRunMovesSandOneCellAlsoInTheColumnThatWaterSpreadInto() {
        WorldCanvas world = Host.flat(1);
        int x = world.player.pixelX / 16 + 3;
        int y = Host.feet();
        // Starting right after a run boundary means both blocks are in place before the run the
        // next line waits for.
        nextRun(world);
        Host.block(x, y, 8);
        // Sand three rows above the column the water will spread into this same run.
        Host.block(x + 1, y - 3, 7);
        nextRun(world);
        // After one run the water has entered x + 1 on the feet row, yet the sand has dropped only
        // one row, from y - 3 to y - 2.
        assertEquals(8, world.foregroundMap[y][x + 1]);
        assertEquals(7, world.foregroundMap[y - 2][x + 1]);
        assertEquals(0, world.foregroundMap[y - 1][x + 1]);
    }

    @Test
    public void lavaMovesEveryOtherRun() {
        WorldCanvas world = Host.flat(1);
        // Lava (9) ten rows above the feet row, three columns left of the player.
        int x = world.player.pixelX / 16 - 3;
        int top = Host.feet() - 10;
        Host.block(x, top, 9);
        int depth = top;
        for (int run = 0; run < 4; run++) {
            // The flag's value before the run decides whether this run moves lava: the lava must
            // deepen by one only after runs that began with isRunning true, so four runs move it
            // twice.
            boolean before = world.isRunning;
            nextRun(world);
            int now = top;
            // Counts the lava rows below top, since the column fills downward from where the lava
            // started.
            while (world.foregroundMap[now + 1][x] == 9) {
                now++;
            }
            assertEquals(before ? depth + 1 : depth, now);
            depth = now;
        }
    }
}
