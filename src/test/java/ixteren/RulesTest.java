/*
 * Tests for the rules the game logic relies on. Crafting recipes are strings of nine grid ids,
 * each followed by '#', then ';' and the result id and count, each followed by '-'. A later match
 * in craftingRecipes overrides an earlier one, and a miss sets both results to -1.
 * Inventory.addItem fills partial stacks before it uses an empty slot. endDrag merges equal stacks
 * except id 129. A damage bonus item is used up one per hit.
 */
package ixteren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The rules the jobs rest on: recipes, stacks and the damage bonus. */
public class RulesTest {

    private static void grid(WorldCanvas world, int... ids) {
        for (int i = 0; i < 9; i++) {
            // Fills the 3 × 3 grid at rows 5 to 7 and columns 0 to 2, row by row, padding with 0.
            // For example, i = 4 lands in slots[6][1].
            world.inventory.slots[5 + i / 3][i % 3] = ids.length > i ? ids[i] : 0;
        }
    }

    @Test
    public void recipeParserLastMatchWinsAndAMissClearsTheResult() {
        WorldCanvas world = Host.world();
        // A recipe with id 29 in the top-left cell and every other cell empty, giving three of id
        // 7.
        String mine = "29#0#0#0#0#0#0#0#0#;7-3-";
        try {
            grid(world, 29);
            world.craftingRecipes.addElement(mine);
            // Appended last, the added recipe wins; moved to the front, another entry that matches
            // the same grid wins and gives 5 × 4.
            world.matchCraftingRecipe();
            assertEquals(7, world.craftResult);
            assertEquals(3, world.craftResultCount);
            world.craftingRecipes.removeElement(mine);
            world.craftingRecipes.insertElementAt(mine, 0);
            world.matchCraftingRecipe();
            assertEquals(5, world.craftResult);
            assertEquals(4, world.craftResultCount);
            grid(world, 160);
            world.matchCraftingRecipe();
            assertEquals(-1, world.craftResult);
            assertEquals(-1, world.craftResultCount);
        } finally {
            world.craftingRecipes.removeElement(mine);
            grid(world);
        }
    }

    @Test
    public void addRecordWritesTheFormatTheParserReads() {
        WorldCanvas world = Host.world();
        // The first nine arguments become the grid cells, and the last two become the result id
        // and count.
        world.blockTable.addRecord(1, 2, 3, 4, 5, 6, 7, 8, 9, 150, 11);
        Object line = world.craftingRecipes.lastElement();
        try {
            assertEquals("1#2#3#4#5#6#7#8#9#;150-11-", line);
            grid(world, 1, 2, 3, 4, 5, 6, 7, 8, 9);
            world.matchCraftingRecipe();
            assertEquals(150, world.craftResult);
            assertEquals(11, world.craftResultCount);
        } finally {
            world.craftingRecipes.removeElement(line);
            grid(world);
        }
    }

    @Test
    public void addItemTopsUpOnlyTheFirstPartialStackUpToTheLimit() {
        Inventory inv = new Inventory(Host.world());
        inv.slots[3][4] = 5;
        inv.counts[3][4] = 63;
        inv.slots[4][0] = 5;
        inv.counts[4][0] = 63;
        // Each call adds one item: the first tops up the partial stack at [3][4] to 64 and leaves
        // [4][0] and the empty [0][0] alone.
        assertTrue(inv.addItem(5, -1, -1));
        assertEquals(64, inv.counts[3][4]);
        assertEquals(63, inv.counts[4][0]);
        assertEquals(0, inv.slots[0][0]);
        assertTrue(inv.addItem(5, -1, -1));
        assertEquals(64, inv.counts[4][0]);
        assertEquals(0, inv.slots[0][0]);
        // With no partial stack left, the item starts a new stack of 1 in the first empty slot,
        // [0][0].
        assertTrue(inv.addItem(5, -1, -1));
        assertEquals(5, inv.slots[0][0]);
        assertEquals(1, inv.counts[0][0]);
        // Rows 0 to 4 are storage, 45 slots in all. Once each holds a full stack, nothing fits,
        // and the crafting row at slots[5] stays untouched.
        for (int row = 0; row < 5; row++) {
            for (int col = 0; col < 9; col++) {
                inv.slots[row][col] = 7;
                inv.counts[row][col] = 64;
            }
        }
        assertFalse(inv.addItem(7, -1, -1));
        assertFalse(inv.addItem(4, -1, -1));
        assertEquals(0, inv.slots[5][0]);
    }

    /** Two stacks of one id side by side in a row, and a drag from the left onto the right. */
    private static void drag(Inventory inv, int row, int id, int left, int right) {
        inv.slots[row][0] = id;
        inv.counts[row][0] = left;
        inv.slots[row][1] = id;
        inv.counts[row][1] = right;
        // A drag goes from (srcX, srcY) to (dstX, dstY), and endDrag applies it.
        inv.srcX = 0;
        inv.srcY = row;
        inv.dstX = 1;
        inv.dstY = row;
        inv.endDrag();
    }

    @Test
    public void endDragMergesEqualStacksButNotToolStacks() {
        Inventory inv = new Inventory(Host.world());
        // Id 129 stacks stay apart, and the drag source is reset to -1 afterwards.
        drag(inv, 0, 129, 20, 5);
        assertEquals(20, inv.counts[0][0]);
        assertEquals(5, inv.counts[0][1]);
        assertEquals(-1, inv.srcX);

        // Equal stacks of 3 and 4 merge into the destination as 7, and the source slot empties.
        drag(inv, 1, 5, 3, 4);
        assertEquals(0, inv.slots[1][0]);
        assertEquals(7, inv.counts[1][1]);
    }

    @Test
    public void damageBonusDividesWholeAndUsesOneUnit() {
        WorldCanvas world = Host.flat(0);
        Host.put(5, 5, 138, 2);
        world.updateToolBonuses();
        // Each hit with the bonus item in slot [5][5] uses one unit. Two units give two hits of
        // 17, and after that the slot is empty and the third hit returns 14.
        assertEquals(17, world.damageMob(world.player, 7, 2));
        assertEquals(1, world.inventory.counts[5][5]);
        assertEquals(17, world.damageMob(world.player, 1, 2));
        assertEquals(0, world.inventory.slots[5][5]);
        assertEquals(14, world.damageMob(world.player, 3, 2));
    }
}
