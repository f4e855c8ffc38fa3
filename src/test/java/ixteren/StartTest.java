/*
 * Checks, in method-name order, the first start, the main menu before any world exists, an empty
 * load list, and Exit. Name order keeps Exit last, since it ends the MIDlet. Before the tests, the
 * game folder under the Host file root is deleted so the start must recreate it.
 */
package ixteren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** Runs in a JVM of its own (see pom.xml): the start, the menu before any world, and Exit last. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {

    /** A file root with no game folders, so that the start has to make them. */
    @BeforeClass
    public static void emptyFileRoot() {
        delete(new File(Host.root(), "ixteren"));
    }

    private static void delete(File file) {
        // Children go first because File.delete cannot remove a non-empty directory; listFiles
        // returns null for a plain or missing file.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    @Test
    public void a_splashGivesWayToTheMainMenuAndMakesTheSaveFolders() {
        WorldCanvas world = Host.world();
        assertEquals(0, world.commandHandler.screen);
        // After the splash, screen 0 is the main menu, and the saves folder must exist.
        assertTrue(new File(Host.root(), "ixteren/saves").isDirectory());
    }

    @Test
    public void b_continueGameDoesNothingBeforeAWorldExists() {
        WorldCanvas world = Host.world();
        // Item 2 has no world to resume, so the menu stays on screen 0.
        Host.menu(2);
        Host.pause(100);
        assertTrue(world.inMenu);
        assertEquals(0, world.commandHandler.screen);
    }

    @Test
    public void c_loadGameListsOnlyBackToMenuWithNothingSaved() {
        WorldCanvas world = Host.world();
        Host.menu(3);
        Host.waitUntil(() -> world.commandHandler.screen == 3);
        // With nothing saved, the list holds only the back entry, which FIRE selects.
        assertEquals(0, world.savedWorldNames.size());
        Host.action(Canvas.FIRE);
        assertEquals(0, world.commandHandler.screen);
    }

    @Test
    public void d_exitEndsTheMidlet() {
        // The MIDlet is captured before Exit so it can be compared with whichever MIDlet is
        // current afterwards.
        Midlet midlet = (Midlet) MIDletBridge.getCurrentMIDlet();
        Host.menu(7);
        // Exit clears gameScreen at once, and the emulator later replaces the current MIDlet.
        assertNull(midlet.gameScreen);
        Host.waitUntil(() -> MIDletBridge.getCurrentMIDlet() != midlet);
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }
}
