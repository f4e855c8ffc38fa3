/*
 * Checks the name form, the console form, and saving and loading a world, using menu keys and
 * direct calls to commandHandler.commandAction with each form's commands, as a softkey press would
 * make. Host.waitForCurrent waits for the display to switch between a form and the canvas. The
 * save test reads files under the emulator's file root and then loads the world back from the load
 * list.
 */
package ixteren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** The name form, the console form, and saving and loading a world. */
public class FormsTest {

    /**
     * On the new game page, row 1 opens the name form. After OK, the cursor is still on that row,
     * so three more rows down reach the start row that Host.newWorld reaches with four.
     */
    private static void nameNextWorld(WorldCanvas world, String name) {
        Host.menu(1);
        Host.action(Canvas.DOWN);
        Host.action(Canvas.FIRE);
        Host.waitForCurrent(world.worldNameForm);
        world.worldNameField.setString(name);
        world.commandHandler.commandAction(world.okCommand, world.worldNameForm);
        Host.waitForCurrent(world);
        Host.actions(Canvas.DOWN, 3);
        Host.action(Canvas.FIRE);
        Host.waitUntil(() -> !world.inMenu);
    }

    @Test
    public void nameFormNamesTheNextWorld() {
        WorldCanvas world = Host.world();
        nameNextWorld(world, "cave");
        assertEquals("cave", world.worldName);
        // An empty name falls back to the default name.
        nameNextWorld(world, "");
        assertEquals("new world", world.worldName);
    }

    /**
     * The output is read straight after commandAction returns, so each command must have finished
     * and written its reply by then.
     */
    private static String console(WorldCanvas world, String command) {
        world.consoleField.setString(command);
        world.commandHandler.commandAction(world.consoleOk, world.consoleForm);
        return world.consoleOutput.getText();
    }

    @Test
    public void consoleCommands() {
        // A survival flat world, so gamemode has a value to change from.
        WorldCanvas world = Host.newWorld(0, 1);
        Host.menu(5);
        Host.action(Canvas.DOWN);
        Host.action(Canvas.FIRE);
        Host.waitForCurrent(world.consoleForm);

        assertEquals("succesful!", console(world, "gamemode 1"));
        assertEquals(1, world.gameMode);
        assertEquals("succesful!", console(world, "gamemode 0"));
        assertEquals(0, world.gameMode);
        // A mob is added so that kill has something to remove.
        world.mobs.addElement(new Mob(world.maskImage, 0, 1, (MobType) world.mobTypes.elementAt(1)));
        assertEquals("succesful!", console(world, "kill"));
        assertEquals(0, world.mobs.size());
        assertEquals("succesful!", console(world, "mobs 0"));
        assertFalse(world.mobsEnabled);
        assertEquals("succesful!", console(world, "mobs 1"));
        assertTrue(world.mobsEnabled);
        assertEquals("succesful!", console(world, "drawhp 1"));
        assertTrue(world.drawMobHealth);
        assertEquals("succesful!", console(world, "drawhp 0"));
        assertFalse(world.drawMobHealth);
        world.player.health = 5;
        assertEquals("succesful!", console(world, "fullhp"));
        assertEquals(20, world.player.health);
        // An unknown game mode and an empty line both get the error reply and change nothing.
        assertEquals("wrong command...", console(world, "gamemode 2"));
        assertEquals("wrong command...", console(world, ""));

        // The Back command returns the display to the game canvas.
        world.commandHandler.commandAction(world.consoleBack, world.consoleForm);
        Host.waitForCurrent(world);
    }

    @Test
    public void saveThenLoadRestoresTheWorld() {
        WorldCanvas world = Host.world();
        nameNextWorld(world, "kept");
        world.gameMode = 1;
        // Cells and values chosen to differ from a fresh world, so the load can only match them
        // from the save.
        world.foregroundMap[80][100] = 5;
        world.backgroundMap[80][101] = 4;
        Host.put(1, 2, 29, 7);
        world.player.pixelX = 2100;
        world.player.health = 13;
        int y = world.player.pixelY;

        Host.menu(4);
        // Waits until the save request has been taken and the write has finished.
        Host.waitUntil(() -> !world.saveRequested && !world.isSavingWorld);
        // One file per saved part: both map layers, the variables, and the inventory's ids and
        // counts.
        for (String file : new String[] {"map.lcm", "back.lcb", "vars.lcv", "inv.lci", "invcount.lci"}) {
            assertTrue(file, new File(Host.root(), "ixteren/saves/kept/" + file).isFile());
        }

        // Everything is changed again after saving, so the loaded values must come from the files.
        world.foregroundMap[80][100] = 0;
        world.backgroundMap[80][101] = 0;
        Host.put(1, 2, 0, 0);
        world.player.pixelX = 2200;
        world.player.health = 20;
        world.gameMode = 0;

        Host.menu(3);
        // Screen 3 is the load list.
        Host.waitUntil(() -> world.commandHandler.screen == 3);
        int index = world.savedWorldNames.indexOf("kept");
        assertTrue(index >= 0);
        // One step more than the index, because the list's first row is Back, which toMenu leaves
        // with FIRE.
        Host.actions(Canvas.DOWN, index + 1);
        Host.action(Canvas.FIRE);
        Host.waitUntil(() -> !world.inMenu);

        assertEquals(5, world.foregroundMap[80][100]);
        assertEquals(4, world.backgroundMap[80][101]);
        assertEquals(29, world.inventory.slots[1][2]);
        assertEquals(7, world.inventory.counts[1][2]);
        assertEquals(2100, world.player.pixelX);
        assertEquals(y, world.player.pixelY);
        assertEquals(13, world.player.health);
        assertEquals(1, world.gameMode);
    }
}
