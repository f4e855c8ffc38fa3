package ixteren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Hit points, death and respawn, fights with mobs, falls and drops. */
public class LifeTest {

    private static int dropped(WorldCanvas world, int id) {
        int n = 0;
        for (int i = 0; i < world.dropItems.size(); i++) {
            Mob drop = (Mob) world.dropItems.elementAt(i);
            if (drop.index == id) {
                n += drop.maxHealth < 0 ? 1 : drop.maxHealth;
            }
        }
        return n;
    }

    @Test
    public void deathMenuRespawnsAndDropsTheInventory() {
        WorldCanvas world = Host.flat(0);
        world.inventory.slots[0][0] = 5;
        world.inventory.counts[0][0] = 3;
        world.inventory.slots[4][8] = 97;
        world.inventory.counts[4][8] = 6;
        world.inventory.slots[5][0] = 29;
        world.inventory.counts[5][0] = 1;
        world.player.pixelX = 600;
        world.damageMob(world.player, 25, 0);
        Host.waitUntil(() -> world.screenMode == 4);

        Host.action(Canvas.FIRE);
        assertEquals(0, world.screenMode);
        assertEquals(20, world.player.maxHealth);
        assertEquals(3, dropped(world, 5));
        assertEquals(6, dropped(world, 97));
        assertEquals(0, Host.held(5) + Host.held(97));
        assertEquals(29, world.inventory.slots[5][0]);

        world.damageMob(world.player, 20, 0);
        Host.waitUntil(() -> world.screenMode == 4);
        Host.action(Canvas.DOWN);
        Host.action(Canvas.FIRE);
        assertTrue(world.inWorld);
        assertEquals(1, world.commandHandler.selectedItem);
    }

    @Test
    public void mobHitToZeroDiesAndDropsItsLoot() {
        WorldCanvas world = Host.flat(0);
        // a sheep (type 4) beside the player, on the side it faces
        Mob sheep = Host.addMob(4, world.player.pixelX - 16, world.player.pixelY);
        int hits = 0;
        while (world.effectList.contains(sheep)) {
            Host.waitUntil(() -> !world.loginPending);
            sheep.pixelX = world.player.pixelX - 16;
            Host.action(Canvas.FIRE);
            assertTrue("still alive after " + hits + " hits", ++hits < 200);
        }
        assertEquals(0, sheep.maxHealth);
        Host.waitUntil(() -> dropped(world, 49) + Host.held(49) > 0);
    }

    @Test
    public void fallOverThreeRowsHurts() {
        WorldCanvas world = Host.flat(0);
        world.player.pixelY = Host.ground() - 32 - 3 * 16;
        world.player.tileY = world.player.pixelY / 16;
        Host.waitUntil(() -> world.player.tileY == (Host.ground() - 32) / 16);
        assertEquals(20, world.player.maxHealth);

        world.player.pixelY = Host.ground() - 32 - 6 * 16;
        world.player.tileY = world.player.pixelY / 16;
        Host.waitUntil(() -> world.player.tileY == (Host.ground() - 32) / 16);
        assertTrue(world.player.maxHealth < 20);
    }

    @Test
    public void droppedToolStackIsPickedUpWithItsCount() {
        WorldCanvas world = Host.flat(0);
        world.spawnItemEntity(113, 9, world.player.pixelX / 16, world.player.pixelY / 16);
        Host.waitUntil(() -> world.dropItems.isEmpty());
        assertEquals(9, Host.held(113));
    }
}
