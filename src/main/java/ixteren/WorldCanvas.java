/*
 * Runs the game's world screen. It holds the foreground and background tile maps, the two
 * collision layers kept in step with them, the player, mobs, item drops and the inventory, and it
 * draws the HUD, crafting and furnace screens. The constructor loads every image, builds the name,
 * login and console forms, starts six timer tasks that receive this object and share its fields
 * with the paint and key callbacks, and passes long tables of block, recipe and mob numbers to
 * blockTable. paint and keyPressed hand work to commandHandler while inMenu is set and to
 * overlayScreen otherwise. Mining and placing write a map cell and then call updateCell so
 * collision follows the map. Saves are raw byte files under rootDir, and loadInventory ends by
 * calling enterWorld.
 */
package ixteren;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

public final class WorldCanvas extends Canvas {
    private boolean isLoaded = false;
    Midlet midlet;
    /**
     * Field initializers run in the order written, so blockTable and constants must be created
     * above mapWidth, mapHeight and every offsetX-sized array, which read them as they are built.
     * blockTable receives this object before the constructor body has run.
     */
    LevelData blockTable = new LevelData(this);
    /**
     * constants.offsetX sizes the per-item arrays below as offsetX + 1, so ids 1 to offsetX index
     * them directly. constants.offsetY bounds the ids that placeItem puts into the maps and that
     * spawnItemEntity remaps.
     */
    Settings constants = new Settings();
    /**
     * One java.util.Timer runs every task the constructor schedules, on a single background
     * thread, so a slow task holds back the rest. All of them touch the same fields that paint and
     * the key callbacks use on the UI thread.
     */
    private Timer timer = new Timer();
    int scrollOffset = 0;
    int tickCounter = 0;
    int selectedSlot = 0;
    Mob player;
    int screenMode = 0;
    /**
     * Column of hotbar row 0 of inventory.slots whose item tickBlockBreaking treats as the held
     * tool, placeItem places, and drawHud marks with selectorImage.
     */
    int hotbarIndex = 0;
    boolean isWalking = false;
    boolean isLoading = false;
    int creativePage = 0;
    /**
     * 9×4 grid at y 1 showing one creative page of 36 ids; refreshHudLayers fills it in mode 1
     * when gameMode is 1.
     */
    private TiledLayer creativeLayer;
    int selectedItem = 0;
    /**
     * Filled by loadImages for ids 1 to offsetX, in the same numbering TiledLayer uses for
     * terrainItems tiles. Entry 0 stays null, so drawHud draws an icon only for ids above 0.
     */
    Image[] itemIcons = new Image[this.constants.offsetX + 1];
    /**
     * 8×8 copies of itemIcons made by makeThumbnail, with the same indexes and entry 0 also null.
     */
    Image[] itemIconsSmall = new Image[this.constants.offsetX + 1];
    int cameraX = 0;
    int cameraY = 0;
    /**
     * 0 is survival and 1 creative as the code treats them: in mode 1 tickBlockBreaking breaks in
     * one call, spawnItemEntity makes no drops, placing and mining take nothing from the
     * inventory, and drawHud shows the creative page but no hearts.
     */
    int gameMode = 0;
    /**
     * Pixel spawn point written by respawnPlayer and copied to the player there.
     */
    private int spawnX = 0;
    private int spawnY = 0;
    /**
     * Column and row of the map cell that tickBlockBreaking and placeItem act on. Both index
     * foregroundMap and backgroundMap as [targetY][targetX] with no bounds check, so the pair must
     * lie inside the map.
     */
    int targetX = 0;
    int targetY = 0;
    int pendingX = 0;
    /**
     * breakTicks counts calls of tickBlockBreaking up to the block's break time; each time it gets
     * there it goes back to 0 and breakStage rises by one, and stage 5 breaks the block.
     */
    int breakTicks = 0;
    int breakStage = 0;
    int pendingTicks = 0;
    int dirtyFlag = 0;
    /**
     * Five 16×16 icons cut side by side from the top row of guiSheet.
     */
    Image[] hudIcons = new Image[5];
    boolean needsRedraw = false;
    /**
     * Starts true so paint and keyPressed go to commandHandler until enterWorld clears it.
     */
    boolean inMenu = true;
    private Image charSheet;
    /**
     * Source of the collision tiles, the cursor sprite, the drop icon and the player's image.
     */
    Image maskImage;
    Image charBody;
    Image charHead;
    Image charArm;
    /**
     * Three 12×6 strips at y 12, 18 and 24 of the character sheet; charLegFramesAlt holds the same
     * strips mirrored.
     */
    Image[] charLegFrames = new Image[3];
    Image[] charLegFramesAlt = new Image[3];
    /**
     * Eight 12×12 frames: 0 to 4 step through sheet x 0, 12, 24, 12, 0 unmirrored, and 5 to 7
     * through 12, 24, 12 mirrored.
     */
    Image[] charFrames = new Image[8];
    /**
     * Six 16×12 frames: x 0, 16, 0 unmirrored, then the same three mirrored.
     */
    Image[] mobFrames = new Image[6];
    int clockTicks = 0;
    int frameCount = 0;
    int ticksSinceSave = 0;
    Image selectorImage;
    private Image terrainItems;
    private Image guiSheet;
    Image highlightImage;
    private Image heartsImage;
    /**
     * Ten hearts of 8×7, filled by refreshHudLayers and painted by drawHud only in survival.
     */
    private TiledLayer healthBar;
    Image cloudImage;
    Image sunImage;
    /**
     * resetWorld restores these start values, and updateCelestialCycle moves the sun from them.
     */
    double sunX = -32.0d;
    double sunY = 160.0d;
    private double sunSpeed = 5.5d;
    Image[] moonFrames = new Image[4];
    /**
     * Index into moonFrames, 0 to 3; updateCelestialCycle advances it once at phase 40 and wraps 4
     * to 0.
     */
    int moonFrame = 0;
    double moonX = 193.0d;
    double moonY = 0.0d;
    private double moonSpeed = 5.5d;
    private Image particleSheet;
    Image[] particleFrames = new Image[6];
    /**
     * Position in the day cycle. updateCelestialCycle moves sun and moon only on even values, and
     * resetWorld sets it back to 0.
     */
    int celestialPhase = 0;
    /**
     * Both come from blockTable when the field is initialised and size every map-shaped array
     * below; no code here assigns them again.
     */
    int mapWidth = this.blockTable.spawnRange;
    int mapHeight = this.blockTable.spawnHeight;
    /**
     * Indexed [row][column], with row 0 at the top. Values are tile ids; saveWorld writes each as
     * one byte and loadWorld reads it back as 0 to 255.
     */
    int[][] foregroundMap = new int[this.mapHeight][this.mapWidth];
    int[][] backgroundMap = new int[this.mapHeight][this.mapWidth];
    /**
     * One 16 px cell per map tile, made in the constructor from maskImage. updateCell keeps a cell
     * at 1 where the foreground tile is nonzero and isSolid accepts it, 0 elsewhere, and movement
     * tests sprites against it.
     */
    TiledLayer collisionLayer;
    /**
     * Same grid as collisionLayer; cell 1 marks foreground tiles that blockFalls flags.
     * updateMobPhysics caps fall speed at 1 while a mob overlaps such a cell, and updateMobFall
     * reads it too.
     */
    private TiledLayer itemCollisionLayer;
    Vector mobs = new Vector();
    Inventory inventory = new Inventory(this);
    /**
     * 9×4 view of inventory rows 1 to 4, placed at y 256 by loadImages.
     */
    private TiledLayer craftingGrid;
    /**
     * 9×1 view of inventory row 0, moved to the inventory origin by refreshHudLayers.
     */
    private TiledLayer hotbarLayer;
    private Image invBackground;
    private Image craftBackground;
    private Image craftBigBackground;
    private Image furnaceBackground;
    private Image removeItemIcon;
    private Image slotImage;
    /**
     * 75 is the length of the character string drawText searches: 26 lower-case letters, 10
     * digits, 12 signs, 26 capitals and '^'. Each index of that string selects the glyph cut at x
     * = index × 8 of signsSheet.
     */
    private int glyphCount = 75;
    private Image signsSheet;
    private Image[] fontGlyphs = new Image[this.glyphCount];
    MenuCanvas commandHandler;
    private GameCanvas overlayScreen;
    private Image buttonSheet;
    Image buttonUp;
    Image buttonDown;
    /**
     * Item drops made by spawnItemEntity as Mob objects drawn with dropIcon; resetWorld empties
     * it.
     */
    Vector dropItems = new Vector();
    private Image dropIcon;
    Image logoImage;
    boolean isSwinging = false;
    Sprite cursorSprite;
    int walkSpeed = 4;
    boolean isJumping = false;
    int jumpStrength = 1;
    Image rainImage;
    Image snowImage;
    int leftBound = -160;
    int centerBound = 0;
    int rightBound = 160;
    int scrollDir = 1;
    int topBound = -160;
    int centerY = 0;
    int bottomBound = 160;
    int scrollSpeed = 4;
    int barX = 24;
    int barY = 132;
    int barHeight = 224;
    int shakeX = 0;
    int textMargin = 18;
    int textLineHeight = 26;
    /**
     * One entry per 16-column chunk. mapWidth / 16 drops any columns past the last full chunk, so
     * a 250-column map has only 15 chunks. resetWorld zeroes chunkFlags and chunkCounters.
     */
    int[] chunkFlags = new int[this.mapWidth / 16];
    int[] chunkFlagsB = new int[this.mapWidth / 16];
    int[] chunkCounters = new int[this.mapWidth / 16];
    /**
     * One timer per map column; tickBlockBreaking sets it to 5 to 24 when a background tile 47
     * breaks in that column.
     */
    int[] columnTimers = new int[this.mapWidth];
    /**
     * Left at Java's default of 0 unless set elsewhere; randomSpawnX draws columns from this chunk
     * through maxSpawnChunk.
     */
    int minSpawnChunk;
    int maxSpawnChunk = 0;
    int lightLevel = 0;
    /**
     * Recipe strings parsed on every call by matchCraftingRecipe and matchFurnaceRecipe, in the
     * formats their comments give.
     */
    Vector craftingRecipes = new Vector();
    Vector furnaceRecipes = new Vector();
    /**
     * 2×2 view of slot rows 5 and 6, columns 0 and 1; bigCraftingLayer is the 3×3 view of rows 5
     * to 7, columns 0 to 2.
     */
    private TiledLayer craftingLayer;
    private TiledLayer bigCraftingLayer;
    /**
     * Set by the match methods, with -1 when no entry matched. drawHud draws the result icon only
     * when it is above 0 and the count only when above 1.
     */
    int craftResult = 0;
    int craftResultCount = 0;
    /**
     * Set by loadWorld and cleared by enterWorld and by saveInventory.
     */
    boolean isSavingWorld = false;
    boolean weatherEnabled = true;
    boolean showClouds = true;
    boolean mobsEnabled = true;
    boolean drawMobHealth = false;
    boolean physicsEnabled = true;
    int tickCount = 0;
    /**
     * Used as a folder name under rootDir plus ixteren/saves/ by every save and load method.
     */
    String worldName = "";
    Form worldNameForm = new Form("enter name of world");
    /**
     * Twelve characters at most; constraint 0 is TextField.ANY.
     */
    TextField worldNameField = new TextField("", "", 12, 0);
    /**
     * Type 4 is Command.OK, with priority 1.
     */
    Command okCommand = new Command("OK", 4, 1);
    /**
     * Save paths append "ixteren/saves/" straight to this value, so it must end with '/'.
     */
    String rootDir = System.getProperty("fileconn.dir.photos");
    boolean listRequested = false;
    boolean menuShown = false;
    boolean saveRequested = false;
    boolean loadRequested = false;
    boolean foldersRequested = false;
    Vector savedWorldNames = new Vector();
    private Form loginForm = new Form("login form");
    TextField loginNameField = new TextField("", "", 12, 0);
    /**
     * Constraint 65536 is TextField.PASSWORD, which masks the typed text.
     */
    TextField loginPasswordField = new TextField("", "", 12, 65536);
    Command loginOkCommand = new Command("OK", 4, 1);
    /**
     * itemToolType 0 means the item is not a tool, which is what isToolItem tests. Of the nonzero
     * values, 3, 4 and 2 speed up mining in tickBlockBreaking, and 5 to 8 give updateToolBonuses
     * its four bonuses; itemToolLevel is the level read in both places.
     */
    int[] itemToolType = new int[this.constants.offsetX + 1];
    int[] itemToolLevel = new int[this.constants.offsetX + 1];
    /**
     * Block tables are sized offsetX + 1 like the item tables above, since items such as 102 are
     * placed as blocks too; blocks proper are ids 0 to offsetY.
     */
    boolean[] blockPassable = new boolean[this.constants.offsetX + 1];
    boolean[] blockUnbreakable = new boolean[this.constants.offsetX + 1];
    int[] itemRemap = new int[this.constants.offsetX + 1];
    boolean[] blockNoSpawn = new boolean[this.constants.offsetX + 1];
    int[] blockUseAction = new int[this.constants.offsetX + 1];
    int[] blockBreakTime = new int[this.constants.offsetX + 1];
    int[] blockToolKind = new int[this.constants.offsetX + 1];
    int[] blockPlaceKind = new int[this.constants.offsetX + 1];
    boolean[] blockFalls = new boolean[this.constants.offsetX + 1];
    Form consoleForm = new Form("console");
    /**
     * Thirty characters at most.
     */
    TextField consoleField = new TextField("", "", 30, 0);
    Command consoleOk = new Command("OK", 4, 1);
    /**
     * Type 2 is Command.BACK.
     */
    Command consoleBack = new Command("Back", 2, 1);
    /**
     * Unlabelled text item shown under the console input field.
     */
    StringItem consoleOutput = new StringItem("", null);
    int cursorFrame = 0;
    int animFrame = 0;
    boolean isRunning = true;
    Vector mobTypes = new Vector();
    /**
     * Mobs made by spawnThrownItem; each gets the list size at creation as its second constructor
     * argument.
     */
    Vector thrownItems = new Vector();
    /**
     * Both are cut from the same 16×16 spot of guiSheet; slotHighlightRed is the mirrored copy.
     */
    Image slotHighlight;
    Image slotHighlightRed;
    /**
     * Divisors that damageMob applies to the player's damage of kinds 1 to 4. updateToolBonuses
     * sets each one from slot row 5, columns 4 to 7, and 0 turns the divisor off.
     */
    private int tool1Bonus = 0;
    private int tool2Bonus = 0;
    private int tool3Bonus = 0;
    private int tool4Bonus = 0;

    /**
     * Cuts every sprite, icon and glyph from a few sheet images and builds the TiledLayers, so it
     * must run before anything uses them; the constructor calls it before the collision layers,
     * which need maskImage. Transform 2 in these createImage calls is Sprite.TRANS_MIRROR, giving
     * left-right mirrored copies. A failed load in either try block is dropped, and the slicing
     * that follows then works on a null image.
     */
    private void loadImages() {
        try {
            this.charSheet = Image.createImage("/ixteren/mobs/Char.png");
            this.maskImage = Image.createImage("/ixteren/Mask.png");
        } catch (Exception e) {
        }
        // charBody and charHead are the same 8×20 region at (0, 12); only the transform differs.
        this.charBody = Image.createImage(this.charSheet, 0, 12, 8, 20, 0);
        this.charHead = Image.createImage(this.charSheet, 0, 12, 8, 20, 2);
        this.charArm = Image.createImage(this.charSheet, 8, 12, 4, 12, 0);
        this.charFrames[0] = Image.createImage(this.charSheet, 0, 32, 12, 12, 0);
        this.charFrames[1] = Image.createImage(this.charSheet, 12, 32, 12, 12, 0);
        this.charFrames[2] = Image.createImage(this.charSheet, 24, 32, 12, 12, 0);
        this.charFrames[3] = Image.createImage(this.charSheet, 12, 32, 12, 12, 0);
        this.charFrames[4] = Image.createImage(this.charSheet, 0, 32, 12, 12, 0);
        this.charFrames[5] = Image.createImage(this.charSheet, 12, 32, 12, 12, 2);
        this.charFrames[6] = Image.createImage(this.charSheet, 24, 32, 12, 12, 2);
        this.charFrames[7] = Image.createImage(this.charSheet, 12, 32, 12, 12, 2);
        this.charLegFrames[0] = Image.createImage(this.charSheet, 12, 12, 12, 6, 0);
        this.charLegFrames[1] = Image.createImage(this.charSheet, 12, 18, 12, 6, 0);
        this.charLegFrames[2] = Image.createImage(this.charSheet, 12, 24, 12, 6, 0);
        this.charLegFramesAlt[0] = Image.createImage(this.charSheet, 12, 12, 12, 6, 2);
        this.charLegFramesAlt[1] = Image.createImage(this.charSheet, 12, 18, 12, 6, 2);
        this.charLegFramesAlt[2] = Image.createImage(this.charSheet, 12, 24, 12, 6, 2);
        this.mobFrames[0] = Image.createImage(this.charSheet, 0, 0, 16, 12, 0);
        this.mobFrames[1] = Image.createImage(this.charSheet, 16, 0, 16, 12, 0);
        this.mobFrames[2] = Image.createImage(this.charSheet, 0, 0, 16, 12, 0);
        this.mobFrames[3] = Image.createImage(this.charSheet, 0, 0, 16, 12, 2);
        this.mobFrames[4] = Image.createImage(this.charSheet, 16, 0, 16, 12, 2);
        this.mobFrames[5] = Image.createImage(this.charSheet, 0, 0, 16, 12, 2);
        try {
            this.terrainItems = Image.createImage("/ixteren/terrain/TerrainItems.png");
            this.guiSheet = Image.createImage("/ixteren/gui/Gui.png");
            this.invBackground = Image.createImage("/ixteren/gui/Inv.png");
            this.craftBackground = Image.createImage("/ixteren/gui/Craft.png");
            this.craftBigBackground = Image.createImage("/ixteren/gui/CraftBig.png");
            this.furnaceBackground = Image.createImage("/ixteren/gui/Furnace.png");
            this.removeItemIcon = Image.createImage("/ixteren/gui/RemoveItem.png");
            this.slotImage = Image.createImage("/ixteren/gui/Slot.png");
            this.signsSheet = Image.createImage("/ixteren/Signs.png");
            this.buttonSheet = Image.createImage("/ixteren/Button.png");
            this.particleSheet = Image.createImage("/ixteren/terrain/Particle.png");
            this.logoImage = Image.createImage("/ixteren/Logo.png");
            this.rainImage = Image.createImage("/ixteren/terrain/Rain.png");
            this.snowImage = Image.createImage("/ixteren/terrain/Snow.png");
            this.cloudImage = Image.createImage("/ixteren/terrain/Cloud.png");
        } catch (Exception e2) {
        }
        // Regions of guiSheet: the selector, highlight and slot highlights on the row at y 16, the
        // 32×32 sun at x 80, and the 24×7 heart strip at (0, 16).
        this.highlightImage = Image.createImage(this.guiSheet, 48, 16, 16, 16, 0);
        this.selectorImage = Image.createImage(this.guiSheet, 32, 16, 16, 16, 0);
        this.heartsImage = Image.createImage(this.guiSheet, 0, 16, 24, 7, 0);
        this.sunImage = Image.createImage(this.guiSheet, 80, 0, 32, 32, 0);
        this.slotHighlight = Image.createImage(this.guiSheet, 112, 16, 16, 16, 0);
        this.slotHighlightRed = Image.createImage(this.guiSheet, 112, 16, 16, 16, 2);
        // TiledLayer numbers the 16×16 tiles of terrainItems from 1, left to right then top to
        // bottom, and 0 means empty, so hotbarLayer and the grids below can take an item id
        // directly as the cell value.
        this.hotbarLayer = new TiledLayer(9, 1, this.terrainItems, 16, 16);
        // heartsImage holds three 8×7 tiles, numbered 1 to 3, which refreshHudLayers picks by
        // health.
        this.healthBar = new TiledLayer(10, 1, this.heartsImage, 8, 7);
        this.craftingGrid = new TiledLayer(9, 4, this.terrainItems, 16, 16);
        this.craftingGrid.setPosition(this.inventory.originX, 256);
        // The 2×2 and 3×3 layers sit 3 px inside the backgrounds drawHud draws at (178, 192) and
        // (162, 176).
        this.craftingLayer = new TiledLayer(2, 2, this.terrainItems, 16, 16);
        this.craftingLayer.setPosition(181, 195);
        this.bigCraftingLayer = new TiledLayer(3, 3, this.terrainItems, 16, 16);
        this.bigCraftingLayer.setPosition(165, 179);
        this.creativeLayer = new TiledLayer(9, 4, this.terrainItems, 16, 16);
        this.creativeLayer.setPosition(this.inventory.originX, 1);
        // k << 4 is k × 16, so icon k starts at x 16k.
        for (int k = 0; k < 5; k++) {
            this.hudIcons[k] = Image.createImage(this.guiSheet, k << 4, 0, 16, 16, 0);
        }
        // Walks the sheet in 16-column rows: itemCol wraps to 0 at 16 and itemRow goes up. Item n
        // ends at column (n − 1) % 16 and row (n − 1) / 16; for n = 17 the seventeenth pass wraps
        // itemCol to 0 and cuts the tile at pixel (0, 16). This lines up with TiledLayer's
        // numbering only while the sheet is 256 px wide.
        int itemSlot = 1;
        int itemCol = -1;
        int itemRow = 0;
        for (int item = 0; item < this.constants.offsetX; item++) {
            itemCol++;
            if (itemCol >= 16) {
                itemCol = 0;
                itemRow++;
            }
            this.itemIcons[itemSlot] = Image.createImage(this.terrainItems, itemCol << 4, itemRow << 4, 16, 16, 0);
            this.itemIconsSmall[itemSlot] = makeThumbnail(this.itemIcons[itemSlot], 8, 8);
            itemSlot++;
        }
        // Glyph i is the 8×12 cell at x = i × 8, so signsSheet must be at least glyphCount × 8 =
        // 600 px wide.
        for (int index = 0; index < this.glyphCount; index++) {
            this.fontGlyphs[index] = Image.createImage(this.signsSheet, index * 8, 0, 8, 12, 0);
        }
        // Two 112×20 button states stacked at y 0 and 20.
        this.buttonUp = Image.createImage(this.buttonSheet, 0, 0, 112, 20, 0);
        this.buttonDown = Image.createImage(this.buttonSheet, 0, 20, 112, 20, 0);
        for (int k = 0; k < 6; k++) {
            this.particleFrames[k] = Image.createImage(this.particleSheet, k << 4, 0, 16, 16, 0);
        }
        // The 8×8 top-left corner of maskImage, shared by every item drop.
        this.dropIcon = Image.createImage(this.maskImage, 0, 0, 8, 8, 0);
        // Four 32×32 frames along guiSheet's row at y 32; k << 5 is k × 32.
        for (int k = 0; k < 4; k++) {
            this.moonFrames[k] = Image.createImage(this.guiSheet, k << 5, 32, 32, 32, 0);
        }
        // 16×16 frames of maskImage. Reference pixel (8, 0) is the top middle of a frame, and
        // (-20, -20) keeps the sprite off the screen until something moves it.
        this.cursorSprite = new Sprite(this.maskImage, 16, 16);
        this.cursorSprite.defineReferencePixel(8, 0);
        this.cursorSprite.setRefPixelPosition(-20, -20);
    }

    /**
     * Wires the forms, loads images, builds the layers and helpers, starts the timers, then passes
     * block, recipe, pair and mob data to blockTable. The order matters: loadImages must precede
     * the layers made from maskImage, and commandHandler must exist before setCommandListener
     * receives it.
     */
    public WorldCanvas(Midlet midlet) {
        this.midlet = midlet;
        // The world-name and login forms get their fields and commands now and their listener once
        // commandHandler exists.
        this.worldNameForm.append(this.worldNameField);
        this.worldNameForm.addCommand(this.okCommand);
        this.loginForm.append(this.loginNameField);
        this.loginForm.append(this.loginPasswordField);
        this.loginForm.addCommand(this.loginOkCommand);
        loadImages();
        // Map-sized collision grids, one 16 px cell per tile, every cell 0 until updateCell or
        // updateBackgroundCell sets it.
        this.collisionLayer = new TiledLayer(this.mapWidth, this.mapHeight, this.maskImage, 16, 16);
        this.itemCollisionLayer = new TiledLayer(this.mapWidth, this.mapHeight, this.maskImage, 16, 16);
        this.commandHandler = new MenuCanvas(this);
        this.worldNameForm.setCommandListener(this.commandHandler);
        this.loginForm.setCommandListener(this.commandHandler);
        this.loginForm.append("\u0420\u045f\u0420\u0455 \u0420\u0406\u0420\u0455\u0420\u0457\u0421\u0402\u0420\u0455\u0421\u0403\u0420\u00b0\u0420\u0458 \u0421\u0402\u0420\u00b5\u0420\u0456\u0420\u0451\u0421\u0403\u0421\u201a\u0421\u0402\u0420\u00b0\u0421\u2020\u0420\u0451\u0420\u0451: http://community.example/page");
        // The console form shows the input field above consoleOutput, with OK and Back commands.
        this.consoleForm.append(this.consoleField);
        this.consoleForm.append(this.consoleOutput);
        this.consoleForm.addCommand(this.consoleOk);
        this.consoleForm.addCommand(this.consoleBack);
        this.consoleForm.setCommandListener(this.commandHandler);
        this.overlayScreen = new GameCanvas(this);
        this.player = new Mob(Image.createImage(this.maskImage, 0, 0, 8, 32, 0), -1, 0, null);
        // schedule with only a delay runs once, so UpdateTask fires a single time after 5 s. The
        // rest repeat: GameLoopTask every 20 ms at fixed rate, 50 runs a second, after 500 ms;
        // RepaintTask every 50 ms with fixed delay; WorldTicker every second; MobSpawnTask every
        // 60 s; FallingBlockTask every 500 ms after 5 s. WorldTicker and MobSpawnTask start with
        // no delay, so they can run while the blockTable calls below are still being made.
        this.timer.schedule(new UpdateTask(this), 5000L);
        this.timer.scheduleAtFixedRate(new GameLoopTask(this), 500L, 20L);
        this.timer.schedule(new RepaintTask(this), 500L, 50L);
        this.timer.scheduleAtFixedRate(new WorldTicker(this), 0L, 1000L);
        this.timer.schedule(new MobSpawnTask(this), 0L, 60000L);
        this.timer.schedule(new FallingBlockTask(this), 5000L, 500L);
        this.mobTypes.addElement(new MobType(this));
        this.blockTable.setPassable(0);
        this.blockTable.setPassable(8);
        this.blockTable.setPassable(9);
        this.blockTable.setPassable(38);
        this.blockTable.setPassable(40);
        this.blockTable.setPassable(44);
        this.blockTable.setPassable(45);
        this.blockTable.setPassable(46);
        this.blockTable.setPassable(47);
        this.blockTable.setPassable(48);
        this.blockTable.setUnbreakable(6);
        this.blockTable.setUnbreakable(8);
        this.blockTable.setUnbreakable(9);
        this.blockTable.setUseAction(12, 1);
        this.blockTable.setUseAction(13, 3);
        this.blockTable.setUseAction(45, 2);
        // setLimit and setCost below each take an id and one number; together they cover most ids
        // from 1 to 52, and setCost's number can be negative.
        this.blockTable.setLimit(1, 50);
        this.blockTable.setLimit(2, 6);
        this.blockTable.setLimit(3, 6);
        this.blockTable.setLimit(4, 50);
        this.blockTable.setLimit(5, 15);
        this.blockTable.setLimit(7, 2);
        this.blockTable.setLimit(10, 40);
        this.blockTable.setLimit(11, 15);
        this.blockTable.setLimit(12, 15);
        this.blockTable.setLimit(13, 40);
        this.blockTable.setLimit(14, 15);
        this.blockTable.setLimit(15, 6);
        this.blockTable.setLimit(17, 25);
        this.blockTable.setLimit(18, 55);
        this.blockTable.setLimit(19, 60);
        this.blockTable.setLimit(20, 60);
        this.blockTable.setLimit(21, 80);
        this.blockTable.setLimit(22, 150);
        this.blockTable.setLimit(23, 150);
        this.blockTable.setLimit(24, 150);
        this.blockTable.setLimit(25, 40);
        this.blockTable.setLimit(26, 200);
        this.blockTable.setLimit(27, 40);
        this.blockTable.setLimit(28, 2);
        this.blockTable.setLimit(29, 10);
        this.blockTable.setLimit(30, 6);
        this.blockTable.setLimit(31, 6);
        this.blockTable.setLimit(32, 6);
        this.blockTable.setLimit(33, 6);
        this.blockTable.setLimit(34, 2);
        this.blockTable.setLimit(35, 6);
        this.blockTable.setLimit(36, 40);
        this.blockTable.setLimit(37, 6);
        this.blockTable.setLimit(38, 40);
        this.blockTable.setLimit(39, 60);
        this.blockTable.setLimit(40, 2);
        this.blockTable.setLimit(41, 20);
        this.blockTable.setLimit(42, 20);
        this.blockTable.setLimit(43, 20);
        this.blockTable.setLimit(44, 6);
        this.blockTable.setLimit(45, 10);
        this.blockTable.setLimit(49, 6);
        this.blockTable.setLimit(50, 6);
        this.blockTable.setLimit(51, 6);
        this.blockTable.setLimit(52, 6);
        this.blockTable.setCost(1, 1);
        this.blockTable.setCost(2, -2);
        this.blockTable.setCost(3, -2);
        this.blockTable.setCost(4, 1);
        this.blockTable.setCost(5, -1);
        this.blockTable.setCost(7, -2);
        this.blockTable.setCost(10, 1);
        this.blockTable.setCost(11, -1);
        this.blockTable.setCost(12, -1);
        this.blockTable.setCost(13, 1);
        this.blockTable.setCost(14, -1);
        this.blockTable.setCost(15, -2);
        this.blockTable.setCost(17, 1);
        this.blockTable.setCost(18, 2);
        this.blockTable.setCost(19, 3);
        this.blockTable.setCost(20, 3);
        this.blockTable.setCost(21, 3);
        this.blockTable.setCost(22, 3);
        this.blockTable.setCost(23, 3);
        this.blockTable.setCost(24, 3);
        this.blockTable.setCost(25, 1);
        this.blockTable.setCost(26, 5);
        this.blockTable.setCost(27, 1);
        this.blockTable.setCost(29, -1);
        this.blockTable.setCost(30, -2);
        this.blockTable.setCost(31, -2);
        this.blockTable.setCost(32, -2);
        this.blockTable.setCost(36, 1);
        this.blockTable.setCost(44, -1);
        this.blockTable.setCost(45, -1);
        this.blockTable.setActive(8);
        this.blockTable.setActive(34);
        this.blockTable.setActive(37);
        this.blockTable.setActive(38);
        this.blockTable.setActive(39);
        this.blockTable.setActive(40);
        this.blockTable.setActive(44);
        this.blockTable.setActive(45);
        this.blockTable.setActive(46);
        this.blockTable.setActive(47);
        this.blockTable.setActive(48);
        this.blockTable.setGroup(1, 4);
        this.blockTable.setGroup(2, 3);
        this.blockTable.setGroup(15, 3);
        this.blockTable.setGroup(17, 81);
        this.blockTable.setGroup(46, -1);
        this.blockTable.setGroup(47, -1);
        this.blockTable.setTileType(7, 1);
        this.blockTable.setTileType(8, 2);
        this.blockTable.setTileType(9, 3);
        this.blockTable.setTileType(30, 1);
        this.blockTable.setLocked(8);
        this.blockTable.setLocked(9);
        this.blockTable.setLocked(44);
        // Each addRecord call below takes eleven numbers. These nine put 29 in each of the first
        // nine argument positions in turn, keeping the last two the same. matchCraftingRecipe's
        // entries likewise carry nine ingredient ids, a result and a count.
        this.blockTable.addRecord(29, 0, 0, 0, 0, 0, 0, 0, 0, 5, 4);
        this.blockTable.addRecord(0, 29, 0, 0, 0, 0, 0, 0, 0, 5, 4);
        this.blockTable.addRecord(0, 0, 29, 0, 0, 0, 0, 0, 0, 5, 4);
        this.blockTable.addRecord(0, 0, 0, 29, 0, 0, 0, 0, 0, 5, 4);
        this.blockTable.addRecord(0, 0, 0, 0, 29, 0, 0, 0, 0, 5, 4);
        this.blockTable.addRecord(0, 0, 0, 0, 0, 29, 0, 0, 0, 5, 4);
        this.blockTable.addRecord(0, 0, 0, 0, 0, 0, 29, 0, 0, 5, 4);
        this.blockTable.addRecord(0, 0, 0, 0, 0, 0, 0, 29, 0, 5, 4);
        this.blockTable.addRecord(0, 0, 0, 0, 0, 0, 0, 0, 29, 5, 4);
        // Read as a 3×3 block in row order, the first nine arguments place a 2×2 square of 5 in
        // each of the four places it fits.
        this.blockTable.addRecord(5, 5, 0, 5, 5, 0, 0, 0, 0, 12, 1);
        this.blockTable.addRecord(0, 5, 5, 0, 5, 5, 0, 0, 0, 12, 1);
        this.blockTable.addRecord(0, 0, 0, 5, 5, 0, 5, 5, 0, 12, 1);
        this.blockTable.addRecord(0, 0, 0, 0, 5, 5, 0, 5, 5, 12, 1);
        // Same reading: a vertical pair of 5 in each of the six places it fits.
        this.blockTable.addRecord(5, 0, 0, 5, 0, 0, 0, 0, 0, 92, 4);
        this.blockTable.addRecord(0, 5, 0, 0, 5, 0, 0, 0, 0, 92, 4);
        this.blockTable.addRecord(0, 0, 5, 0, 0, 5, 0, 0, 0, 92, 4);
        this.blockTable.addRecord(0, 0, 0, 5, 0, 0, 5, 0, 0, 92, 4);
        this.blockTable.addRecord(0, 0, 0, 0, 5, 0, 0, 5, 0, 92, 4);
        this.blockTable.addRecord(0, 0, 0, 0, 0, 5, 0, 0, 5, 92, 4);
        // 81 over 92 as a vertical pair, again in all six places.
        this.blockTable.addRecord(81, 0, 0, 92, 0, 0, 0, 0, 0, 48, 4);
        this.blockTable.addRecord(0, 81, 0, 0, 92, 0, 0, 0, 0, 48, 4);
        this.blockTable.addRecord(0, 0, 81, 0, 0, 92, 0, 0, 0, 48, 4);
        this.blockTable.addRecord(0, 0, 0, 81, 0, 0, 92, 0, 0, 48, 4);
        this.blockTable.addRecord(0, 0, 0, 0, 81, 0, 0, 92, 0, 48, 4);
        this.blockTable.addRecord(0, 0, 0, 0, 0, 81, 0, 0, 92, 48, 4);
        // 2×2 squares of 7 in all four places.
        this.blockTable.addRecord(7, 7, 0, 7, 7, 0, 0, 0, 0, 10, 1);
        this.blockTable.addRecord(0, 7, 7, 0, 7, 7, 0, 0, 0, 10, 1);
        this.blockTable.addRecord(0, 0, 0, 7, 7, 0, 7, 7, 0, 10, 1);
        this.blockTable.addRecord(0, 0, 0, 0, 7, 7, 0, 7, 7, 10, 1);
        // A full top row of 5 with a column of 92 under its middle.
        this.blockTable.addRecord(5, 5, 5, 0, 92, 0, 0, 92, 0, 129, 20);
        // A row of 49 over a row of 5, once at the top and once lower down.
        this.blockTable.addRecord(49, 49, 49, 5, 5, 5, 0, 0, 0, 45, 1);
        this.blockTable.addRecord(0, 0, 0, 49, 49, 49, 5, 5, 5, 45, 1);
        // The same shape as the 5, 5, 5 call above, with 4, 86, 87 and 83 in the top row.
        this.blockTable.addRecord(4, 4, 4, 0, 92, 0, 0, 92, 0, 130, 40);
        this.blockTable.addRecord(86, 86, 86, 0, 92, 0, 0, 92, 0, 131, 60);
        this.blockTable.addRecord(87, 87, 87, 0, 92, 0, 0, 92, 0, 132, 80);
        this.blockTable.addRecord(83, 83, 83, 0, 92, 0, 0, 92, 0, 133, 99);
        // Each pair is a left-right mirror: two of a material on top, one more down one side, and
        // 92 down the centre.
        this.blockTable.addRecord(5, 5, 0, 5, 92, 0, 0, 92, 0, 145, 20);
        this.blockTable.addRecord(0, 5, 5, 0, 92, 5, 0, 92, 0, 145, 20);
        this.blockTable.addRecord(4, 4, 0, 4, 92, 0, 0, 92, 0, 146, 40);
        this.blockTable.addRecord(0, 4, 4, 0, 92, 4, 0, 92, 0, 146, 40);
        this.blockTable.addRecord(86, 86, 0, 86, 92, 0, 0, 92, 0, 147, 60);
        this.blockTable.addRecord(0, 86, 86, 0, 92, 86, 0, 92, 0, 147, 60);
        this.blockTable.addRecord(87, 87, 0, 87, 92, 0, 0, 92, 0, 148, 60);
        this.blockTable.addRecord(0, 87, 87, 0, 92, 87, 0, 92, 0, 148, 60);
        this.blockTable.addRecord(83, 83, 0, 83, 92, 0, 0, 92, 0, 149, 99);
        this.blockTable.addRecord(0, 83, 83, 0, 92, 83, 0, 92, 0, 149, 99);
        // 2×2 squares of 96 in all four places.
        this.blockTable.addRecord(96, 96, 0, 96, 96, 0, 0, 0, 0, 49, 1);
        this.blockTable.addRecord(0, 96, 96, 0, 96, 96, 0, 0, 0, 49, 1);
        this.blockTable.addRecord(0, 0, 0, 96, 96, 0, 96, 96, 0, 49, 1);
        this.blockTable.addRecord(0, 0, 0, 0, 96, 96, 0, 96, 96, 49, 1);
        // 4 in every position except the centre.
        this.blockTable.addRecord(4, 4, 4, 4, 0, 4, 4, 4, 4, 13, 1);
        // Two left-right mirror images of the same shape.
        this.blockTable.addRecord(96, 92, 0, 96, 0, 92, 96, 92, 0, 90, 25);
        this.blockTable.addRecord(0, 92, 96, 92, 0, 96, 0, 92, 96, 90, 25);
        this.blockTable.addRecord(92, 0, 92, 92, 92, 92, 92, 0, 92, 44, 4);
        // One material over two 92s, placed in each of the three columns, for 5, 4, 86, 87 and 83
        // in turn.
        this.blockTable.addRecord(5, 0, 0, 92, 0, 0, 92, 0, 0, 113, 20);
        this.blockTable.addRecord(5, 0, 0, 92, 0, 0, 92, 0, 0, 113, 20);
        this.blockTable.addRecord(0, 5, 0, 0, 92, 0, 0, 92, 0, 113, 20);
        this.blockTable.addRecord(0, 0, 5, 0, 0, 92, 0, 0, 92, 113, 20);
        this.blockTable.addRecord(4, 0, 0, 92, 0, 0, 92, 0, 0, 114, 40);
        this.blockTable.addRecord(0, 4, 0, 0, 92, 0, 0, 92, 0, 114, 40);
        this.blockTable.addRecord(0, 0, 4, 0, 0, 92, 0, 0, 92, 114, 40);
        this.blockTable.addRecord(86, 0, 0, 92, 0, 0, 92, 0, 0, 115, 60);
        this.blockTable.addRecord(0, 86, 0, 0, 92, 0, 0, 92, 0, 115, 60);
        this.blockTable.addRecord(0, 0, 86, 0, 0, 92, 0, 0, 92, 115, 60);
        this.blockTable.addRecord(87, 0, 0, 92, 0, 0, 92, 0, 0, 116, 60);
        this.blockTable.addRecord(0, 87, 0, 0, 92, 0, 0, 92, 0, 116, 60);
        this.blockTable.addRecord(0, 0, 87, 0, 0, 92, 0, 0, 92, 116, 60);
        this.blockTable.addRecord(83, 0, 0, 92, 0, 0, 92, 0, 0, 117, 99);
        this.blockTable.addRecord(0, 83, 0, 0, 92, 0, 0, 92, 0, 117, 99);
        this.blockTable.addRecord(0, 0, 83, 0, 0, 92, 0, 0, 92, 117, 99);
        // Each pair places the same shape in the top two rows and in the bottom two.
        this.blockTable.addRecord(86, 86, 86, 86, 0, 86, 0, 0, 0, 134, 20);
        this.blockTable.addRecord(0, 0, 0, 86, 86, 86, 86, 0, 86, 134, 20);
        this.blockTable.addRecord(87, 87, 87, 87, 0, 87, 0, 0, 0, 135, 40);
        this.blockTable.addRecord(0, 0, 0, 87, 87, 87, 87, 0, 87, 135, 40);
        this.blockTable.addRecord(83, 83, 83, 83, 0, 83, 0, 0, 0, 136, 60);
        this.blockTable.addRecord(0, 0, 0, 83, 83, 83, 83, 0, 83, 136, 60);
        // These three fill every position except the top middle; the three after them leave the
        // centre and bottom middle empty.
        this.blockTable.addRecord(86, 0, 86, 86, 86, 86, 86, 86, 86, 137, 20);
        this.blockTable.addRecord(87, 0, 87, 87, 87, 87, 87, 87, 87, 138, 40);
        this.blockTable.addRecord(83, 0, 83, 83, 83, 83, 83, 83, 83, 139, 60);
        this.blockTable.addRecord(86, 86, 86, 86, 0, 86, 86, 0, 86, 150, 20);
        this.blockTable.addRecord(87, 87, 87, 87, 0, 87, 87, 0, 87, 151, 40);
        this.blockTable.addRecord(83, 83, 83, 83, 0, 83, 83, 0, 83, 152, 60);
        // One material in the outer columns of two rows, at the top and again lower down.
        this.blockTable.addRecord(86, 0, 86, 86, 0, 86, 0, 0, 0, 153, 20);
        this.blockTable.addRecord(0, 0, 0, 86, 0, 86, 86, 0, 86, 153, 20);
        this.blockTable.addRecord(87, 0, 87, 87, 0, 87, 0, 0, 0, 154, 40);
        this.blockTable.addRecord(0, 0, 0, 87, 0, 87, 87, 0, 87, 154, 40);
        this.blockTable.addRecord(83, 0, 83, 83, 0, 83, 0, 0, 0, 155, 60);
        this.blockTable.addRecord(0, 0, 0, 83, 0, 83, 83, 0, 83, 155, 60);
        // Three numbers per call, the same count as the '#'-terminated fields matchFurnaceRecipe
        // reads from each furnaceRecipes entry.
        this.blockTable.addFurnaceRecipe(29, 29, 81);
        this.blockTable.addFurnaceRecipe(18, 81, 86);
        this.blockTable.addFurnaceRecipe(19, 81, 87);
        // setPair takes an id and two numbers. Ids 97 to 101, 113 to 117, 129 to 133 and 145 to
        // 149 are runs of five 16 apart, which loadImages places in successive rows of the
        // 16-column item sheet; within each run the second number stays the same, 1 to 4, and the
        // third counts 1 to 5.
        this.blockTable.setPair(90, -1, 0);
        this.blockTable.setPair(97, 1, 1);
        this.blockTable.setPair(98, 1, 2);
        this.blockTable.setPair(99, 1, 3);
        this.blockTable.setPair(100, 1, 4);
        this.blockTable.setPair(101, 1, 5);
        this.blockTable.setPair(113, 2, 1);
        this.blockTable.setPair(114, 2, 2);
        this.blockTable.setPair(115, 2, 3);
        this.blockTable.setPair(116, 2, 4);
        this.blockTable.setPair(117, 2, 5);
        this.blockTable.setPair(129, 3, 1);
        this.blockTable.setPair(130, 3, 2);
        this.blockTable.setPair(131, 3, 3);
        this.blockTable.setPair(132, 3, 4);
        this.blockTable.setPair(133, 3, 5);
        this.blockTable.setPair(145, 4, 1);
        this.blockTable.setPair(146, 4, 2);
        this.blockTable.setPair(147, 4, 3);
        this.blockTable.setPair(148, 4, 4);
        this.blockTable.setPair(149, 4, 5);
        // Ids 134 to 139 and 150 to 155 take second numbers 5 to 8, each with a third number
        // counting 1 to 3.
        this.blockTable.setPair(134, 5, 1);
        this.blockTable.setPair(135, 5, 2);
        this.blockTable.setPair(136, 5, 3);
        this.blockTable.setPair(137, 6, 1);
        this.blockTable.setPair(138, 6, 2);
        this.blockTable.setPair(139, 6, 3);
        this.blockTable.setPair(150, 7, 1);
        this.blockTable.setPair(151, 7, 2);
        this.blockTable.setPair(152, 7, 3);
        this.blockTable.setPair(153, 8, 1);
        this.blockTable.setPair(154, 8, 2);
        this.blockTable.setPair(155, 8, 3);
        // Six addMobType calls with fifteen arguments each, the first an image file name.
        this.blockTable.addMobType("Zombie.png", 8, 10, 1, 60, true, 4, 0, 8, 32, 0, 118, 1, 2, 0);
        this.blockTable.addMobType("Spider.png", 2, 16, 2, 45, true, 3, 0, 26, 12, 1, 96, 1, 3, 3);
        this.blockTable.addMobType("Pig.png", 8, 10, 0, 0, false, 3, 4, 22, 14, 0, 103, 1, 3, 2);
        this.blockTable.addMobType("Sheep.png", 8, 10, 0, 0, false, 1, 3, 25, 20, 0, 49, 1, 2, 0);
        this.blockTable.addMobType("Skeleton.png", 8, 10, 2, 120, true, 4, 0, 8, 32, 2, 91, 2, 4, 3);
        this.blockTable.addMobType("Cow.png", 8, 10, 0, 0, false, 0, 3, 29, 20, 0, 103, 1, 3, 0);
    }

    public final int randomSpawnX() {
        // Shifts bind looser than +, so (maxSpawnChunk + 1 << 4) is (maxSpawnChunk + 1) × 16, and
        // the result is a column from the first of chunk minSpawnChunk through the last of chunk
        // maxSpawnChunk. With 1 and 3 the bound is 64 − 16 = 48 and the result runs 16 to 63.
        // nextInt throws IllegalArgumentException when maxSpawnChunk is below minSpawnChunk, since
        // the bound is then 0 or less.
        int x = this.blockTable.random.nextInt((this.maxSpawnChunk + 1 << 4) - (this.minSpawnChunk << 4)) + (this.minSpawnChunk << 4);
        return x;
    }

    /**
     * Scans from the top for the first row whose tile isSolid accepts and returns the row two
     * above it, or 0 if none does. A hit in row 0 or 1 gives -2 or -1.
     */
    public final int findSurfaceRow(int column) {
        int surface = 0;
        // column must be 0 to mapWidth − 1; only that column is read.
        for (int row = 0; row < this.mapHeight; row++) {
            if (isSolid(this.foregroundMap[row][column])) {
                surface = row - 2;
                break;
            }
        }
        return surface;
    }

    /**
     * commandHandler paints only while inMenu is true and no request flag is set; in every other
     * case overlayScreen paints.
     */
    protected final void paint(Graphics graphics) {
        if (!this.inMenu || this.saveRequested || this.loadRequested || this.foldersRequested || this.listRequested) {
            this.overlayScreen.paint(graphics);
        } else {
            this.commandHandler.paint(graphics);
        }
    }

    /**
     * Key presses follow inMenu alone, not the request flags that paint checks.
     */
    public final void keyPressed(int key) {
        if (this.inMenu) {
            this.commandHandler.handleKey(key);
        } else {
            this.overlayScreen.keyPressed(key);
        }
    }

    /**
     * Releases always go to overlayScreen, even while inMenu sends presses to commandHandler.
     */
    public final void keyReleased(int key) {
        this.overlayScreen.keyReleased(key);
    }

    /**
     * Syncs collisionLayer with the tile at (x, y): a nonzero tile that isSolid accepts becomes
     * cell 1, anything else cell 0. Call it after every change to foregroundMap.
     */
    public final void updateCell(int x, int y) {
        int tile = this.foregroundMap[y][x];
        if (isSolid(tile) && tile > 0) {
            this.collisionLayer.setCell(x, y, 1);
        } else {
            this.collisionLayer.setCell(x, y, 0);
        }
        // When the tile is nonzero and blockFalls flags it, itemCollisionLayer is refreshed as
        // well through updateBackgroundCell.
        if (isFallingBlock(tile) && tile > 0) {
            updateBackgroundCell(x, y);
        }
    }

    /**
     * Moves the player one pixel: 1 left, 2 up, 3 right, 4 down, any other value nothing. Each
     * case moves first, asks collidesWith at pixel level against collisionLayer, and steps back if
     * an opaque pixel overlaps a nonzero cell, so the player stops flush against a solid tile.
     * pixelX and pixelY change together with setRefPixelPosition because respawnPlayer and the
     * physics code read them directly.
     */
    public final void movePlayer(int direction) {
        switch (direction) {
            case 1:
                this.player.pixelX--;
                this.player.setRefPixelPosition(this.player.pixelX, this.player.pixelY);
                if (this.player.collidesWith(this.collisionLayer, true)) {
                    this.player.pixelX++;
                    this.player.setRefPixelPosition(this.player.pixelX, this.player.pixelY);
                    return;
                }
                return;
            case 2:
                this.player.pixelY--;
                this.player.setRefPixelPosition(this.player.pixelX, this.player.pixelY);
                if (this.player.collidesWith(this.collisionLayer, true)) {
                    this.player.pixelY++;
                    this.player.setRefPixelPosition(this.player.pixelX, this.player.pixelY);
                    return;
                }
                return;
            case 3:
                this.player.pixelX++;
                this.player.setRefPixelPosition(this.player.pixelX, this.player.pixelY);
                if (this.player.collidesWith(this.collisionLayer, true)) {
                    this.player.pixelX--;
                    this.player.setRefPixelPosition(this.player.pixelX, this.player.pixelY);
                    return;
                }
                return;
            case 4:
                this.player.pixelY++;
                this.player.setRefPixelPosition(this.player.pixelX, this.player.pixelY);
                if (this.player.collidesWith(this.collisionLayer, true)) {
                    this.player.pixelY--;
                    this.player.setRefPixelPosition(this.player.pixelX, this.player.pixelY);
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Applies one tick of gravity and lands the mob. velocity is pixels per call, positive
     * downward: it grows by 1 each call up to 4, or up to 1 while the mob overlaps
     * itemCollisionLayer, where tileY also follows the mob so that descent does not count toward
     * fall damage.
     */
    public final void updateMobPhysics(Mob mob) {
        if (mob.collidesWith(this.itemCollisionLayer, true)) {
            mob.velocity += 1.0d;
            if (mob.velocity > 1.0d) {
                mob.velocity = 1.0d;
            }
            mob.pixelY = (int) (mob.pixelY + mob.velocity);
            mob.setRefPixelPosition(mob.pixelX, mob.pixelY);
            mob.tileY = mob.pixelY / 16;
        } else {
            mob.velocity += 1.0d;
            if (mob.velocity > 4.0d) {
                mob.velocity = 4.0d;
            }
            mob.pixelY = (int) (mob.pixelY + mob.velocity);
            mob.setRefPixelPosition(mob.pixelX, mob.pixelY);
        }
        // After the move, a falling mob (velocity at least 1) that hits collisionLayer is put back
        // by the same amount and stopped, and any mob whose mobType is not -1 becomes active; a
        // rising mob with negative velocity is pushed 2 px down and given velocity 7. A mob at
        // rest gets velocity 1, moves 1 px into the ground and is put back, so it stays in place.
        if (mob.collidesWith(this.collisionLayer, true)) {
            if (mob.velocity >= 1.0d) {
                mob.pixelY = (int) (mob.pixelY - mob.velocity);
                mob.velocity = 0.0d;
                if (mob.mobType != -1) {
                    mob.active = true;
                }
            }
            if (mob.velocity < 0.0d) {
                mob.pixelY += 2;
                mob.velocity = 7.0d;
            }
            mob.setRefPixelPosition(mob.pixelX, mob.pixelY);
            // fall damage after dropping more than three tiles
            if (!mob.collidesWith(this.itemCollisionLayer, true) && mob.pixelY / 16 != mob.tileY && mob.pixelY / 16 - mob.tileY > 3 && mob.mobType != -1) {
                // Damage is tiles fallen minus 2, with kind 4: landing on row 15 from tileY 10
                // gives 5 − 2 = 3. mobType -1 never takes any.
                damageMob(mob, (mob.pixelY / 16) - mob.tileY - 2, 4);
            }
            // tileY is reset on every landing, so the next fall is measured from here.
            mob.tileY = mob.pixelY / 16;
        }
    }

    /**
     * For types 17 to 21, turns some cells holding tile 1 into the given type. Every cell of the
     * map gets its own random roll, 1 in 20 for 17, 1 in 40 for 18, 1 in 60 for 19 and 20, and 1
     * in 70 for 21, and only rows from minRow down qualify. Any other type leaves chance at 0, so
     * nothing changes.
     */
    public final void spreadBlocks(int type) {
        int chance;
        int minRow;
        for (int column = 0; column < this.mapWidth; column++) {
            for (int row = 0; row < this.mapHeight; row++) {
                chance = 0;
                minRow = 0;
                switch (type) {
                    case 17:
                        if (this.blockTable.random.nextInt(20) == 0) {
                            chance = 1;
                        }
                        minRow = 50;
                        break;
                    case 18:
                        if (this.blockTable.random.nextInt(40) == 0) {
                            chance = 1;
                        }
                        minRow = 65;
                        break;
                    case 19:
                        if (this.blockTable.random.nextInt(60) == 0) {
                            chance = 1;
                        }
                        minRow = 74;
                        break;
                    case 20:
                        if (this.blockTable.random.nextInt(60) == 0) {
                            chance = 1;
                        }
                        minRow = 74;
                        break;
                    case 21:
                        if (this.blockTable.random.nextInt(70) == 0) {
                            chance = 1;
                        }
                        minRow = 74;
                        break;
                }
                // Example: type 18 converts a tile-1 cell at row 70 on a 1-in-40 roll, but never
                // one at row 64, which is above 65.
                if (chance != 0 && this.foregroundMap[row][column] == 1 && row >= minRow) {
                    this.foregroundMap[row][column] = type;
                }
            }
        }
    }

    /**
     * If the player is dead, empties inventory rows 0 to 4 onto the player's tile; in every case
     * it then moves the player to the centre column's surface with full health. Rows 5 and above
     * are left as they are.
     */
    public final void respawnPlayer() {
        if (this.player.health <= 0) {
            for (int row = 0; row < 5; row++) {
                for (int col = 0; col < 9; col++) {
                    // A non-tool stack becomes one drop per unit, each with count -1; a tool stack
                    // becomes one drop carrying the whole count and is then emptied. In creative
                    // spawnItemEntity makes no drops, so the items are simply removed.
                    if (!isToolItem(this.inventory.slots[row][col])) {
                        // The loop ends only once removeItem has brought the count to 0.
                        while (this.inventory.counts[row][col] > 0) {
                            spawnItemEntity(this.inventory.slots[row][col], -1, this.player.pixelX / 16, this.player.pixelY / 16);
                            this.inventory.removeItem(col, row);
                        }
                    } else {
                        spawnItemEntity(this.inventory.slots[row][col], this.inventory.counts[row][col], this.player.pixelX / 16, this.player.pixelY / 16);
                        while (this.inventory.counts[row][col] > 0) {
                            this.inventory.removeItem(col, row);
                        }
                    }
                }
            }
        }
        // Pixel centre of column mapWidth / 2 for an even width: 256 columns give 4096 / 2 + 8 =
        // 2056, the middle of column 128.
        this.spawnX = ((this.mapWidth << 4) / 2) + 8;
        int row2 = 0;
        while (true) {
            if (row2 >= this.mapHeight) {
                break;
            } else if (!isSolid(this.foregroundMap[row2][this.mapWidth / 2])) {
                row2++;
            } else {
                // The spawn is three rows above the first row in the middle column that isSolid
                // accepts, so row 40 gives 37 × 16 = 592. If no row qualifies, the previous spawnY
                // is kept.
                this.spawnY = (row2 - 3) << 4;
                break;
            }
        }
        this.player.pixelX = this.spawnX;
        this.player.pixelY = this.spawnY;
        this.player.tileY = this.player.pixelY / 16;
        // 20 is also the cap healPlayer enforces.
        this.player.health = 20;
    }

    /**
     * Advances mining of the target cell by one tick. layer 0 mines foregroundMap. layer 1 mines
     * backgroundMap, but only where the foreground tile fails isSolid; elsewhere tile stays 0,
     * and in survival nothing breaks.
     */
    public final void tickBlockBreaking(int layer) {
        int tile = 0;
        int toolBonus = 0;
        if (layer == 0) {
            tile = this.foregroundMap[this.targetY][this.targetX];
        } else if (layer == 1 && !isSolid(this.foregroundMap[this.targetY][this.targetX])) {
            tile = this.backgroundMap[this.targetY][this.targetX];
        }
        // Reads the tables for the chosen tile; when a solid foreground tile blocks layer 1, tile
        // 0's entries are read instead.
        int breakTime = this.blockBreakTime[tile];
        int toolKind = this.blockToolKind[tile];
        // A tool of the matching type divides the break time by 2 × level + 1: blockToolKind 1 to
        // 5 needs itemToolType 3, -1 needs 4 and -2 needs 2. A level-2 tool turns 60 into 60 / 5 =
        // 12. Only the 1 to 5 case records toolBonus, which later decides whether the block drops.
        if (toolKind > 0 && toolKind <= 5) {
            int heldItem = this.inventory.slots[0][this.hotbarIndex];
            if (this.itemToolType[heldItem] == 3) {
                breakTime /= (this.itemToolLevel[heldItem] << 1) + 1;
                toolBonus = this.itemToolLevel[heldItem];
            }
        } else if (toolKind == -1) {
            int heldItem2 = this.inventory.slots[0][this.hotbarIndex];
            if (this.itemToolType[heldItem2] == 4) {
                breakTime /= (this.itemToolLevel[heldItem2] << 1) + 1;
            }
        } else if (toolKind == -2) {
            int heldItem3 = this.inventory.slots[0][this.hotbarIndex];
            if (this.itemToolType[heldItem3] == 2) {
                breakTime /= (this.itemToolLevel[heldItem3] << 1) + 1;
            }
        }
        // Tile 0 and blockUnbreakable tiles never break in survival. In creative they fall through to
        // the plain clear below.
        if (tile != 0 && !this.blockUnbreakable[tile]) {
            // A stage passes each time breakTicks reaches breakTime, so breaking takes five stages
            // of breakTime calls each: 12 × 5 = 60 calls in the example above. A break time of 0
            // still takes five calls.
            this.breakTicks++;
            if (this.breakTicks >= breakTime) {
                this.breakTicks = 0;
                this.breakStage++;
            }
            // Creative jumps straight to stage 5, so any breakable tile goes in one call.
            if (this.gameMode == 1) {
                this.breakStage = 5;
            }
            if (this.breakStage == 5) {
                this.breakTicks = 0;
                this.breakStage = 0;
                // Tiles 28, 46 and 47 never drop themselves: 28 drops item 40 one time in five,
                // and a background 47 starts its column's timer at 5 to 24.
                if (tile == 28 || tile == 47 || tile == 46) {
                    if (tile == 28 && this.blockTable.random.nextInt(5) == 0) {
                        spawnItemEntity(40, -1, this.targetX, this.targetY);
                    } else if (tile == 47 && layer == 1) {
                        this.columnTimers[this.targetX] = this.blockTable.random.nextInt(20) + 5;
                    }
                } else if (toolBonus >= toolKind) {
                    spawnItemEntity(tile, -1, this.targetX, this.targetY);
                }
                // Row targetY − 1 is the cell above. Tiles 40, 46, 47 and 102 there are cleared in
                // the same layer, and 40 and 102 drop as items at the broken cell. Row 0 has
                // nothing above and skips this.
                if (this.targetY > 0) {
                    int above = 0;
                    if (layer == 0) {
                        above = this.foregroundMap[this.targetY - 1][this.targetX];
                    } else if (layer == 1) {
                        above = this.backgroundMap[this.targetY - 1][this.targetX];
                    }
                    if (above == 40 || above == 46 || above == 47 || above == 102) {
                        if (above == 40 || above == 102) {
                            spawnItemEntity(above, -1, this.targetX, this.targetY);
                        }
                        if (layer == 0) {
                            this.foregroundMap[this.targetY - 1][this.targetX] = 0;
                        } else if (layer == 1) {
                            this.backgroundMap[this.targetY - 1][this.targetX] = 0;
                        }
                    }
                }
                // Foreground changes go through updateCell so collision matches the map.
                if (layer == 0) {
                    this.foregroundMap[this.targetY][this.targetX] = 0;
                    updateCell(this.targetX, this.targetY);
                } else if (layer == 1) {
                    this.backgroundMap[this.targetY][this.targetX] = 0;
                }
                // In survival removeItem is called once on the held tool's hotbar slot for every
                // block broken.
                if (isToolItem(this.inventory.slots[0][this.hotbarIndex]) && this.gameMode == 0) {
                    this.inventory.removeItem(this.hotbarIndex, 0);
                }
            }
        } else if (this.gameMode == 1) {
            if (layer == 0) {
                this.foregroundMap[this.targetY][this.targetX] = 0;
                updateCell(this.targetX, this.targetY);
            } else if (layer == 1) {
                this.backgroundMap[this.targetY][this.targetX] = 0;
            }
        }
    }

    /**
     * Copies inventory and health into the TiledLayers that drawHud paints. mode 0 updates only
     * hotbar and hearts; mode 1 adds the 4×9 grid, the 2×2 crafting cells and, in creative, the
     * current creative page; mode 2 adds the grid and the 3×3 cells. Call it after any change to
     * slots, counts or health that should show.
     */
    public final void refreshHudLayers(int mode) {
        for (int col = 0; col < 9; col++) {
            this.hotbarLayer.setCell(col, 0, this.inventory.slots[0][col]);
        }
        this.hotbarLayer.setPosition(this.inventory.originX, this.inventory.originY);
        for (int col2 = 0; col2 < 10; col2++) {
            // Each heart covers 2 health points and takes tile 1, 2 or 3. With health 7, hearts 0
            // to 2 get 1 (7 ≥ 2, 4, 6), heart 3 gets 2 (7 = 2 × 4 − 1) and hearts 4 to 9 get 3 (7
            // ≤ 8 and up). The three tests cover every integer, so each heart is set on every
            // call.
            if (this.player.health >= 2 * (col2 + 1)) {
                this.healthBar.setCell(col2, 0, 1);
            }
            if (this.player.health == (2 * (col2 + 1)) - 1) {
                this.healthBar.setCell(col2, 0, 2);
            }
            if (this.player.health <= col2 * 2) {
                this.healthBar.setCell(col2, 0, 3);
            }
        }
        this.healthBar.setPosition(80, this.inventory.originY - 12);
        if (mode == 1 || mode == 2) {
            for (int row = 1; row < 5; row++) {
                for (int col3 = 0; col3 < 9; col3++) {
                    // Inventory rows 1 to 4 fill grid rows 0 to 3.
                    this.craftingGrid.setCell(col3, row - 1, this.inventory.slots[row][col3]);
                }
            }
        }
        if (mode == 1) {
            for (int row2 = 0; row2 < 2; row2++) {
                for (int col4 = 0; col4 < 2; col4++) {
                    // The 2×2 cells show slot rows 5 and 6, columns 0 and 1, the top-left corner
                    // of the 3×3 block that mode 2 and matchCraftingRecipe use.
                    this.craftingLayer.setCell(col4, row2, this.inventory.slots[row2 + 5][col4]);
                }
            }
            if (this.gameMode == 1) {
                // Each page holds 36 ids starting at 36 × page + 1; page 2 shows 73 to 108, and
                // cells past offsetX are left empty.
                int blockId = (this.creativePage * 36) + 1;
                for (int row3 = 0; row3 < 4; row3++) {
                    for (int col5 = 0; col5 < 9; col5++) {
                        if (blockId <= this.constants.offsetX) {
                            this.creativeLayer.setCell(col5, row3, blockId);
                        } else {
                            this.creativeLayer.setCell(col5, row3, 0);
                        }
                        blockId++;
                    }
                }
            }
        }
        if (mode == 2) {
            for (int row4 = 0; row4 < 3; row4++) {
                for (int col6 = 0; col6 < 3; col6++) {
                    this.bigCraftingLayer.setCell(col6, row4, this.inventory.slots[row4 + 5][col6]);
                }
            }
        }
    }

    /**
     * Draws each character found in the glyph string, left to right from x, with the top-left
     * anchor that 0 gives drawImage. Characters not in the string are skipped and take no space;
     * text must not be null.
     */
    public final void drawText(Graphics graphics, int x, int y, String text) {
        for (int i = 0; i < text.length(); i++) {
            int advance = 8;
            // The string's order is the glyph order on signsSheet, so the index indexOf returns is
            // the fontGlyphs index.
            int glyph = "abcdefghijklmnopqrstuvwxyz0123456789:.,_! -/+()'ABCDEFGHIJKLMNOPQRSTUVWXYZ^".indexOf(text.charAt(i));
            if (glyph != -1) {
                graphics.drawImage(this.fontGlyphs[glyph], x, y, 0);
                // narrow glyphs advance less than the full cell width
                switch (glyph) {
                    // Index 5 is 'f', 8 'i', 10 'k', 11 'l', 19 't', 37 '.', 45 '(', 46 ')' and 47
                    // the apostrophe. For "hi." at x 0, h is drawn at 0, i at 8 and the dot at 10,
                    // leaving x at 14.
                    case 5:
                        advance = 6;
                        break;
                    case 8:
                        advance = 2;
                        break;
                    case 10:
                        advance = 6;
                        break;
                    case 11:
                        advance = 4;
                        break;
                    case 19:
                        advance = 4;
                        break;
                    case 37:
                        advance = 4;
                        break;
                    case 45:
                        advance = 4;
                        break;
                    case 46:
                        advance = 4;
                        break;
                    case 47:
                        advance = 4;
                        break;
                    default:
                        break;
                }
                x += advance;
            }
        }
    }

    /**
     * Resets transient state and clears inMenu, which hands painting and keys to overlayScreen.
     * The isSavingWorld flag set by loadWorld ends here.
     */
    private void enterWorld() {
        resetWorld();
        this.inMenu = false;
        // Puts commandHandler back on screen 0, as showMainMenu also does.
        this.commandHandler.screen = 0;
        this.needsRedraw = true;
        this.isSavingWorld = false;
    }

    /**
     * Returns the sky, drops, mobs and chunk counters to a fresh start. chunkFlagsB and
     * columnTimers are kept.
     */
    public final void resetWorld() {
        this.celestialPhase = 0;
        this.mobs.removeAllElements();
        this.sunX = -32.0d;
        this.sunY = 160.0d;
        this.sunSpeed = 5.5d;
        // Phase 40 in updateCelestialCycle steps moonFrame and wraps 4 to 0, so starting at 3 the
        // first step shows frame 0.
        this.moonFrame = 3;
        this.moonX = 193.0d;
        this.moonY = 0.0d;
        this.moonSpeed = 5.5d;
        this.dropItems.removeAllElements();
        // Only the mapWidth / 16 chunk entries exist, and all of them are cleared.
        for (int chunk = 0; chunk < this.mapWidth / 16; chunk++) {
            this.chunkCounters[chunk] = 0;
            this.chunkFlags[chunk] = 0;
        }
        // Mode 0 redraws just the hotbar and hearts from the current inventory and health.
        refreshHudLayers(0);
        // Only screenMode 4 is returned to 0; other screens stay as they were.
        if (this.screenMode == 4) {
            this.screenMode = 0;
        }
        // Clears any fall or jump speed so the player does not carry it into the reset world.
        this.player.velocity = 0.0d;
    }

    /**
     * Shrinks an image to 8×8 by nearest-pixel sampling: target (tx, ty) takes source (tx × width
     * / 8, ty × height / 8). A 16×16 icon keeps every second pixel, from (0, 0) to (14, 14).
     * createRGBImage is told to process alpha, so transparent pixels stay transparent.
     */
    private static Image makeThumbnail(Image image, int cellWidth, int cellHeight) {
        int width = image.getWidth();
        int height = image.getHeight();
        int[] pixels = new int[width * height];
        // getRGB copies all pixels row by row with a scan length equal to the width, so pixel (x,
        // y) sits at y × width + x.
        image.getRGB(pixels, 0, width, 0, 0, width, height);
        int[] thumbPixels = new int[64];
        for (int ty = 0; ty < 8; ty++) {
            int sy = (ty * height) / 8;
            for (int tx = 0; tx < 8; tx++) {
                thumbPixels[(ty * 8) + tx] = pixels[(width * sy) + ((tx * width) / 8)];
            }
        }
        Image thumb = Image.createRGBImage(thumbPixels, 8, 8, true);
        return thumb;
    }

    /**
     * Adds an item drop centred in the given tile column, at the top of the tile row: tile (3, 5)
     * gives pixel (52, 80). Nothing happens outside survival or for a negative id. The count is
     * stored in health; callers pass -1 for a single unit and a stack size for tools.
     */
    public final void spawnItemEntity(int itemId, int count, int tileX, int tileY) {
        if (this.gameMode != 0 || itemId < 0) {
            return;
        }
        // Ids up to offsetY with a positive itemRemap entry drop the mapped id instead of
        // themselves.
        if (itemId < this.constants.offsetY + 1 && this.itemRemap[itemId] > 0) {
            itemId = this.itemRemap[itemId];
        }
        Mob mob = new Mob(this.dropIcon, itemId, -1, null);
        mob.pixelX = (tileX << 4) + 4;
        mob.pixelY = tileY << 4;
        mob.health = count;
        this.dropItems.addElement(mob);
    }

    /**
     * Applies damage and returns the mob's health afterwards. In creative only mobs whose mobType
     * is neither -1 nor 0 are hurt, clamped at 0, so the player takes nothing. In survival the
     * player's damage of kinds 1 to 4 is first divided by the matching tool bonus, and health
     * changes only when the result is still above 0.
     */
    public final int damageMob(Mob mob, int damage, int tool) {
        if (this.gameMode == 1) {
            if (mob.mobType != -1 && mob.mobType != 0 && damage > 0) {
                mob.health -= damage;
                if (mob.health < 0) {
                    mob.health = 0;
                }
            }
        } else {
            if (mob.mobType == 0) {
                // Kind k uses bonus k and removes a unit from slot row 5, column 3 + k, the slot
                // updateToolBonuses read it from. Integer division applies: damage 6 with bonus 3
                // becomes 2, and damage 1 with bonus 2 becomes 0. Kind 4 is what updateMobPhysics
                // passes for falls.
                switch (tool) {
                    case 1:
                        if (this.tool1Bonus > 0) {
                            damage /= this.tool1Bonus;
                            this.inventory.removeItem(4, 5);
                            break;
                        }
                        break;
                    case 2:
                        if (this.tool2Bonus > 0) {
                            damage /= this.tool2Bonus;
                            this.inventory.removeItem(5, 5);
                            break;
                        }
                        break;
                    case 3:
                        if (this.tool3Bonus > 0) {
                            damage /= this.tool3Bonus;
                            this.inventory.removeItem(6, 5);
                            break;
                        }
                        break;
                    case 4:
                        if (this.tool4Bonus > 0) {
                            damage /= this.tool4Bonus;
                            this.inventory.removeItem(7, 5);
                            break;
                        }
                        break;
                }
                // Bonuses are read again because the slot just used may now be empty.
                updateToolBonuses();
            }
            if (damage > 0) {
                mob.health -= damage;
                // Mobs other than the player and mobType -1 stop at 0; the player is clamped
                // further down, after the hearts are refreshed.
                if (mob.health <= 0 && mob.mobType != -1 && mob.mobType != 0) {
                    mob.health = 0;
                }
            }
        }
        // damageMob treats mobType 0 as the player: the hearts are rebuilt before player.health is
        // clamped at 0, and a negative value draws every heart as tile 3, the same as 0.
        if (mob.mobType == 0) {
            refreshHudLayers(1);
            if (this.player.health <= 0) {
                this.player.health = 0;
            }
        }
        return mob.health;
    }

    public final boolean isNearPlayerX(int x) {
        // The window runs from cameraX − 14 to cameraX + 246, both ends open: with cameraX 100, x
        // must lie strictly between 86 and 346.
        boolean near = false;
        // Measured from the screen's centre, cameraX + 120, which is the player's x except
        // where the camera stops at the map's edges; so what is on screen is always near.
        if (this.cameraX + 120 - x < 134 && x - (this.cameraX + 120) < 126) {
            near = true;
        }
        return near;
    }

    /**
     * id must be 0 to offsetX.
     */
    public final boolean isEmptyBlock(int id) {
        boolean empty = false;
        if (id == 0 || this.blockNoSpawn[id]) {
            empty = true;
        }
        return empty;
    }

    /**
     * Writes foregroundMap to map.lcm and backgroundMap to back.lcb in the world's folder, one
     * byte per cell row by row with no header; a 256 × 128 map gives 32,768 bytes per file. The
     * byte cast keeps the low 8 bits, so ids above 255 do not survive a save. A failure on the
     * first file is swallowed and the second is still tried. Nothing here creates the world's
     * folder.
     */
    public final void saveWorld() {
        String path = this.rootDir + "ixteren/saves/" + this.worldName + "/map.lcm";
        byte[] mapBytes = new byte[this.mapHeight * this.mapWidth];
        int index = 0;
        for (int row = 0; row < this.mapHeight; row++) {
            for (int col = 0; col < this.mapWidth; col++) {
                mapBytes[index] = (byte) this.foregroundMap[row][col];
                index++;
            }
        }
        try {
            // Mode 3 is Connector.READ_WRITE. An existing file is deleted and made again so no
            // bytes of an older save remain.
            FileConnection file = (FileConnection) Connector.open(path, 3);
            if (file.exists()) {
                file.delete();
            }
            file.create();
            DataOutputStream stream = file.openDataOutputStream();
            stream.write(mapBytes);
            stream.close();
            file.close();
        } catch (Exception e) {
        }
        String backPath = this.rootDir + "ixteren/saves/" + this.worldName + "/back.lcb";
        byte[] backBytes = new byte[this.mapHeight * this.mapWidth];
        int backIndex = 0;
        for (int row2 = 0; row2 < this.mapHeight; row2++) {
            for (int col2 = 0; col2 < this.mapWidth; col2++) {
                backBytes[backIndex] = (byte) this.backgroundMap[row2][col2];
                backIndex++;
            }
        }
        try {
            FileConnection file2 = (FileConnection) Connector.open(backPath, 3);
            if (file2.exists()) {
                file2.delete();
            }
            file2.create();
            DataOutputStream stream2 = file2.openDataOutputStream();
            stream2.write(backBytes);
            stream2.close();
            file2.close();
        } catch (Exception e2) {
        }
    }

    /**
     * Reads map.lcm and back.lcb back into the maps in the row-by-row order saveWorld wrote. A
     * missing file leaves that map as it was, and errors are swallowed. The collision layers are
     * not touched here; they follow the maps only through updateCell and updateBackgroundCell.
     */
    public final void loadWorld() {
        this.isSavingWorld = true;
        String path = this.rootDir + "ixteren/saves/" + this.worldName + "/map.lcm";
        try {
            FileConnection file = (FileConnection) Connector.open(path, 3);
            if (file.exists()) {
                DataInputStream stream = file.openDataInputStream();
                byte[] bytes = new byte[this.mapWidth * this.mapHeight];
                stream.read(bytes);
                int index = 0;
                for (int row = 0; row < this.mapHeight; row++) {
                    for (int col = 0; col < this.mapWidth; col++) {
                        // Java bytes are signed; adding 256 to negatives turns -128 to -1 back
                        // into 128 to 255, so a saved 200 comes back as 200 rather than -56.
                        this.foregroundMap[row][col] = bytes[index];
                        if (this.foregroundMap[row][col] < 0) {
                            this.foregroundMap[row][col] = this.foregroundMap[row][col] + 256;
                        }
                        index++;
                    }
                }
                stream.close();
            }
            file.close();
        } catch (Exception e) {
        }
        String backPath = this.rootDir + "ixteren/saves/" + this.worldName + "/back.lcb";
        try {
            FileConnection file2 = (FileConnection) Connector.open(backPath, 3);
            if (file2.exists()) {
                DataInputStream stream2 = file2.openDataInputStream();
                byte[] bytes2 = new byte[this.mapWidth * this.mapHeight];
                stream2.read(bytes2);
                int index2 = 0;
                for (int row2 = 0; row2 < this.mapHeight; row2++) {
                    for (int col2 = 0; col2 < this.mapWidth; col2++) {
                        this.backgroundMap[row2][col2] = bytes2[index2];
                        if (this.backgroundMap[row2][col2] < 0) {
                            this.backgroundMap[row2][col2] = this.backgroundMap[row2][col2] + 256;
                        }
                        index2++;
                    }
                }
                stream2.close();
            }
            file2.close();
        } catch (Exception e2) {
        }
    }

    // Each entry holds nine '#'-terminated ingredient ids, then ';', then the result id and count, each terminated by '-'.
    public final void matchCraftingRecipe() {
        // Compares the 3×3 grid, slot rows 5 to 7 and columns 0 to 2 read row by row, against
        // every entry of craftingRecipes. For example, "0#29#0#0#0#0#0#0#0#;5-4-" matches 29 alone
        // in the top middle slot and yields result 5, count 4. Non-digit text makes
        // Integer.valueOf throw NumberFormatException, and nothing here catches it.
        int found = 0;
        // Every entry is checked. A match sets found, so later misses leave the result alone,
        // while a later match overwrites it; with an empty list craftResult and craftResultCount
        // keep their old values.
        for (int recipe = 0; recipe < this.craftingRecipes.size(); recipe++) {
            int ingredient0 = -1;
            int ingredient1 = -1;
            int ingredient2 = -1;
            int ingredient3 = -1;
            int ingredient4 = -1;
            int ingredient5 = -1;
            int ingredient6 = -1;
            int ingredient7 = -1;
            int ingredient8 = -1;
            int result = -1;
            int resultCount = -1;
            String entry = (String) this.craftingRecipes.elementAt(recipe);
            int afterSemicolon = 0;
            String text0 = "";
            String text1 = "";
            String text2 = "";
            String text3 = "";
            String text4 = "";
            String text5 = "";
            String text6 = "";
            String text7 = "";
            String text8 = "";
            String resultText = "";
            String resultCountText = "";
            int pos = 0;
            // Characters go to the first ingredient field not yet closed, and its '#' closes it
            // and parses the text. After ';' they build the result until '-' and then the count
            // until the next '-'; anything after the count is ignored.
            while (pos < entry.length()) {
                if (entry.charAt(pos) == ';') {
                    afterSemicolon = 1;
                    // pos steps past ';' and the same pass handles the next character, so a ';' as
                    // the last character makes charAt read past the end.
                    pos++;
                }
                if (afterSemicolon != 0) {
                    if (result != -1) {
                        if (resultCount == -1) {
                            if (entry.charAt(pos) != '-') {
                                resultCountText = resultCountText + String.valueOf(entry.charAt(pos));
                            } else {
                                resultCount = Integer.valueOf(resultCountText).intValue();
                            }
                        }
                    } else if (entry.charAt(pos) != '-') {
                        resultText = resultText + String.valueOf(entry.charAt(pos));
                    } else {
                        result = Integer.valueOf(resultText).intValue();
                    }
                } else if (ingredient0 != -1) {
                    if (ingredient1 != -1) {
                        if (ingredient2 != -1) {
                            if (ingredient3 != -1) {
                                if (ingredient4 != -1) {
                                    if (ingredient5 != -1) {
                                        if (ingredient6 != -1) {
                                            if (ingredient7 != -1) {
                                                if (ingredient8 == -1) {
                                                    if (entry.charAt(pos) != '#') {
                                                        text8 = text8 + String.valueOf(entry.charAt(pos));
                                                    } else {
                                                        ingredient8 = Integer.valueOf(text8).intValue();
                                                    }
                                                }
                                            } else if (entry.charAt(pos) != '#') {
                                                text7 = text7 + String.valueOf(entry.charAt(pos));
                                            } else {
                                                ingredient7 = Integer.valueOf(text7).intValue();
                                            }
                                        } else if (entry.charAt(pos) != '#') {
                                            text6 = text6 + String.valueOf(entry.charAt(pos));
                                        } else {
                                            ingredient6 = Integer.valueOf(text6).intValue();
                                        }
                                    } else if (entry.charAt(pos) != '#') {
                                        text5 = text5 + String.valueOf(entry.charAt(pos));
                                    } else {
                                        ingredient5 = Integer.valueOf(text5).intValue();
                                    }
                                } else if (entry.charAt(pos) != '#') {
                                    text4 = text4 + String.valueOf(entry.charAt(pos));
                                } else {
                                    ingredient4 = Integer.valueOf(text4).intValue();
                                }
                            } else if (entry.charAt(pos) != '#') {
                                text3 = text3 + String.valueOf(entry.charAt(pos));
                            } else {
                                ingredient3 = Integer.valueOf(text3).intValue();
                            }
                        } else if (entry.charAt(pos) != '#') {
                            text2 = text2 + String.valueOf(entry.charAt(pos));
                        } else {
                            ingredient2 = Integer.valueOf(text2).intValue();
                        }
                    } else if (entry.charAt(pos) != '#') {
                        text1 = text1 + String.valueOf(entry.charAt(pos));
                    } else {
                        ingredient1 = Integer.valueOf(text1).intValue();
                    }
                } else if (entry.charAt(pos) != '#') {
                    text0 = text0 + String.valueOf(entry.charAt(pos));
                } else {
                    ingredient0 = Integer.valueOf(text0).intValue();
                }
                pos++;
            }
            // Ingredient fields an entry leaves out count as 0, the empty slot.
            if (ingredient0 == -1) {
                ingredient0 = 0;
            }
            if (ingredient1 == -1) {
                ingredient1 = 0;
            }
            if (ingredient2 == -1) {
                ingredient2 = 0;
            }
            if (ingredient3 == -1) {
                ingredient3 = 0;
            }
            if (ingredient4 == -1) {
                ingredient4 = 0;
            }
            if (ingredient5 == -1) {
                ingredient5 = 0;
            }
            if (ingredient6 == -1) {
                ingredient6 = 0;
            }
            if (ingredient7 == -1) {
                ingredient7 = 0;
            }
            if (ingredient8 == -1) {
                ingredient8 = 0;
            }
            // All nine grid slots must equal their ids exactly; stack counts in the grid are not
            // compared.
            if (this.inventory.slots[5][0] == ingredient0 && this.inventory.slots[5][1] == ingredient1 && this.inventory.slots[5][2] == ingredient2 && this.inventory.slots[6][0] == ingredient3 && this.inventory.slots[6][1] == ingredient4 && this.inventory.slots[6][2] == ingredient5 && this.inventory.slots[7][0] == ingredient6 && this.inventory.slots[7][1] == ingredient7 && this.inventory.slots[7][2] == ingredient8) {
                found = 1;
                this.craftResult = result;
                this.craftResultCount = resultCount;
            } else if (found == 0) {
                this.craftResult = -1;
                this.craftResultCount = -1;
            }
        }
    }

    /**
     * Saves inventory rows 0 to 6, 63 slots row by row, as item ids in inv.lci and stack sizes in
     * invcount.lci, one byte each, so values above 255 wrap. isSavingWorld is cleared at the end
     * whether the writes worked or not.
     */
    public final void saveInventory() {
        String path = this.rootDir + "ixteren/saves/" + this.worldName + "/inv.lci";
        try {
            FileConnection file = (FileConnection) Connector.open(path, 3);
            if (file.exists()) {
                file.delete();
            }
            file.create();
            byte[] bytes = new byte[63];
            int index = 0;
            for (int row = 0; row < 7; row++) {
                for (int col = 0; col < 9; col++) {
                    bytes[index] = (byte) this.inventory.slots[row][col];
                    index++;
                }
            }
            DataOutputStream stream = file.openDataOutputStream();
            stream.write(bytes);
            stream.close();
            file.close();
        } catch (Exception e) {
        }
        String countPath = this.rootDir + "ixteren/saves/" + this.worldName + "/invcount.lci";
        try {
            FileConnection file2 = (FileConnection) Connector.open(countPath, 3);
            if (file2.exists()) {
                file2.delete();
            }
            file2.create();
            byte[] bytes2 = new byte[63];
            int index2 = 0;
            for (int row2 = 0; row2 < 7; row2++) {
                for (int col2 = 0; col2 < 9; col2++) {
                    bytes2[index2] = (byte) this.inventory.counts[row2][col2];
                    index2++;
                }
            }
            DataOutputStream stream2 = file2.openDataOutputStream();
            stream2.write(bytes2);
            stream2.close();
            file2.close();
        } catch (Exception e2) {
        }
        this.isSavingWorld = false;
    }

    // The file holds six 'x'-terminated numbers: game mode, x, y, health, direction and tile row.
    public final void loadVariables() {
        String path = this.rootDir + "ixteren/saves/" + this.worldName + "/vars.lcv";
        int vMode = -1;
        int vX = -1;
        int vY = -1;
        int vHealth = -1;
        int vDir = -1;
        int vTileY = -1;
        String text1 = "";
        String text2 = "";
        String text3 = "";
        String text4 = "";
        String text5 = "";
        String text6 = "";
        try {
            FileConnection file = (FileConnection) Connector.open(path, 3);
            if (file.exists()) {
                DataInputStream stream = file.openDataInputStream();
                // Reads at most 256 bytes. new String turns unused zero bytes into characters that
                // are not 'x', and they are ignored once all six fields are closed. Example:
                // "0x2056x592x20x1x37x" gives mode 0, x 2056, y 592, health 20, direction 1 and
                // tile row 37.
                byte[] bytes = new byte[256];
                stream.read(bytes);
                String content = new String(bytes);
                stream.close();
                file.close();
                int pos = 0;
                while (pos < content.length()) {
                    if (vMode != -1) {
                        if (vX != -1) {
                            if (vY != -1) {
                                if (vHealth != -1) {
                                    if (vDir != -1) {
                                        if (vTileY == -1) {
                                            if (content.charAt(pos) != 'x') {
                                                text6 = text6 + String.valueOf(content.charAt(pos));
                                            } else {
                                                vTileY = Integer.valueOf(text6).intValue();
                                            }
                                        }
                                    } else if (content.charAt(pos) != 'x') {
                                        text5 = text5 + String.valueOf(content.charAt(pos));
                                    } else {
                                        vDir = Integer.valueOf(text5).intValue();
                                    }
                                } else if (content.charAt(pos) != 'x') {
                                    text4 = text4 + String.valueOf(content.charAt(pos));
                                } else {
                                    vHealth = Integer.valueOf(text4).intValue();
                                }
                            } else if (content.charAt(pos) != 'x') {
                                text3 = text3 + String.valueOf(content.charAt(pos));
                            } else {
                                vY = Integer.valueOf(text3).intValue();
                            }
                        } else if (content.charAt(pos) != 'x') {
                            text2 = text2 + String.valueOf(content.charAt(pos));
                        } else {
                            vX = Integer.valueOf(text2).intValue();
                        }
                    } else if (content.charAt(pos) != 'x') {
                        text1 = text1 + String.valueOf(content.charAt(pos));
                    } else {
                        vMode = Integer.valueOf(text1).intValue();
                    }
                    pos++;
                }
                // A field never closed stays -1 and is still written to the player. Text that is
                // not a number makes Integer.valueOf throw, and the catch then skips all six
                // assignments.
                this.gameMode = vMode;
                this.player.pixelX = vX;
                this.player.pixelY = vY;
                this.player.health = vHealth;
                this.player.direction = vDir;
                this.player.tileY = vTileY;
                stream.close();
            }
            file.close();
        } catch (Exception e) {
        }
    }

    /**
     * Reads the two files saveInventory writes back into slots and counts, turning signed bytes
     * into 0 to 255, then recomputes tool bonuses and calls enterWorld. enterWorld runs even when
     * the files are missing or unreadable, with the inventory left as it was.
     */
    public final void loadInventory() {
        String path = this.rootDir + "ixteren/saves/" + this.worldName + "/inv.lci";
        try {
            FileConnection file = (FileConnection) Connector.open(path, 3);
            if (file.exists()) {
                DataInputStream stream = file.openDataInputStream();
                byte[] bytes = new byte[63];
                stream.read(bytes);
                int index = 0;
                for (int row = 0; row < 7; row++) {
                    for (int col = 0; col < 9; col++) {
                        this.inventory.slots[row][col] = bytes[index];
                        if (this.inventory.slots[row][col] < 0) {
                            this.inventory.slots[row][col] = this.inventory.slots[row][col] + 256;
                        }
                        index++;
                    }
                }
                stream.close();
            }
            file.close();
        } catch (Exception e) {
        }
        String countPath = this.rootDir + "ixteren/saves/" + this.worldName + "/invcount.lci";
        try {
            FileConnection file2 = (FileConnection) Connector.open(countPath, 3);
            if (file2.exists()) {
                DataInputStream stream2 = file2.openDataInputStream();
                byte[] bytes2 = new byte[63];
                stream2.read(bytes2);
                int index2 = 0;
                for (int row2 = 0; row2 < 7; row2++) {
                    for (int col2 = 0; col2 < 9; col2++) {
                        this.inventory.counts[row2][col2] = bytes2[index2];
                        if (this.inventory.counts[row2][col2] < 0) {
                            this.inventory.counts[row2][col2] = this.inventory.counts[row2][col2] + 256;
                        }
                        index2++;
                    }
                }
                stream2.close();
            }
            file2.close();
        } catch (Exception e2) {
        }
        // Must follow the reads, since the bonuses come from slot row 5.
        updateToolBonuses();
        enterWorld();
    }

    /**
     * Rebuilds savedWorldNames from the entries of rootDir plus ixteren/saves/. If the folder is
     * missing or cannot be opened, the list stays empty.
     */
    public final void listSavedWorlds() {
        this.savedWorldNames.removeAllElements();
        String root = this.rootDir + "ixteren/saves/";
        try {
            FileConnection dir = (FileConnection) Connector.open(root, 3);
            if (dir.exists()) {
                Enumeration enumeration = dir.list();
                while (enumeration.hasMoreElements()) {
                    String name = (String) enumeration.nextElement();
                    // FileConnection.list() ends directory names with '/', which substring drops;
                    // a plain file in the folder would lose its last character instead.
                    this.savedWorldNames.addElement(name.substring(0, name.length() - 1));
                }
            }
            dir.close();
        } catch (Exception e) {
        }
    }

    /**
     * Moves sun and moon for the current celestialPhase; odd phases change nothing. Each even
     * phase adds 1.25 px of x. Vertical speed starts at 5.5 px, falls by 0.05 per phase up to the
     * peak, then grows again on the way down.
     */
    public final void updateCelestialCycle() {
        if (this.celestialPhase % 2 == 0) {
            if (this.celestialPhase >= 0 && this.celestialPhase < 220) {
                // Sun x goes from -32 at phase 0 to 240.5 at phase 218.
                this.sunX = (this.celestialPhase * 1.25d) - 32.0d;
            }
            if (this.celestialPhase >= 180) {
                this.moonX = ((this.celestialPhase - 180) * 1.25d) - 32.0d;
            }
            if (this.celestialPhase >= 0 && this.celestialPhase < 40) {
                // Below phase 40 the moon's x continues its line past the wrap: phase 0 gives 193,
                // the value the phase-180 line reaches at 360.
                this.moonX = ((this.celestialPhase * 1.25d) + 225.0d) - 32.0d;
            }
            // Over the even phases 0 to 108 the sun rises 55 × 5.5 − 0.05 × 2970 = 154 px, from y
            // 160 to 6; phases 110 to 218 bring it down 148.5 px to 154.5, and phase 220 snaps it
            // to 160.
            if (this.celestialPhase >= 0 && this.celestialPhase < 110) {
                this.sunSpeed = 5.5d - (0.05d * this.celestialPhase);
                this.sunY -= this.sunSpeed;
            }
            if (this.celestialPhase >= 110 && this.celestialPhase < 220) {
                this.sunSpeed = 0.05d * (this.celestialPhase - 110);
                this.sunY += this.sunSpeed;
            }
            if (this.celestialPhase == 220) {
                this.sunSpeed = 5.5d;
                this.sunY = 160.0d;
            }
            // The moon follows the sun's curve 180 phases later: up from 180 to 288, down from
            // 290, and below 40 it keeps falling with speed 0.05 × (phase + 70), the phase-290
            // formula carried past the wrap.
            if (this.celestialPhase >= 180 && this.celestialPhase < 290) {
                this.moonSpeed = 5.5d - (0.05d * (this.celestialPhase - 180));
                this.moonY -= this.moonSpeed;
            }
            if (this.celestialPhase >= 290) {
                this.moonSpeed = 0.05d * (this.celestialPhase - 290);
                this.moonY += this.moonSpeed;
            }
            if (this.celestialPhase >= 0 && this.celestialPhase < 40) {
                this.moonSpeed = 0.05d * (this.celestialPhase + 70);
                this.moonY += this.moonSpeed;
            }
            // Phase 40 ends the moon's pass. It returns to y 160, and the moon frame steps
            // through 0 to 3.
            if (this.celestialPhase == 40) {
                this.moonSpeed = 5.5d;
                this.moonY = 160.0d;
                this.moonFrame++;
                if (this.moonFrame >= 4) {
                    this.moonFrame = 0;
                }
            }
        }
    }

    /**
     * Adds amount up to the cap of 20 and returns whether the player was below 20 beforehand: 18 +
     * 5 gives 20 and true, while at 20 it returns false and changes nothing. A negative amount
     * lowers health with no floor.
     */
    public final boolean healPlayer(int amount) {
        boolean healed = false;
        if (this.player.health < 20) {
            healed = true;
            this.player.health += amount;
            if (this.player.health > 20) {
                this.player.health = 20;
            }
        }
        return healed;
    }

    /**
     * Places the held hotbar item at the target cell. layer 1 writes backgroundMap only where the
     * foreground tile fails isSolid. In survival one unit is used up, and a foreground change
     * refreshes collision.
     */
    public final void placeItem(int layer) {
        boolean placed = false;
        int heldItem = this.inventory.slots[0][this.hotbarIndex];
        int item = heldItem;
        boolean placeable = false;
        // Placeable items are nonzero non-tools with ids up to offsetY; items above offsetY never
        // reach the map from here.
        if (item != 0 && !isToolItem(item) && item <= this.constants.offsetY) {
            placeable = true;
        }
        // Items 40, 102 and 37 skip this path and use their own support checks below. Layer 0
        // overwrites whatever the foreground cell holds; layer 1 also refuses items whose
        // blockPlaceKind is 2 or 3.
        if (placeable && heldItem != 40 && heldItem != 102 && heldItem != 37) {
            if (layer == 0) {
                this.foregroundMap[this.targetY][this.targetX] = heldItem;
                placed = true;
            } else if (layer == 1 && !isSolid(this.foregroundMap[this.targetY][this.targetX]) && this.blockPlaceKind[heldItem] != 2 && this.blockPlaceKind[heldItem] != 3) {
                this.backgroundMap[this.targetY][this.targetX] = heldItem;
                placed = true;
            }
        }
        // above holds row targetY + 1, the cell beneath the target; item 40 needs tile 2, 3 or 16
        // there in the same layer. None of these three items can go on the bottom row, which has
        // no cell beneath.
        if (heldItem == 40 && this.targetY < this.mapHeight - 1) {
            int above = 0;
            if (layer == 0) {
                above = this.foregroundMap[this.targetY + 1][this.targetX];
            } else if (layer == 1) {
                above = this.backgroundMap[this.targetY + 1][this.targetX];
            }
            if (above == 2 || above == 3 || above == 16) {
                if (layer == 0) {
                    this.foregroundMap[this.targetY][this.targetX] = 40;
                    placed = true;
                } else if (layer == 1 && !isSolid(this.foregroundMap[this.targetY][this.targetX])) {
                    this.backgroundMap[this.targetY][this.targetX] = 40;
                    placed = true;
                }
            }
        } else if (heldItem == 102 && this.targetY < this.mapHeight - 1) {
            int above2 = 0;
            if (layer == 0) {
                above2 = this.foregroundMap[this.targetY + 1][this.targetX];
            } else if (layer == 1) {
                above2 = this.backgroundMap[this.targetY + 1][this.targetX];
            }
            // Item 102 needs a tile beneath it that isSolid accepts.
            if (isSolid(above2)) {
                if (layer == 0) {
                    this.foregroundMap[this.targetY][this.targetX] = 102;
                    placed = true;
                } else if (layer == 1 && !isSolid(this.foregroundMap[this.targetY][this.targetX])) {
                    this.backgroundMap[this.targetY][this.targetX] = 102;
                    placed = true;
                }
            }
        } else if (heldItem == 37 && this.targetY < this.mapHeight - 1) {
            int above3 = 0;
            if (layer == 0) {
                above3 = this.foregroundMap[this.targetY + 1][this.targetX];
            } else if (layer == 1) {
                above3 = this.backgroundMap[this.targetY + 1][this.targetX];
            }
            // Item 37 needs tile 7 beneath it.
            if (above3 == 7) {
                if (layer == 0) {
                    this.foregroundMap[this.targetY][this.targetX] = 37;
                    placed = true;
                } else if (layer == 1 && !isSolid(this.foregroundMap[this.targetY][this.targetX])) {
                    this.backgroundMap[this.targetY][this.targetX] = 37;
                    placed = true;
                }
            }
        }
        if (placed) {
            if (this.gameMode == 0) {
                this.inventory.removeItem(this.hotbarIndex, 0);
            }
            if (layer == 0) {
                updateCell(this.targetX, this.targetY);
            }
        }
    }

    /**
     * Returns true when blockPassable is false for the tile. tile must be 0 to offsetX.
     */
    public final boolean isSolid(int tile) {
        boolean solid = true;
        if (this.blockPassable[tile]) {
            solid = false;
        }
        return solid;
    }

    public final boolean isToolItem(int item) {
        boolean tool = false;
        // item must be 0 to offsetX; any nonzero itemToolType counts as a tool.
        if (this.itemToolType[item] != 0) {
            tool = true;
        }
        return tool;
    }

    /**
     * foldersRequested is set as well, so paint routes to overlayScreen.
     */
    public final void showMainMenu() {
        this.commandHandler.screen = 0;
        this.menuShown = true;
        this.foldersRequested = true;
    }

    /**
     * Paints the hotbar with its counts and, for screenMode 2, 3 and 6, the inventory grid plus
     * the crafting area, creative page or furnace, then the hearts in survival. Call
     * refreshHudLayers first, since the TiledLayers show what it last copied. Slots sit 16 px
     * apart from inventory.originX and originY, with inventory rows 1 to 4 drawn 3 px lower than
     * row 0.
     */
    public final void drawHud(Graphics graphics) {
        // Backgrounds are drawn 3 px up and left of the cells they frame.
        graphics.drawImage(this.invBackground, this.inventory.originX - 3, this.inventory.originY - 3, 0);
        if (this.hotbarLayer != null) {
            this.hotbarLayer.paint(graphics);
        }
        for (int slot3 = 0; slot3 < 9; slot3++) {
            // Counts of 1 are not drawn.
            if (this.inventory.counts[0][slot3] > 1) {
                drawText(graphics, this.inventory.originX + (slot3 << 4), this.inventory.originY + 4, String.valueOf(this.inventory.counts[0][slot3]));
            }
        }
        // The hotbar selector shows only outside the three inventory screens, which draw their own
        // cursor further down.
        if (this.screenMode != 2 && this.screenMode != 3 && this.screenMode != 6) {
            graphics.drawImage(this.selectorImage, this.inventory.originX + (this.hotbarIndex << 4), this.inventory.originY, 0);
        }
        if (this.screenMode == 2 || this.screenMode == 3 || this.screenMode == 6) {
            if (this.craftingGrid != null) {
                this.craftingGrid.paint(graphics);
            }
            // The remove-item icon left of the hotbar is what a cursorX below 0 points at.
            graphics.drawImage(this.removeItemIcon, this.inventory.originX - 25, this.inventory.originY - 3, 0);
            for (int row = 1; row < 5; row++) {
                for (int slot4 = 0; slot4 < 9; slot4++) {
                    if (this.inventory.counts[row][slot4] > 1) {
                        drawText(graphics, this.inventory.originX + (slot4 << 4), this.inventory.originY + 3 + (row << 4) + 4, String.valueOf(this.inventory.counts[row][slot4]));
                    }
                }
            }
        }
        if (this.screenMode == 2) {
            if (this.gameMode == 1 && this.creativeLayer != null) {
                graphics.drawImage(this.invBackground, this.inventory.originX - 3, -21, 0);
                this.creativeLayer.paint(graphics);
            }
            // The 2×2 crafting area shows slot rows 5 and 6, columns 0 and 1.
            graphics.drawImage(this.craftBackground, 178, 192, 0);
            if (this.craftingLayer != null) {
                this.craftingLayer.paint(graphics);
            }
            for (int row2 = 0; row2 < 2; row2++) {
                for (int slot5 = 0; slot5 < 2; slot5++) {
                    if (this.inventory.counts[row2 + 5][slot5] > 1) {
                        drawText(graphics, 181 + (slot5 << 4), 195 + (row2 << 4) + 4, String.valueOf(this.inventory.counts[row2 + 5][slot5]));
                    }
                }
            }
            if (this.craftResult > 0) {
                graphics.drawImage(this.itemIcons[this.craftResult], 216, 203, 0);
            }
            if (this.craftResultCount > 1) {
                drawText(graphics, 216, 207, String.valueOf(this.craftResultCount));
            }
            // In survival four extra slots show slot row 5, columns 4 to 7, 22 px apart; these are
            // the slots updateToolBonuses reads. With cursorY 5, cursorX picks among them.
            if (this.gameMode == 0) {
                for (int slot6 = 0; slot6 < 4; slot6++) {
                    graphics.drawImage(this.slotImage, slot6 * 22, 192, 0);
                    if (this.inventory.slots[5][slot6 + 4] > 0) {
                        graphics.drawImage(this.itemIcons[this.inventory.slots[5][slot6 + 4]], (slot6 * 22) + 3, 195, 0);
                        drawText(graphics, (slot6 * 22) + 3, 199, String.valueOf(this.inventory.counts[5][slot6 + 4]));
                    }
                }
                if (this.inventory.cursorY == 5) {
                    if (this.inventory.cursorX >= 0) {
                        graphics.drawImage(this.selectorImage, (this.inventory.cursorX * 22) + 3, 195, 0);
                    }
                    if (this.inventory.srcX != -1 && this.inventory.srcY != -1) {
                        int selId = this.inventory.slots[this.inventory.srcY][this.inventory.srcX];
                        int selCount = this.inventory.counts[this.inventory.srcY][this.inventory.srcX];
                        if (selId > 0 && this.inventory.cursorX >= 0) {
                            graphics.drawImage(this.itemIcons[selId], ((this.inventory.cursorX * 22) + 3) + 4, 199, 0);
                            if (selCount > 1) {
                                drawText(graphics, ((this.inventory.cursorX * 22) + 3) + 4, 203, String.valueOf(selCount));
                            }
                        }
                    }
                }
            }
        }
        if (this.screenMode == 3) {
            graphics.drawImage(this.craftBigBackground, 162, 176, 0);
            if (this.bigCraftingLayer != null) {
                this.bigCraftingLayer.paint(graphics);
            }
            for (int row3 = 0; row3 < 3; row3++) {
                for (int slot7 = 0; slot7 < 3; slot7++) {
                    if (this.inventory.counts[row3 + 5][slot7] > 1) {
                        drawText(graphics, 165 + (slot7 << 4), 179 + (row3 << 4) + 4, String.valueOf(this.inventory.counts[row3 + 5][slot7]));
                    }
                }
            }
            if (this.craftResult > 0) {
                graphics.drawImage(this.itemIcons[this.craftResult], 216, 195, 0);
            }
            if (this.craftResultCount > 1) {
                drawText(graphics, 216, 199, String.valueOf(this.craftResultCount));
            }
        }
        // Cursor scheme for screenMode 2: cursorX below 0 is the remove-item icon; cursorY 0 is
        // the hotbar, 1 to 4 the grid, -2 and -1 the 2×2 rows 0 and 1, and below -2 the creative
        // rows, where cursorY + 6 gives rows 0 to 3 drawn from y 1.
        if (this.screenMode == 2) {
            if (this.inventory.cursorX >= 0) {
                if (this.inventory.cursorY == 0) {
                    graphics.drawImage(this.selectorImage, this.inventory.originX + (this.inventory.cursorX << 4), this.inventory.originY + (this.inventory.cursorY << 4), 0);
                } else if (this.inventory.cursorY > 0) {
                    graphics.drawImage(this.selectorImage, this.inventory.originX + (this.inventory.cursorX << 4), this.inventory.originY + (this.inventory.cursorY << 4) + 3, 0);
                } else if (this.inventory.cursorY < 0 && this.inventory.cursorY >= -2) {
                    graphics.drawImage(this.selectorImage, 178 + (this.inventory.cursorX << 4) + 3, 192 + ((this.inventory.cursorY + 2) << 4) + 3, 0);
                } else if (this.inventory.cursorY < -2) {
                    graphics.drawImage(this.selectorImage, this.inventory.originX + (this.inventory.cursorX << 4), 0 + ((this.inventory.cursorY + 6) << 4) + 1, 0);
                }
            } else {
                graphics.drawImage(this.selectorImage, this.inventory.originX - 22, this.inventory.originY, 0);
            }
            // srcX and srcY mark the slot picked up; it gets both selector and highlight, with
            // slot rows 5 and up mapped onto the crafting cells as srcY − 5. The picked item's
            // icon and count then follow the cursor, offset 4 px.
            if (this.inventory.srcX >= 0 && this.inventory.srcY >= 0) {
                if (this.inventory.cursorX >= 0) {
                    if (this.inventory.srcY == 0) {
                        graphics.drawImage(this.selectorImage, this.inventory.originX + (this.inventory.srcX << 4), this.inventory.originY + (this.inventory.srcY << 4), 0);
                        graphics.drawImage(this.highlightImage, this.inventory.originX + (this.inventory.srcX << 4), this.inventory.originY + (this.inventory.srcY << 4), 0);
                    } else if (this.inventory.srcY > 0 && this.inventory.srcY < 5) {
                        graphics.drawImage(this.selectorImage, this.inventory.originX + (this.inventory.srcX << 4), this.inventory.originY + (this.inventory.srcY << 4) + 3, 0);
                        graphics.drawImage(this.highlightImage, this.inventory.originX + (this.inventory.srcX << 4), this.inventory.originY + (this.inventory.srcY << 4) + 3, 0);
                    } else if (this.inventory.srcY >= 5) {
                        graphics.drawImage(this.selectorImage, 181 + (this.inventory.srcX << 4), 195 + ((this.inventory.srcY - 5) << 4), 0);
                        graphics.drawImage(this.highlightImage, 181 + (this.inventory.srcX << 4), 195 + ((this.inventory.srcY - 5) << 4), 0);
                    }
                } else {
                    graphics.drawImage(this.selectorImage, this.inventory.originX - 22, this.inventory.originY, 0);
                }
                int selId2 = this.inventory.slots[this.inventory.srcY][this.inventory.srcX];
                int selCount2 = this.inventory.counts[this.inventory.srcY][this.inventory.srcX];
                if (this.inventory.cursorX >= 0) {
                    if (this.inventory.cursorY == 0 && selId2 > 0) {
                        graphics.drawImage(this.itemIcons[selId2], this.inventory.originX + (this.inventory.cursorX << 4) + 4, this.inventory.originY + (this.inventory.cursorY << 4) + 4, 0);
                        if (selCount2 > 1) {
                            drawText(graphics, this.inventory.originX + (this.inventory.cursorX << 4) + 4, this.inventory.originY + (this.inventory.cursorY << 4) + 4 + 4, String.valueOf(selCount2));
                        }
                    } else if (this.inventory.cursorY > 0 && this.inventory.cursorY < 5 && selId2 > 0) {
                        graphics.drawImage(this.itemIcons[selId2], this.inventory.originX + (this.inventory.cursorX << 4) + 4, this.inventory.originY + (this.inventory.cursorY << 4) + 3 + 4, 0);
                        if (selCount2 > 1) {
                            drawText(graphics, this.inventory.originX + (this.inventory.cursorX << 4) + 4, this.inventory.originY + (this.inventory.cursorY << 4) + 3 + 4 + 4, String.valueOf(selCount2));
                        }
                    } else if (this.inventory.cursorY < 0 && this.inventory.cursorY >= -2 && selId2 > 0) {
                        graphics.drawImage(this.itemIcons[selId2], 181 + (this.inventory.cursorX << 4) + 4, 195 + ((this.inventory.cursorY + 2) << 4) + 4, 0);
                        if (selCount2 > 1) {
                            drawText(graphics, 181 + (this.inventory.cursorX << 4) + 4, 195 + ((this.inventory.cursorY + 2) << 4) + 4 + 4, String.valueOf(selCount2));
                        }
                    }
                } else if (selId2 > 0) {
                    graphics.drawImage(this.itemIcons[selId2], this.inventory.originX - 18, this.inventory.originY + 4, 0);
                    if (selCount2 > 1) {
                        drawText(graphics, this.inventory.originX - 18, this.inventory.originY + 8, String.valueOf(selCount2));
                    }
                }
            }
        } else if (this.screenMode == 3) {
            if (this.inventory.cursorX >= 0) {
                if (this.inventory.cursorY == 0) {
                    graphics.drawImage(this.selectorImage, this.inventory.originX + (this.inventory.cursorX << 4), this.inventory.originY + (this.inventory.cursorY << 4), 0);
                } else if (this.inventory.cursorY > 0) {
                    graphics.drawImage(this.selectorImage, this.inventory.originX + (this.inventory.cursorX << 4), this.inventory.originY + (this.inventory.cursorY << 4) + 3, 0);
                } else if (this.inventory.cursorY < 0) {
                    graphics.drawImage(this.selectorImage, 162 + (this.inventory.cursorX << 4) + 3, 176 + ((this.inventory.cursorY + 3) << 4) + 3, 0);
                }
            } else {
                graphics.drawImage(this.selectorImage, this.inventory.originX - 22, this.inventory.originY, 0);
            }
            if (this.inventory.srcX >= 0 && this.inventory.srcY >= 0) {
                if (this.inventory.cursorX >= 0) {
                    if (this.inventory.srcY == 0) {
                        graphics.drawImage(this.selectorImage, this.inventory.originX + (this.inventory.srcX << 4), this.inventory.originY + (this.inventory.srcY << 4), 0);
                        graphics.drawImage(this.highlightImage, this.inventory.originX + (this.inventory.srcX << 4), this.inventory.originY + (this.inventory.srcY << 4), 0);
                    } else if (this.inventory.srcY > 0 && this.inventory.srcY < 5) {
                        graphics.drawImage(this.selectorImage, this.inventory.originX + (this.inventory.srcX << 4), this.inventory.originY + (this.inventory.srcY << 4) + 3, 0);
                        graphics.drawImage(this.highlightImage, this.inventory.originX + (this.inventory.srcX << 4), this.inventory.originY + (this.inventory.srcY << 4) + 3, 0);
                    } else if (this.inventory.srcY >= 5) {
                        graphics.drawImage(this.selectorImage, 165 + (this.inventory.srcX << 4), 179 + ((this.inventory.srcY - 5) << 4), 0);
                        graphics.drawImage(this.highlightImage, 165 + (this.inventory.srcX << 4), 179 + ((this.inventory.srcY - 5) << 4), 0);
                    }
                } else {
                    graphics.drawImage(this.selectorImage, this.inventory.originX - 22, this.inventory.originY, 0);
                }
                int selId3 = this.inventory.slots[this.inventory.srcY][this.inventory.srcX];
                int selCount3 = this.inventory.counts[this.inventory.srcY][this.inventory.srcX];
                if (this.inventory.cursorX >= 0) {
                    if (this.inventory.cursorY == 0 && selId3 > 0) {
                        graphics.drawImage(this.itemIcons[selId3], this.inventory.originX + (this.inventory.cursorX << 4) + 4, this.inventory.originY + (this.inventory.cursorY << 4) + 4, 0);
                        if (selCount3 > 1) {
                            drawText(graphics, this.inventory.originX + (this.inventory.cursorX << 4) + 4, this.inventory.originY + (this.inventory.cursorY << 4) + 4 + 4, String.valueOf(selCount3));
                        }
                    } else if (this.inventory.cursorY > 0 && this.inventory.cursorY < 5 && selId3 > 0) {
                        graphics.drawImage(this.itemIcons[selId3], this.inventory.originX + (this.inventory.cursorX << 4) + 4, this.inventory.originY + (this.inventory.cursorY << 4) + 3 + 4, 0);
                        if (selCount3 > 1) {
                            drawText(graphics, this.inventory.originX + (this.inventory.cursorX << 4) + 4, this.inventory.originY + (this.inventory.cursorY << 4) + 3 + 4 + 4, String.valueOf(selCount3));
                        }
                    } else if (this.inventory.cursorY <= 0 && this.inventory.cursorY >= -3 && selId3 > 0) {
                        graphics.drawImage(this.itemIcons[selId3], 165 + (this.inventory.cursorX << 4) + 4, 179 + ((this.inventory.cursorY + 3) << 4) + 4, 0);
                        if (selCount3 > 1) {
                            drawText(graphics, 165 + (this.inventory.cursorX << 4) + 4, 179 + ((this.inventory.cursorY + 3) << 4) + 4 + 4, String.valueOf(selCount3));
                        }
                    }
                } else if (selId3 > 0) {
                    graphics.drawImage(this.itemIcons[selId3], this.inventory.originX - 18, this.inventory.originY + 4, 0);
                    if (selCount3 > 1) {
                        drawText(graphics, this.inventory.originX - 18, this.inventory.originY + 8, String.valueOf(selCount3));
                    }
                }
            }
        } else if (this.screenMode == 6) {
            graphics.drawImage(this.furnaceBackground, 92, 112, 0);
            int topCraftId = this.inventory.slots[5][0];
            if (topCraftId > 0) {
                graphics.drawImage(this.itemIcons[topCraftId], 95, 115, 0);
                int topCraftCount = this.inventory.counts[5][0];
                if (topCraftCount > 1) {
                    drawText(graphics, 95, 119, String.valueOf(topCraftCount));
                }
            }
            int bottomCraftId = this.inventory.slots[6][0];
            if (bottomCraftId > 0) {
                graphics.drawImage(this.itemIcons[bottomCraftId], 95, 131, 0);
                int bottomCraftCount = this.inventory.counts[6][0];
                if (bottomCraftCount > 1) {
                    drawText(graphics, 95, 135, String.valueOf(bottomCraftCount));
                }
            }
            if (this.craftResult > 0) {
                graphics.drawImage(this.itemIcons[this.craftResult], 129, 123, 0);
            }
            if (this.inventory.cursorX >= 0) {
                if (this.inventory.cursorY == 0) {
                    graphics.drawImage(this.selectorImage, this.inventory.originX + (this.inventory.cursorX << 4), this.inventory.originY + (this.inventory.cursorY << 4), 0);
                } else if (this.inventory.cursorY > 0) {
                    graphics.drawImage(this.selectorImage, this.inventory.originX + (this.inventory.cursorX << 4), this.inventory.originY + (this.inventory.cursorY << 4) + 3, 0);
                } else if (this.inventory.cursorY < 0 && this.inventory.cursorY >= -2) {
                    graphics.drawImage(this.selectorImage, 92 + (this.inventory.cursorX << 4) + 3, 112 + ((this.inventory.cursorY + 2) << 4) + 3, 0);
                }
            } else {
                graphics.drawImage(this.selectorImage, this.inventory.originX - 22, this.inventory.originY, 0);
            }
            if (this.inventory.srcX >= 0 && this.inventory.srcY >= 0) {
                if (this.inventory.cursorX >= 0) {
                    if (this.inventory.srcY == 0) {
                        graphics.drawImage(this.selectorImage, this.inventory.originX + (this.inventory.srcX << 4), this.inventory.originY + (this.inventory.srcY << 4), 0);
                        graphics.drawImage(this.highlightImage, this.inventory.originX + (this.inventory.srcX << 4), this.inventory.originY + (this.inventory.srcY << 4), 0);
                    } else if (this.inventory.srcY > 0 && this.inventory.srcY < 5) {
                        graphics.drawImage(this.selectorImage, this.inventory.originX + (this.inventory.srcX << 4), this.inventory.originY + (this.inventory.srcY << 4) + 3, 0);
                        graphics.drawImage(this.highlightImage, this.inventory.originX + (this.inventory.srcX << 4), this.inventory.originY + (this.inventory.srcY << 4) + 3, 0);
                    } else if (this.inventory.srcY >= 5) {
                        graphics.drawImage(this.selectorImage, 95 + (this.inventory.srcX << 4), 115 + ((this.inventory.srcY - 5) << 4), 0);
                        graphics.drawImage(this.highlightImage, 95 + (this.inventory.srcX << 4), 115 + ((this.inventory.srcY - 5) << 4), 0);
                    }
                } else {
                    graphics.drawImage(this.selectorImage, this.inventory.originX - 22, this.inventory.originY, 0);
                }
                int selId4 = this.inventory.slots[this.inventory.srcY][this.inventory.srcX];
                int selCount4 = this.inventory.counts[this.inventory.srcY][this.inventory.srcX];
                if (this.inventory.cursorX >= 0) {
                    if (this.inventory.cursorY == 0 && selId4 > 0) {
                        graphics.drawImage(this.itemIcons[selId4], this.inventory.originX + (this.inventory.cursorX << 4) + 4, this.inventory.originY + (this.inventory.cursorY << 4) + 4, 0);
                        if (selCount4 > 1) {
                            drawText(graphics, this.inventory.originX + (this.inventory.cursorX << 4) + 4, this.inventory.originY + (this.inventory.cursorY << 4) + 4 + 4, String.valueOf(selCount4));
                        }
                    } else if (this.inventory.cursorY > 0 && this.inventory.cursorY < 5 && selId4 > 0) {
                        graphics.drawImage(this.itemIcons[selId4], this.inventory.originX + (this.inventory.cursorX << 4) + 4, this.inventory.originY + (this.inventory.cursorY << 4) + 3 + 4, 0);
                        if (selCount4 > 1) {
                            drawText(graphics, this.inventory.originX + (this.inventory.cursorX << 4) + 4, this.inventory.originY + (this.inventory.cursorY << 4) + 3 + 4 + 4, String.valueOf(selCount4));
                        }
                    } else if (this.inventory.cursorY < 0 && this.inventory.cursorY >= -2 && selId4 > 0) {
                        graphics.drawImage(this.itemIcons[selId4], 95 + (this.inventory.cursorX << 4) + 4, 115 + ((this.inventory.cursorY + 2) << 4) + 4, 0);
                        if (selCount4 > 1) {
                            drawText(graphics, 95 + (this.inventory.cursorX << 4) + 4, 115 + ((this.inventory.cursorY + 2) << 4) + 4 + 4, String.valueOf(selCount4));
                        }
                    }
                } else if (selId4 > 0) {
                    graphics.drawImage(this.itemIcons[selId4], this.inventory.originX - 18, this.inventory.originY + 4, 0);
                    if (selCount4 > 1) {
                        drawText(graphics, this.inventory.originX - 18, this.inventory.originY + 8, String.valueOf(selCount4));
                    }
                }
            }
        }
        // Hearts are painted only in survival.
        if (this.gameMode == 0) {
            this.healthBar.paint(graphics);
        }
    }

    // Each entry holds two '#'-terminated ingredient ids and a '#'-terminated result id.
    public final void matchFurnaceRecipe() {
        // Compares slots [5][0] and [6][0] with the first two ids of each furnaceRecipes entry;
        // for "18#81#86#" an 18 on top and an 81 below give result 86. A match sets found, and a
        // later match overwrites it. A match sets only craftResult, so craftResultCount keeps its
        // value; a miss with no match so far sets both to -1.
        int found = 0;
        for (int line = 0; line < this.furnaceRecipes.size(); line++) {
            int id0 = -1;
            int id1 = -1;
            int result = -1;
            String entry = (String) this.furnaceRecipes.elementAt(line);
            String text0 = "";
            String text1 = "";
            String text2 = "";
            for (int pos = 0; pos < entry.length(); pos++) {
                if (id0 == -1) {
                    if (entry.charAt(pos) != '#') {
                        text0 = text0 + String.valueOf(entry.charAt(pos));
                    } else {
                        id0 = Integer.valueOf(text0).intValue();
                    }
                } else if (id1 == -1) {
                    if (entry.charAt(pos) != '#') {
                        text1 = text1 + String.valueOf(entry.charAt(pos));
                    } else {
                        id1 = Integer.valueOf(text1).intValue();
                    }
                } else if (result == -1) {
                    if (entry.charAt(pos) != '#') {
                        text2 = text2 + String.valueOf(entry.charAt(pos));
                    } else {
                        result = Integer.valueOf(text2).intValue();
                    }
                }
            }
            // Missing ingredient ids count as 0, the empty slot; a missing result stays -1.
            if (id0 == -1) {
                id0 = 0;
            }
            if (id1 == -1) {
                id1 = 0;
            }
            if (this.inventory.slots[5][0] == id0 && this.inventory.slots[6][0] == id1) {
                found = 1;
                this.craftResult = result;
            } else if (found == 0) {
                this.craftResult = -1;
                this.craftResultCount = -1;
            }
        }
    }

    /**
     * Adds a thrown object at (x, y) facing direction, drawn with highlightImage; direction 1
     * starts it 16 px further left.
     */
    public final void spawnThrownItem(int x, int y, int direction) {
        Mob thrown = new Mob(this.highlightImage, this.thrownItems.size(), -2, null);
        thrown.pixelX = x;
        thrown.pixelY = y;
        thrown.direction = direction;
        if (direction == 1) {
            thrown.pixelX -= 16;
        }
        this.thrownItems.addElement(thrown);
    }

    /**
     * Sets itemCollisionLayer at (x, y) to 1 when the foreground tile there is nonzero and
     * blockFalls flags it, and to 0 otherwise; updateCell calls it only in the first case.
     */
    public final void updateBackgroundCell(int x, int y) {
        int tile = this.foregroundMap[y][x];
        if (isFallingBlock(tile) && tile > 0) {
            this.itemCollisionLayer.setCell(x, y, 1);
        } else {
            this.itemCollisionLayer.setCell(x, y, 0);
        }
    }

    /**
     * tile must be 0 to offsetX.
     */
    private boolean isFallingBlock(int tile) {
        boolean falling = false;
        if (this.blockFalls[tile]) {
            falling = true;
        }
        return falling;
    }

    /**
     * Gives a living mob an upward velocity for updateMobPhysics. Off itemCollisionLayer, an
     * active mob with velocity 0 to 1 gets -7 and turns inactive, unless dropId is 1, which gets
     * -2 and stays active; landing in updateMobPhysics makes it active again. On
     * itemCollisionLayer any living mob gets -7 when dropId is -1 and -2 otherwise. Since
     * updateMobPhysics adds 1 before each move, -7 lifts a mob 6 + 5 + 4 + 3 + 2 + 1 = 21 px over
     * six calls and -2 lifts it 1 px, unless a ceiling stops it.
     */
    public final void updateMobFall(Mob mob) {
        if (!mob.collidesWith(this.itemCollisionLayer, true)) {
            if (mob.health > 0 && mob.velocity >= 0.0d && mob.velocity <= 1.0d && mob.active) {
                if (mob.dropId != 1) {
                    mob.velocity = -7.0d;
                    mob.active = false;
                    return;
                }
                mob.velocity = -2.0d;
            }
        } else if (mob.health > 0) {
            if (mob.dropId == -1) {
                mob.velocity = -7.0d;
            } else {
                mob.velocity = -2.0d;
            }
        }
    }

    /**
     * Empties the picked-up slot srcX, srcY, whatever row it is in, calling removeItem once per
     * unit counted at the start, then clears the selection and refreshes the layers of the open
     * screen: mode 1 for screenMode 2, mode 2 for screenMode 3. Nothing happens when no slot is
     * picked up.
     */
    public final void clearCraftingSlot() {
        if (this.inventory.srcX >= 0 && this.inventory.srcY >= 0) {
            for (int count = this.inventory.counts[this.inventory.srcY][this.inventory.srcX]; count > 0; count--) {
                this.inventory.removeItem(this.inventory.srcX, this.inventory.srcY);
            }
            this.inventory.srcX = -1;
            this.inventory.srcY = -1;
            if (this.screenMode == 2) {
                refreshHudLayers(1);
            } else if (this.screenMode == 3) {
                refreshHudLayers(2);
            }
        }
    }

    /**
     * Reads slot row 5, columns 4 to 7. Each slot counts only when it holds its own tool type, 5,
     * 6, 7 or 8 in that order, and then gives its itemToolLevel as the bonus, else 0. damageMob
     * divides the player's damage by these, so call this after any change to those four slots.
     */
    public final void updateToolBonuses() {
        int id1 = this.inventory.slots[5][4];
        int id2 = this.inventory.slots[5][5];
        int id3 = this.inventory.slots[5][6];
        int id4 = this.inventory.slots[5][7];
        if (this.itemToolType[id1] == 5) {
            this.tool1Bonus = this.itemToolLevel[id1];
        } else {
            this.tool1Bonus = 0;
        }
        if (this.itemToolType[id2] == 6) {
            this.tool2Bonus = this.itemToolLevel[id2];
        } else {
            this.tool2Bonus = 0;
        }
        if (this.itemToolType[id3] == 7) {
            this.tool3Bonus = this.itemToolLevel[id3];
        } else {
            this.tool3Bonus = 0;
        }
        if (this.itemToolType[id4] == 8) {
            this.tool4Bonus = this.itemToolLevel[id4];
        } else {
            this.tool4Bonus = 0;
        }
    }
}
