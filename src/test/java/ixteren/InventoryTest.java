/*
 * Checks the inventory screen, both crafting grids, the furnace and the row of four slots by
 * moving its cursor with game actions, and reads the results straight from the slot arrays. slots
 * and counts are indexed [row][col]; Host.held counts rows 0 to 4, and rows 5 and up hold the
 * grids and the row of four. FIRE picks a stack and a second FIRE sets it down; '3' takes the
 * craft result, '9' splits, and '1' or '0' leaves the screen.
 */
package ixteren;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** The inventory screen, crafting in both grids, the furnace and the row of four slots. */
public class InventoryTest {

    /**
     * The cursor is reset first, so each test's key path starts from the top-left slot whatever an
     * earlier test left.
     */
    private static void open(WorldCanvas world) {
        world.inventory.cursorX = 0;
        world.inventory.cursorY = 0;
        Host.key(Canvas.KEY_NUM1);
        assertEquals(2, world.screenMode);
        // Opening moves the drawing origin; closing sets it back to 304.
        assertEquals(237, world.inventory.originY);
    }

    @Test
    public void twoFiresMoveSwapAndMergeNineSplitsAndTheLeftCellClears() {
        WorldCanvas world = Host.flat(0);
        Inventory inv = world.inventory;
        Host.put(0, 0, 5, 3);
        Host.put(0, 2, 5, 4);
        Host.put(1, 0, 29, 2);
        open(world);
        // move to an empty slot
        Host.action(Canvas.FIRE);
        Host.action(Canvas.RIGHT);
        Host.action(Canvas.FIRE);
        assertEquals(0, inv.slots[0][0]);
        assertEquals(5, inv.slots[0][1]);
        assertEquals(3, inv.counts[0][1]);
        // swap two different stacks
        Host.action(Canvas.FIRE);
        Host.action(Canvas.LEFT);
        Host.action(Canvas.DOWN);
        Host.action(Canvas.FIRE);
        assertEquals(29, inv.slots[0][1]);
        assertEquals(2, inv.counts[0][1]);
        assertEquals(5, inv.slots[1][0]);
        assertEquals(3, inv.counts[1][0]);
        // merge equal stacks
        Host.action(Canvas.FIRE);
        Host.action(Canvas.UP);
        Host.actions(Canvas.RIGHT, 2);
        Host.action(Canvas.FIRE);
        assertEquals(0, inv.slots[1][0]);
        assertEquals(7, inv.counts[0][2]);
        // '9' splits: half stays, half goes to the first free slot
        Host.key(Canvas.KEY_NUM9);
        // 7 splits into 4 that stay and 3 that go to [0][0], the first free slot.
        assertEquals(4, inv.counts[0][2]);
        assertEquals(5, inv.slots[0][0]);
        assertEquals(3, inv.counts[0][0]);
        // the cell left of the grid clears the picked stack
        Host.actions(Canvas.LEFT, 2);
        Host.action(Canvas.FIRE);
        Host.action(Canvas.LEFT);
        Host.action(Canvas.FIRE);
        assertEquals(0, inv.slots[0][0]);
        assertEquals(0, inv.counts[0][0]);
        // srcX of -1 means no stack is picked up any more.
        assertEquals(-1, inv.srcX);
        // '9' there has nothing to split; on row 5 it splits the shown slot of the four
        Host.key(Canvas.KEY_NUM9);
        Host.put(5, 0, 5, 4);
        Host.put(5, 4, 3, 6);
        Host.action(Canvas.RIGHT);
        // From column 0, three ups reach the row of four, where '9' splits [5][4] (6 becomes 3 and
        // 3) and leaves [5][0] alone.
        Host.actions(Canvas.UP, 3);
        Host.key(Canvas.KEY_NUM9);
        assertEquals(4, inv.counts[5][0]);
        assertEquals(3, inv.counts[5][4]);
        // The split half goes into rows 0 to 4.
        assertEquals(3, Host.held(3));
        Host.key(Canvas.KEY_NUM1);
        assertEquals(0, world.screenMode);
        assertEquals(304, inv.originY);
    }

    @Test
    public void logsInTheSmallGridGivePlanksAndThreeTakesThem() {
        WorldCanvas world = Host.flat(0);
        Inventory inv = world.inventory;
        Host.put(0, 0, 29, 2);
        open(world);
        Host.action(Canvas.FIRE);
        // Two ups from row 0 reach the small grid's first cell, [5][0].
        Host.actions(Canvas.UP, 2);
        Host.action(Canvas.FIRE);
        assertEquals(29, inv.slots[5][0]);
        // Logs in the small grid offer 4 of block 5 as the result.
        assertEquals(5, world.craftResult);
        assertEquals(4, world.craftResultCount);
        // Each take uses one log: the first leaves one, and the second empties the grid and clears
        // the result to -1.
        Host.key(Canvas.KEY_NUM3);
        assertEquals(4, Host.held(5));
        assertEquals(1, inv.counts[5][0]);
        Host.key(Canvas.KEY_NUM3);
        assertEquals(8, Host.held(5));
        assertEquals(0, inv.slots[5][0]);
        assertEquals(-1, world.craftResult);
        Host.key(Canvas.KEY_NUM1);
    }

    @Test
    public void aToolInTheRowOfFourLowersTheDamageTaken() {
        WorldCanvas world = Host.flat(0);
        Inventory inv = world.inventory;
        // 138: tool type 6, level 2, for the second of the four slots
        Host.put(0, 0, 138, 5);
        open(world);
        Host.action(Canvas.FIRE);
        Host.actions(Canvas.UP, 3);
        // Three ups land on cursor row 5, and one right there reaches slot [5][5].
        assertEquals(5, inv.cursorY);
        Host.action(Canvas.RIGHT);
        Host.action(Canvas.FIRE);
        assertEquals(138, inv.slots[5][5]);
        Host.key(Canvas.KEY_NUM1);
        // A hit of 4 costs only 2 health, 20 down to 18, and wears the piece by one, 5 down to 4.
        world.damageMob(world.player, 4, 2);
        assertEquals(18, world.player.health);
        assertEquals(4, inv.counts[5][5]);
    }

    @Test
    public void creativePaletteAddsItemsAndTurnsPagesWithinBounds() {
        WorldCanvas world = Host.flat(1);
        open(world);
        // Seven ups go past the grids to the creative palette at cursor row -6.
        Host.actions(Canvas.UP, 7);
        assertEquals(-6, world.inventory.cursorY);
        for (int i = 0; i < 6; i++) {
            // Six presses of '*' from the first page stay on page 0.
            Host.key('*');
        }
        assertEquals(0, world.creativePage);
        Host.action(Canvas.FIRE);
        // The palette cell under the cursor gives the id page * 36 + 1; on page 0 that is 1.
        assertEquals(1, Host.held(1));
        for (int i = 0; i < 6; i++) {
            Host.key('#');
        }
        // '#' stops at the last page, offsetX / 36; one '*' then steps back one page.
        assertEquals(world.constants.offsetX / 36, world.creativePage);
        Host.action(Canvas.FIRE);
        assertEquals(1, Host.held(world.creativePage * 36 + 1));
        Host.key('*');
        assertEquals(world.constants.offsetX / 36 - 1, world.creativePage);
        Host.key(Canvas.KEY_NUM1);
    }

    /** Cursor mode on the block left of the player, and '3' on it. */
    private static void use(WorldCanvas world, int block) {
        Host.block(world.player.pixelX / 16 - 1, world.player.pixelY / 16, block);
        Host.key(Canvas.KEY_NUM0);
        Host.action(Canvas.LEFT);
        Host.key(Canvas.KEY_NUM3);
    }

    @Test
    public void craftingTableCraftsInTheBigGridAndZeroDropsWhatIsLeft() {
        WorldCanvas world = Host.flat(0);
        Inventory inv = world.inventory;
        // Two ids laid over rows 5 to 7 of the big grid: three of 5 across the top and 92 twice
        // down the middle.
        int[][] pickaxe = {{5, 5, 5}, {0, 92, 0}, {0, 92, 0}};
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                Host.put(row + 5, col, pickaxe[row][col], pickaxe[row][col] > 0 ? 1 : 0);
            }
        }
        use(world, 12);
        assertEquals(3, world.screenMode);
        // The big grid only works inside the crafting table's screen (mode 3), where the pattern
        // gives 129.
        assertEquals(129, world.craftResult);
        Host.key(Canvas.KEY_NUM3);
        // The result is taken as a stack whose count is 20, and it uses up the one item in each
        // grid cell.
        assertEquals(20, Host.held(129));
        assertEquals(0, inv.slots[5][0] + inv.slots[6][1] + inv.slots[7][1]);

        // Something left in the grid is dropped into the world when '0' closes the table.
        Host.put(7, 2, 7, 2);
        Host.key(Canvas.KEY_NUM0);
        assertEquals(0, world.screenMode);
        assertEquals(0, inv.slots[7][2]);
        assertEquals(2, Host.dropped(7));
    }

    @Test
    public void furnaceMatchesAfterEachFireAndTurnsItsTwoInputsIntoTheResult() {
        WorldCanvas world = Host.flat(0);
        Inventory inv = world.inventory;
        Host.put(0, 0, 18, 2);
        Host.put(0, 1, 81, 2);
        use(world, 13);
        assertEquals(6, world.screenMode);
        // The cursor is reset after the furnace opens, so the key path starts from [0][0].
        inv.cursorX = 0;
        inv.cursorY = 0;
        // ore to the top input, coal to the bottom one
        Host.action(Canvas.FIRE);
        Host.actions(Canvas.UP, 2);
        Host.action(Canvas.FIRE);
        Host.actions(Canvas.DOWN, 2);
        Host.action(Canvas.RIGHT);
        Host.action(Canvas.FIRE);
        Host.action(Canvas.UP);
        Host.action(Canvas.FIRE);
        // Row 6 is the bottom input.
        assertEquals(81, inv.slots[6][0]);
        assertEquals(86, world.craftResult);
        // One take uses one of each input; both still hold one, so the result stays offered.
        Host.key(Canvas.KEY_NUM3);
        assertEquals(1, Host.held(86));
        assertEquals(1, inv.counts[5][0]);
        assertEquals(1, inv.counts[6][0]);
        assertEquals(86, world.craftResult);
        // taking the coal back out clears the result
        Host.action(Canvas.FIRE);
        Host.action(Canvas.DOWN);
        Host.action(Canvas.RIGHT);
        Host.action(Canvas.FIRE);
        assertEquals(81, inv.slots[0][1]);
        assertEquals(-1, world.craftResult);
        // With the result cleared, '3' adds nothing.
        Host.key(Canvas.KEY_NUM3);
        assertEquals(1, Host.held(86));
        Host.key(Canvas.KEY_NUM0);
        assertEquals(0, world.screenMode);
    }
}
