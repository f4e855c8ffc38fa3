/*
 * Checks health, death and respawn, fights, falls, pickups, food, the bow, the bed and mob
 * spawning on flat worlds, most of them in survival. Tests hurt the player through
 * world.damageMob, add mobs with Host.addMob at pixel positions, use held items with '3', and set
 * celestialPhase directly to pick day or night. The spawn test calls MobSpawnTask.run itself
 * instead of waiting for the game to.
 */
package ixteren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Hit points, death and respawn, fights with mobs, falls and drops. */
public class LifeTest {

    @Test
    public void deathMenuRespawnsAndDropsTheInventoryButANewWorldStartsEmpty() {
        WorldCanvas world = Host.flat(0);
        Host.put(0, 0, 5, 3);
        // Stacks in rows 0 and 4, which Host.held counts, and one in row 5, which it does not.
        Host.put(4, 8, 97, 6);
        Host.put(5, 0, 29, 1);
        world.player.pixelX = 600;
        // 25 is more than the full 20 health, so the hit kills and screenMode 4 shows the death
        // menu.
        world.damageMob(world.player, 25, 0);
        Host.waitUntil(() -> world.screenMode == 4);

        // FIRE respawns at full health and drops every stack from rows 0 to 4 with its full count;
        // row 5 stays as it was.
        Host.action(Canvas.FIRE);
        assertEquals(0, world.screenMode);
        assertEquals(20, world.player.health);
        assertEquals(3, Host.dropped(5));
        assertEquals(6, Host.dropped(97));
        assertEquals(0, Host.held(5) + Host.held(97));
        assertEquals(29, world.inventory.slots[5][0]);

        Host.put(0, 0, 5, 3);
        world.damageMob(world.player, 20, 0);
        Host.waitUntil(() -> world.screenMode == 4);
        // The death menu's second row leads back to the main menu, which has item 1 selected.
        Host.action(Canvas.DOWN);
        Host.action(Canvas.FIRE);
        assertTrue(world.inMenu);
        assertEquals(1, world.commandHandler.selectedItem);
        // a new world after "Main menu" starts with nothing of the dead player's
        Host.flat(0);
        assertEquals(0, Host.held(5));
        assertEquals(0, world.inventory.slots[5][0]);
        assertEquals(0, world.dropItems.size());
    }

    @Test
    public void mobHitToZeroDiesAndDropsItsLoot() {
        WorldCanvas world = Host.flat(0);
        // a sheep (type 4) beside the player, on the side it faces
        Mob sheep = Host.addMob(4, world.player.pixelX - 16, world.player.pixelY);
        int hits = 0;
        // Each pass waits for the last swing to end and puts the sheep back beside the player,
        // since it may have moved, then hits again. More than 200 hits fails the test.
        while (world.mobs.contains(sheep)) {
            Host.waitUntil(() -> !world.isSwinging);
            sheep.pixelX = world.player.pixelX - 16;
            Host.action(Canvas.FIRE);
            assertTrue("still alive after " + hits + " hits", ++hits < 200);
        }
        assertEquals(0, sheep.health);
        // The loot may already have been picked up by the time this checks, so held and lying
        // items both count.
        Host.waitUntil(() -> Host.dropped(49) + Host.held(49) > 0);
    }

    @Test
    public void fallOverThreeRowsHurts() {
        WorldCanvas world = Host.flat(0);
        // Three rows above the standing height; tileY is set along with pixelY so that both start
        // from the new height.
        world.player.pixelY = Host.ground() - 32 - 3 * 16;
        world.player.tileY = world.player.pixelY / 16;
        Host.waitUntil(() -> world.player.tileY == (Host.ground() - 32) / 16);
        // A fall of three rows costs no health; six rows does.
        assertEquals(20, world.player.health);

        world.player.pixelY = Host.ground() - 32 - 6 * 16;
        world.player.tileY = world.player.pixelY / 16;
        Host.waitUntil(() -> world.player.tileY == (Host.ground() - 32) / 16);
        assertTrue(world.player.health < 20);
    }

    @Test
    public void droppedToolStackIsPickedUpWithItsCount() {
        WorldCanvas world = Host.flat(0);
        // Count 9 on a tool drop; picking it up must bring all 9 into the inventory.
        world.spawnItemEntity(113, 9, world.player.pixelX / 16, world.player.pixelY / 16);
        Host.waitUntil(() -> world.dropItems.isEmpty());
        assertEquals(9, Host.held(113));
    }

    @Test
    public void foodHealsByItsAmountButNotAtFullHealth() {
        WorldCanvas world = Host.flat(0);
        Host.put(0, 0, 104, 2);
        // At full health, '3' with food eats nothing and the count stays 2.
        Host.key(Canvas.KEY_NUM3);
        assertEquals(2, world.inventory.counts[0][0]);
        world.player.health = 10;
        Host.key(Canvas.KEY_NUM3);
        // From 10, one item heals 8. From 18, the next one stops at 20, and the emptied slot's id
        // goes to 0.
        assertEquals(18, world.player.health);
        assertEquals(1, world.inventory.counts[0][0]);
        Host.key(Canvas.KEY_NUM3);
        assertEquals(20, world.player.health);
        assertEquals(0, world.inventory.slots[0][0]);
    }

    @Test
    public void bowShootsArrowsThatHurtMobs() {
        WorldCanvas world = Host.flat(0);
        Host.put(0, 0, 90, 5);
        // Without arrows the bow shoots nothing.
        Host.key(Canvas.KEY_NUM3);
        assertEquals(0, world.thrownItems.size());

        Host.put(2, 3, 91, 3);
        Mob sheep = Host.addMob(4, world.player.pixelX - 64, world.player.pixelY);
        // Waits until the sheep has landed, so the arrow flies along a settled row.
        Host.waitUntil(() -> sheep.velocity == 0);
        Host.key(Canvas.KEY_NUM3);
        assertEquals(1, world.thrownItems.size());
        // One shot uses one arrow, 3 to 2, and wears the bow by one, 5 to 4.
        assertEquals(2, world.inventory.counts[2][3]);
        assertEquals(4, world.inventory.counts[0][0]);
        Host.waitUntil(() -> sheep.health == 8);

        // In creative, '3' leaves both counts and the thrown list as they were.
        world.gameMode = 1;
        Host.key(Canvas.KEY_NUM3);
        assertEquals(2, world.inventory.counts[2][3]);
        assertEquals(4, world.inventory.counts[0][0]);
        assertEquals(1, world.thrownItems.size());
    }

    @Test
    public void bedSleepsTillMorningOnlyAtNight() {
        WorldCanvas world = Host.flat(0);
        Host.block(world.player.pixelX / 16 - 1, world.player.pixelY / 16, 45);
        Host.key(Canvas.KEY_NUM0);
        Host.action(Canvas.LEFT);
        // At phase 100 the bed does nothing, and the game stays in cursor mode.
        world.celestialPhase = 100;
        Host.key(Canvas.KEY_NUM3);
        assertEquals(1, world.screenMode);
        world.celestialPhase = 300;
        Host.key(Canvas.KEY_NUM3);
        // At phase 300 the player sleeps (mode 5), and play resumes with the phase between 20 and
        // 39.
        assertEquals(5, world.screenMode);
        Host.waitUntil(() -> world.screenMode == 0);
        assertTrue(world.celestialPhase >= 20 && world.celestialPhase < 40);
    }

    @Test
    public void spawnTaskFillsEachGroupUpToItsCap() {
        WorldCanvas world = Host.flat(1);
        // Runs the task by hand, fifteen times per phase, which is more runs than either group's
        // cap.
        MobSpawnTask task = new MobSpawnTask(world);
        world.celestialPhase = 200;
        for (int i = 0; i < 15; i++) {
            task.run();
        }
        // Phase 200 fills the nocturnal group to 10; phase 100 adds a day group of 10 more.
        assertEquals(10, world.mobs.size());
        world.celestialPhase = 100;
        for (int i = 0; i < 15; i++) {
            task.run();
        }
        assertEquals(20, world.mobs.size());
        int night = 0;
        for (int i = 0; i < 20; i++) {
            night += ((Mob) world.mobs.elementAt(i)).nocturnal ? 1 : 0;
        }
        assertEquals(10, night);
        // The first ten mobs, from the night runs, are all nocturnal.
        for (int i = 0; i < 10; i++) {
            assertTrue(((Mob) world.mobs.elementAt(i)).nocturnal);
        }
    }

    @Test
    public void nightMobsChaseStrikeAndShoot() {
        WorldCanvas world = Host.flat(0);
        // Type 1 starts 40 pixels to the left and must close to within 24 pixels while it attacks.
        Mob zombie = Host.addMob(1, world.player.pixelX - 40, world.player.pixelY);
        Host.waitUntil(() -> zombie.attacking);
        Host.waitUntil(() -> world.player.health < 20);
        assertTrue(Math.abs(zombie.pixelX - world.player.pixelX) <= 24);

        // A fresh world, so the player is back at full health for the type 5 mob, which hits from
        // 48 pixels away with something it throws.
        Host.flat(0);
        Host.addMob(5, world.player.pixelX - 48, world.player.pixelY);
        Host.waitUntil(() -> !world.thrownItems.isEmpty());
        Host.waitUntil(() -> world.player.health < 20);
    }

    @Test
    public void nightMobsBurnInTheMorning() {
        WorldCanvas world = Host.flat(1);
        Mob zombie = Host.addMob(1, world.player.pixelX + 100, world.player.pixelY);
        // In creative, phase 12 is morning, so a night mob placed there catches fire and loses
        // health.
        world.celestialPhase = 12;
        Host.waitUntil(() -> zombie.burning);
        Host.waitUntil(() -> zombie.health < 10);
    }
}
