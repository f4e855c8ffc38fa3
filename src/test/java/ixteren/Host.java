package ixteren;

import java.io.File;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts the real Midlet once in MicroEmulator's Headless host and drives it with keys. */
final class Host {

    static Midlet midlet;
    static WorldCanvas world;

    private Host() {
    }

    /** The running game, started on first use; the splash has given way to the main menu. */
    static synchronized WorldCanvas world() {
        if (midlet == null) {
            Headless.main(new String[] {"--appclassloader", "system", "--impl", "org.microemu.cldc.file.FileSystem", "ixteren.Midlet"});
            waitUntil(() -> MIDletBridge.getCurrentMIDlet() != null);
            midlet = (Midlet) MIDletBridge.getCurrentMIDlet();
            world = midlet.gameScreen;
            waitUntil(() -> world.inMenu && world.commandHandler.screen == 0 && !world.foldersRequested);
        }
        return world;
    }

    /** The file root, file:///c/ under user.home. */
    static File root() {
        return new File(System.getProperty("user.home"), ".microemulator/filesystem/c");
    }

    static void waitUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            pause(10);
        }
    }

    static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Presses and releases a raw key code such as '1' (49). */
    static void key(int code) {
        world.keyPressed(code);
        world.keyReleased(code);
    }

    /** Presses and releases the key of a game action such as Canvas.FIRE. */
    static void action(int gameAction) {
        key(world.getKeyCode(gameAction));
    }

    static void hold(int gameAction) {
        world.keyPressed(world.getKeyCode(gameAction));
    }

    static void release(int gameAction) {
        world.keyReleased(world.getKeyCode(gameAction));
    }

    static void actions(int gameAction, int times) {
        for (int i = 0; i < times; i++) {
            action(gameAction);
        }
    }

    /** From wherever the game is, back to the main menu, through the game's own keys. */
    static void toMenu() {
        world();
        if (!world.inMenu) {
            if (world.screenMode == 4) {
                action(Canvas.DOWN);
                action(Canvas.FIRE);
            } else {
                if (world.screenMode != 0) {
                    key(Canvas.KEY_NUM0);
                }
                key(Canvas.KEY_NUM9);
            }
        }
        waitUntil(() -> world.inMenu);
        // any page back to the main menu: About and the lists return on FIRE over "Back"
        while (world.commandHandler.screen != 0) {
            actions(Canvas.UP, 8);
            action(Canvas.FIRE);
        }
        actions(Canvas.UP, 8);
    }

    /** Main menu item 1..7 picked with FIRE. */
    static void menu(int item) {
        toMenu();
        actions(Canvas.DOWN, item - 1);
        action(Canvas.FIRE);
    }

    /** Whether the display shows the given screen, within the deadline. */
    static void waitForCurrent(Object screen) {
        waitUntil(() -> midlet.display.getCurrent() == screen);
    }

    /** The flat world (type 1) in the given game mode; in survival the player has landed on its grass. */
    static WorldCanvas flat(int gameMode) {
        newWorld(gameMode, 1);
        if (gameMode == 0) {
            waitUntil(() -> world.player.pixelY == ground() - 32 && world.player.velocity == 0);
        }
        world.player.direction = 1;
        world.hotbarIndex = 0;
        waitUntil(() -> world.chunkFlags[world.player.pixelX / 256] == 1);
        return world;
    }

    /** The flat world's row above the grass, where the player's feet are. */
    static int feet() {
        return world.mapHeight - 6;
    }

    /** A block set into the front layer the way the game sets one, with its collision. */
    static void block(int x, int y, int id) {
        world.foregroundMap[y][x] = id;
        world.updateCell(x, y);
    }

    /** The top of the flat world's grass in pixels. */
    static int ground() {
        return (world.mapHeight - 5) * 16;
    }

    /** Adds a mob of the given type the way MobSpawnTask does, at a pixel position. */
    static Mob addMob(int type, int pixelX, int pixelY) {
        MobType template = (MobType) world.mobTypes.elementAt(type);
        Mob mob = new Mob(Image.createImage(world.maskImage, 0, 0, template.width, template.height, 0), world.mobs.size(), type, template);
        mob.pixelX = pixelX;
        mob.pixelY = pixelY;
        mob.tileY = pixelY / 16;
        world.mobs.addElement(mob);
        return mob;
    }

    /** Puts a stack into an inventory slot. */
    static void put(int row, int col, int id, int count) {
        world.inventory.slots[row][col] = id;
        world.inventory.counts[row][col] = count;
    }

    /** How many of an item the inventory's rows 0..4 hold. */
    static int held(int id) {
        int n = 0;
        for (int row = 0; row < 5; row++) {
            for (int col = 0; col < 9; col++) {
                if (world.inventory.slots[row][col] == id) {
                    n += world.inventory.counts[row][col];
                }
            }
        }
        return n;
    }

    /** Items of an id lying in the world; a tool drop counts its stack. */
    static int dropped(int id) {
        int n = 0;
        for (int i = 0; i < world.dropItems.size(); i++) {
            Mob drop = (Mob) world.dropItems.elementAt(i);
            if (drop.index == id) {
                n += drop.health < 0 ? 1 : drop.health;
            }
        }
        return n;
    }

    /** New game through its page: game mode and type, then "Start dash!". */
    static WorldCanvas newWorld(int gameMode, int type) {
        menu(1);
        actions(Canvas.DOWN, 2);
        if (gameMode == 1) {
            action(Canvas.FIRE);
        }
        action(Canvas.DOWN);
        if (type == 1) {
            action(Canvas.FIRE);
        }
        action(Canvas.DOWN);
        action(Canvas.FIRE);
        waitUntil(() -> !world.inMenu);
        return world;
    }
}
