/*
 * Runs the title menus on a Canvas. handleKey moves the cursor of the current screen and acts on
 * FIRE, paint draws whatever screen the screen field names, and commandAction takes back results
 * from the name, login and console forms. Nearly every action reads or writes the shared
 * WorldCanvas directly, through its flags (inMenu, loadRequested, saveRequested, needsRedraw), its
 * settings and its block grids. Choosing Start on the new game screen resets that world and
 * rebuilds it in place: it clears both grids, lays the surface, carves caves, places plants,
 * respawns the player and empties the inventory. A Timer started in the constructor runs a
 * SpawnTask from 500 ms on, and paint grows and drops the Rect entries kept in particles.
 */
package ixteren;

import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Implements CommandListener so the same object can answer the forms it shows (name entry,
 * console) and then hand the display back to the game screen.
 */
final class MenuCanvas extends Canvas implements CommandListener {

    /**
     * Tiled backdrop for screen 0. It is built once on the first paint of that screen and reused
     * after that.
     */
    private Image background;
    /**
     * Package-visible so code outside this class can add entries. paint casts every element to
     * Rect, so only Rect objects may go in.
     */
    Vector particles;
    /**
     * Fixed for the life of this canvas: one of the 24 splash lines that paint draws on the main
     * menu.
     */
    private int splashIndex;
    /**
     * Layout for button lists. Button i is drawn at (menuX, menuY + i*20), so with these values
     * the seven main buttons fill y = 68 to 188.
     */
    private int menuX;
    private int menuY;
    private int menuSize;
    /**
     * Cursor on the main menu, 1-based. Each value from 1 to 7 matches one label in paint and one
     * branch under FIRE.
     */
    int selectedItem;
    /**
     * Screen code. -1 is the start screen, which has no logo and no key handling. 0 is the main
     * menu, 1 about, 2 new game, 3 saved world list, 4 settings. On 5 nothing of its own is drawn,
     * and FIRE goes back to 0.
     */
    int screen;
    /**
     * Cursor on the new game screen, from 1 (Back) to 5 (Start).
     */
    private int newGameSelection;
    /**
     * Pending name for the next new world. Start copies it into the game but does not reset it, so
     * the same name is offered again next time.
     */
    private String worldName;
    /**
     * Pending choices shown as 0 or 1 on the new game screen. They only reach the game when Start
     * is pressed, and are then reset to 0.
     */
    private int gameMode;
    private int worldType;
    /**
     * Row on the saved world list. -1 is the Back to menu row, and 0 to size-1 index
     * savedWorldNames.
     */
    private int worldSelection;
    /**
     * Cursor on the settings screen, from 1 (Back) to 5 (Clouds).
     */
    private int settingsSelection;
    /**
     * Shared game state. Menu actions read it, and set its flags to hand control to the game loop.
     */
    private final WorldCanvas game;

    public MenuCanvas(WorldCanvas game) {
        this.game = game;
        particles = new Vector();
        // Uses the game's blockTable random, so the WorldCanvas must already have blockTable built
        // before this constructor runs. The result is in 0..23, matching the splash cases in
        // paint.
        splashIndex = this.game.blockTable.random.nextInt(24);
        menuX = 64;
        menuY = 48;
        menuSize = 7;
        selectedItem = 1;
        // Starts on the -1 screen. Nothing in handleKey moves away from it, so leaving that screen
        // depends on screen being set from outside.
        screen = -1;
        newGameSelection = 1;
        worldName = "new world";
        gameMode = 0;
        worldType = 0;
        worldSelection = -1;
        settingsSelection = 1;
        // A new Timer is made for each MenuCanvas. The SpawnTask gets this canvas, first runs
        // after 500 ms and then every 1400 ms, on the timer's own thread.
        Timer timer = new Timer();
        timer.schedule(new SpawnTask(this), 500L, 1400L);
    }

    /**
     * Two switches run one after the other: the first on the mapped game action (UP, DOWN, FIRE),
     * the second on the raw key code. A single key press can therefore act in both.
     */
    public final void handleKey(int key) {
        switch (getGameAction(key)) {
            case UP:
                if (screen == 0) {
                    if (selectedItem > 1) {
                        selectedItem--;
                    }
                } else if (screen == 2) {
                    if (newGameSelection > 1) {
                        newGameSelection--;
                    }
                } else if (screen == 3) {
                    // The floor is -1, not 0, because row -1 is the Back to menu entry drawn above
                    // the saved names.
                    if (worldSelection >= 0) {
                        worldSelection--;
                    }
                } else if (screen == 4) {
                    if (settingsSelection > 1) {
                        settingsSelection--;
                    }
                }
                break;
            case DOWN:
                if (screen == 0) {
                    // The bound comes from commandHandler.menuSize, while paint draws
                    // menuSize (7) buttons and FIRE handles items 1 to 7. Keep all three in step.
                    if (selectedItem < this.game.commandHandler.menuSize) {
                        selectedItem++;
                    }
                } else if (screen == 2) {
                    // Caps at 5, the last of the five buttons drawn on the new game screen. The
                    // settings cap below works the same way.
                    if (newGameSelection < 5) {
                        newGameSelection++;
                    }
                } else if (screen == 3) {
                    // With an empty list the bound is -1, so the cursor stays on the Back row.
                    if (worldSelection < this.game.savedWorldNames.size() - 1) {
                        worldSelection++;
                    }
                } else if (screen == 4) {
                    if (settingsSelection < 5) {
                        settingsSelection++;
                    }
                }
                break;
            case FIRE:
                if (screen == 2) {
                    switch (newGameSelection) {
                        case 1:
                            // Back resets only the pending game mode. The pending world type and
                            // name stay as they were for the next visit.
                            this.screen = 0;
                            this.gameMode = 0;
                            break;
                        case 2:
                            // Shows the name form with the current name. The typed result comes
                            // back through commandAction on okCommand.
                            this.game.worldNameField.setString(worldName);
                            this.game.midlet.display.setCurrent(this.game.worldNameForm);
                            break;
                        case 3:
                            // Each FIRE flips between 0 and 1. paint shows the raw number after
                            // "Gamemode:" and "Type:".
                            if (gameMode == 0) {
                                gameMode = 1;
                            } else {
                                gameMode = 0;
                            }
                            break;
                        case 4:
                            if (worldType == 0) {
                                worldType = 1;
                            } else {
                                worldType = 0;
                            }
                            break;
                        case 5:
                            // Start. The pending choices go into the game and the menu state is
                            // reset first, so the next new game screen opens at the Back button
                            // with mode and type 0.
                            this.game.worldName = worldName;
                            this.game.gameMode = gameMode;
                            gameMode = 0;
                            // blockTable.worldType picks the generation branches below.
                            this.game.blockTable.worldType = worldType;
                            worldType = 0;
                            screen = 0;
                            newGameSelection = 1;
                            WorldCanvas world = this.game;

                            // resetWorld runs before any cell is written, and all generation below
                            // writes into world.blockTable.
                            world.resetWorld();

                            // Автоматическая генерация мира
                            LevelData level = world.blockTable;
                            int width = level.spawnRange;
                            int height = level.spawnHeight;
                            // Очистка первых двух слоев блоков
                            int row = 0;
                            // Clears every cell of the spawnRange by spawnHeight area in both
                            // grids (first setCell argument 0 and 1). The flat branch relies on
                            // this, because it only writes its bottom five rows and leaves
                            // everything above empty.
                            do {
                                if (row >= height) {
                                    break;
                                }

                                for (int column = 0; column < width; column++) {
                                    level.setCell(0, column, row, 0);
                                    level.setCell(1, column, row, 0);
                                }

                                row++;
                            } while (true);
                            // level.worldType holds the type chosen on the new game screen. 0
                            // gives generated terrain; any other value gives the flat world below,
                            // with no caves or plants.
                            if (level.worldType == 0) {
                                // surfaceY is the current top row and starts at mid-height. lmer
                                // is the column style, -1 until the first segment is chosen.
                                // lrapid is the last step direction (0 up, 1 down), and lastStepX
                                // is the column of that step.
                                for (int surfaceY = height / 2, lastStepX = 0, nextSwitchX = 0, lmer = -1, lrapid = 0, x = 0; x < width;
                                        x++) 
                                {
                                    // nextSwitchX starts at 0, so the first column always picks a
                                    // style and length, and later switches happen at the end of
                                    // each segment.
                                    if (x == nextSwitchX) 
                                    {
                                        int segmentLength;
                                        // Draws nextInt(96) again until the result is at least 16,
                                        // so a segment is 16 to 95 columns long. The starting 0
                                        // forces at least one draw.
                                        for (segmentLength = 0; segmentLength < 16; segmentLength = level.random.nextInt(96))
                                        {
                                            ;
                                        }

                                        nextSwitchX = x + segmentLength;
                                        int nextType;
                                        // Redraws until the style differs from the previous one.
                                        // Since nextInt(2) gives only 0 or 1, the first segment is
                                        // either style and after that the styles alternate
                                        // strictly.
                                        for (nextType = lmer; nextType == lmer;
                                                nextType = level.random.nextInt(2))
                                        {
                                            ;
                                        }

                                        lmer = nextType;
                                    }
                                    // Depth of the style's top band. The stone fill below starts
                                    // at surfaceY + soilDepth.
                                    int soilDepth = 0;
                                    switch (lmer) 
                                    {
                                        // Style 0, for example with surfaceY 64: value 2 at row
                                        // 64, value 3 at rows 65 to 69, and one time in three a
                                        // value 46 on grid 1 at row 63.
                                        case 0:
                                            if (level.random.nextInt(3) == 0)
                                            {
                                                level.setCell(1, x, surfaceY - 1, 46);
                                            }
                                            level.setCell(0, x, surfaceY, 2);
                                            level.setCell(1, x, surfaceY, 2);
                                            soilDepth = 6;
                                            for (int depthY = surfaceY + 1; depthY < surfaceY + 6;
                                                    depthY++) 
                                            {
                                                level.setCell(0, x, depthY, 3);
                                                level.setCell(1, x, depthY, 3);
                                            }

                                            break;

                                        // Style 1 with surfaceY 64: value 7 at rows 64 to 68 and
                                        // value 10 at row 69 in both grids. The band is the same
                                        // six rows deep as style 0.
                                        case 1:
                                            level.setCell(0, x, surfaceY, 7);
                                            level.setCell(1, x, surfaceY, 7);
                                            soilDepth = 6;
                                            level.setCell(0, x, (surfaceY + 6) - 1, 10);
                                            level.setCell(1, x, (surfaceY + 6) - 1, 10);
                                            for (int depthY = surfaceY + 1; depthY < (surfaceY + 6) - 1;
                                                    depthY++) 
                                            {
                                                level.setCell(0, x, depthY, 7);
                                                level.setCell(1, x, depthY, 7);
                                            }

                                            break;

                                        case 2:
                                            level.setCell(0, x, surfaceY, 15);
                                            level.setCell(1, x, surfaceY, 15);
                                            soilDepth = 6;
                                            for (int depthY = surfaceY + 1; depthY < surfaceY + 6;
                                                    depthY++) 
                                            {
                                                level.setCell(0, x, depthY, 3);
                                                level.setCell(1, x, depthY, 3);
                                            }

                                            break;
                                    }
                                    // Fills value 1 from the row below the band down to height-2.
                                    // Row height-1 always gets 6 next, so every column of a
                                    // generated world ends with that value.
                                    for (int stoneY = surfaceY + soilDepth; stoneY < height - 1;
                                            stoneY++)
                                    {
                                        level.setCell(0, x, stoneY, 1);
                                        level.setCell(1, x, stoneY, 1);
                                    }

                                    level.setCell(0, x, height - 1, 6);
                                    level.setCell(1, x, height - 1, 6);
                                    // Picks this column's step: 0 tries to go up, 1 tries to go
                                    // down, and 2 or 3 keep the level. Half the columns therefore
                                    // never change surfaceY.
                                    switch (level.random.nextInt(4)) 
                                    {
                                        default:
                                            break;

                                        case 0:
                                            // Upward moves need surfaceY-1 above 25, so the
                                            // surface never rises above row 26.
                                            if (surfaceY - 1 > 25) 
                                            {
                                                // Going up again right after another up step happens
                                                // at once. Turning from down to up needs more than 2
                                                // columns since the last step. For example, after a
                                                // down step at x=10, an up step is allowed from x=13
                                                // on.
                                                if (lrapid == 0) 
                                                {
                                                    surfaceY--;
                                                    lrapid = 0;
                                                    lastStepX = x;
                                                } 
                                                else if (x - lastStepX > 2) 
                                                {
                                                    surfaceY--;
                                                    lrapid = 0;
                                                    lastStepX = x;
                                                }
                                            }
                                            break;

                                        case 1:
                                            // Downward moves stop at height-36. For example, if
                                            // spawnHeight were 128 the surface would start at row
                                            // 64 and stay within rows 26 to 92. The down case uses
                                            // the same rule for turning.
                                            if (surfaceY + 1 < height - 35) 
                                            {
                                                if (lrapid == 1) 
                                                {
                                                    surfaceY++;
                                                    lrapid = 1;
                                                    lastStepX = x;
                                                } 
                                                else if (x - lastStepX > 2) 
                                                {
                                                    surfaceY++;
                                                    lrapid = 1;
                                                    lastStepX = x;
                                                }
                                            }
                                            break;
                                    }
                                }
                            } 
                            else 
                            {
                                // Генерация дна блоков
                                for (int x = 0; x < width; x++) 
                                {
                                    level.setCell(0, x, height - 5, 2);
                                    level.setCell(0, x, height - 4, 3);
                                    level.setCell(0, x, height - 3, 3);
                                    level.setCell(0, x, height - 2, 3);
                                    level.setCell(0, x, height - 1, 6);
                                    level.setCell(1, x, height - 5, 2);
                                    level.setCell(1, x, height - 4, 3);
                                    level.setCell(1, x, height - 3, 3);
                                    level.setCell(1, x, height - 2, 3);
                                    level.setCell(1, x, height - 1, 6);
                                }

                            }
                            // Caves, the horizontal cleanup, plants and spreadBlocks run only for
                            // world type 0, so a flat world keeps exactly the rows laid above.
                            if (world.blockTable.worldType == 0) 
                            {
                                // Вырезание пещер случайным блужданием по камню в каждом блоке 16x16
                                int chunkX = 0;
                                do 
                                {
                                    // The chunk counts use integer division, so a width or height
                                    // that is not a multiple of 16 leaves its last partial strip
                                    // with no walk of its own.
                                    if (chunkX >= level.spawnRange / 16) 
                                    {
                                        break;
                                    }

                                    for (int chunkY = 0; chunkY < level.spawnHeight / 16; chunkY++) {
                                        // Two walks per chunk. Both start from the chunk centre
                                        // but draw separate random steps, so they take different
                                        // paths.
                                        for (int pass = 0; pass < 2; pass++) {
                                            // Start is the chunk centre, offset 8 in each axis.
                                            // For chunk (2,1) that is (40,24).
                                            int digX = (chunkX << 4) + 8;
                                            int digY = (chunkY << 4) + 8;
                                            // Runs until the walk reaches any edge line of its
                                            // chunk. The carve step comes before this test, so the
                                            // cell on the edge, or on the first column or row of
                                            // the next chunk, can be cleared too.
                                            for (; digX > chunkX << 4 && digX < (chunkX << 4) + 16 && digY > chunkY << 4 && digY < (chunkY << 4) + 16; ) {
                                                // Each step moves -1, 0 or +1 on each axis
                                                // independently, so diagonal moves and standing
                                                // still both occur.
                                                digX += level.random.nextInt(3) - 1;
                                                digY += level.random.nextInt(3) - 1;
                                                // Clears only grid 0 cells that hold 1. Grid 1 is
                                                // never touched here, so the plant scan below still
                                                // sees the unbroken surface.
                                                if (digX >= 0 && digX < level.spawnRange && digY >= 0 && digY < level.spawnHeight && level.getCell(0, digX, digY) == 1) {
                                                    level.setCell(0, digX, digY, 0);
                                                }
                                            }

                                        }

                                    }

                                    chunkX++;
                                } while (true);
                                // Удаление одиночных блоков между пустыми клетками
                                for (int cellY = 1; cellY < level.spawnHeight - 1; cellY++) {
                                    for (int cellX = 1; cellX < level.spawnRange - 1; cellX++) {
                                        if (level.getCell(0, cellX, cellY) != 0 && level.getCell(0, cellX - 1, cellY) == 0 && level.getCell(0, cellX + 1, cellY) == 0) {
                                            level.setCell(0, cellX, cellY, 0);
                                        }
                                    }

                                }

                                // Деревья и растения на поверхности
                                LevelData surfaceLevel = world.blockTable;
                                int levelWidth = surfaceLevel.spawnRange;
                                int levelHeight = surfaceLevel.spawnHeight;
                                // Starts at 4 and stops 4 short of the width, so the widest crown
                                // (base ±2) stays inside the grid.
                                for (int plantX = 4; plantX < levelWidth - 4; plantX++) {
                                    // One column in five is tried, and the rest are skipped
                                    // without moving further.
                                    if (surfaceLevel.random.nextInt(5) != 0) {
                                        continue;
                                    }
                                    int baseX = plantX;
                                    int groundY = 0;
                                    int plantType = -1;
                                    int span = 0;
                                    // Scans grid 1 down from row 0 for the first non-empty cell.
                                    // If the column is empty all the way down, groundY stays 0 and
                                    // plantType stays -1.
                                    do {
                                        if (span >= levelHeight) {
                                            break;
                                        }
                                        if (surfaceLevel.getCell(1, plantX, span) != 0) {
                                            // groundY is the empty row just above that cell. A
                                            // value 46 from style 0 sits above the surface and
                                            // matches none of the tests, so such a column gets no
                                            // plant.
                                            groundY = span - 1;
                                            if (surfaceLevel.getCell(1, plantX, span) == 2 || surfaceLevel.getCell(1, plantX, span) == 3) {
                                                plantType = 0;
                                            } else if (surfaceLevel.getCell(1, plantX, span) == 7) {
                                                plantType = 1;
                                            } else if (surfaceLevel.getCell(1, plantX, span) == 15) {
                                                plantType = 2;
                                            }
                                            break;
                                        }
                                        span++;
                                    } while (true);
                                    // After each try the next candidate is 5 to 7 columns to the
                                    // right, counting the loop's own ++. So a five-wide crown at
                                    // base+2 cannot meet one starting at the next base-2, which is
                                    // at least base+3.
                                    plantX += surfaceLevel.random.nextInt(3) + 4;
                                    switch (plantType) {
                                        default:
                                            break;

                                        case 0:
                                            // Here span is reused as trunk height, 4 to 7. The
                                            // trunk (29) fills grid 1 from groundY up to
                                            // groundY-span+1, and the crown cell (28) sits at
                                            // groundY-span.
                                            span = surfaceLevel.random.nextInt(4) + 4;
                                            for (int trunkY = groundY; trunkY > groundY - span;
                                                    trunkY--) {
                                                surfaceLevel.setCell(1, baseX, trunkY, 29);
                                            }

                                            surfaceLevel.setCell(0, baseX, groundY - span, 28);
                                            // Cells at the sides of the top two trunk rows, in
                                            // both grids. For groundY 50 and span 5 these are x±1
                                            // at rows 46 and 47, under the top at row 45.
                                            surfaceLevel.setCell(0, baseX - 1, (groundY - span) + 1, 28);
                                            surfaceLevel.setCell(0, baseX - 1, (groundY - span) + 2, 28);
                                            surfaceLevel.setCell(0, baseX + 1, (groundY - span) + 1, 28);
                                            surfaceLevel.setCell(0, baseX + 1, (groundY - span) + 2, 28);
                                            surfaceLevel.setCell(1, baseX, groundY - span, 28);
                                            surfaceLevel.setCell(1, baseX - 1, (groundY - span) + 1, 28);
                                            surfaceLevel.setCell(1, baseX - 1, (groundY - span) + 2, 28);
                                            surfaceLevel.setCell(1, baseX + 1, (groundY - span) + 1, 28);
                                            surfaceLevel.setCell(1, baseX + 1, (groundY - span) + 2, 28);
                                            // True only for the tallest trunk (span 7), which gets
                                            // one more pair of side cells, one row lower.
                                            if (span > 6) {
                                                surfaceLevel.setCell(0, baseX - 1, (groundY - span) + 3, 28);
                                                surfaceLevel.setCell(0, baseX + 1, (groundY - span) + 3, 28);
                                                surfaceLevel.setCell(1, baseX - 1, (groundY - span) + 3, 28);
                                                surfaceLevel.setCell(1, baseX + 1, (groundY - span) + 3, 28);
                                            }
                                            break;

                                        case 1:
                                            // Style 1 surface: a column of 2 to 4 cells of 37 on
                                            // grid 1 only, with no crown.
                                            span = surfaceLevel.random.nextInt(3) + 2;
                                            for (int trunkY = groundY; trunkY > groundY - span;
                                                    trunkY--) {
                                                surfaceLevel.setCell(1, baseX, trunkY, 37);
                                            }

                                            break;

                                        case 2:
                                            // Style 2 surface: a trunk of 3 to 6 cells of 50 on
                                            // grid 1, then one of two crown shapes chosen at
                                            // random.
                                            span = surfaceLevel.random.nextInt(4) + 3;
                                            for (int trunkY = groundY; trunkY > groundY - span;
                                                    trunkY--) {
                                                surfaceLevel.setCell(1, baseX, trunkY, 50);
                                            }

                                            int crownType = surfaceLevel.random.nextInt(2);
                                            // Crown type 0 with a trunk taller than 3: rows
                                            // groundY-span to groundY-span-2 are five wide, and
                                            // the row above is three wide, in both grids.
                                            if (crownType == 0) {
                                                if (span > 3) {
                                                    surfaceLevel.setCell(1, baseX - 2, groundY - span, 51);
                                                    surfaceLevel.setCell(1, baseX - 1, groundY - span, 51);
                                                    surfaceLevel.setCell(1, baseX, groundY - span, 51);
                                                    surfaceLevel.setCell(1, baseX + 1, groundY - span, 51);
                                                    surfaceLevel.setCell(1, baseX + 2, groundY - span, 51);
                                                    surfaceLevel.setCell(0, baseX - 2, groundY - span, 51);
                                                    surfaceLevel.setCell(0, baseX - 1, groundY - span, 51);
                                                    surfaceLevel.setCell(0, baseX, groundY - span, 51);
                                                    surfaceLevel.setCell(0, baseX + 1, groundY - span, 51);
                                                    surfaceLevel.setCell(0, baseX + 2, groundY - span, 51);
                                                    surfaceLevel.setCell(1, baseX - 2, (groundY - span) - 1, 51);
                                                    surfaceLevel.setCell(1, baseX - 1, (groundY - span) - 1, 51);
                                                    surfaceLevel.setCell(1, baseX, (groundY - span) - 1, 51);
                                                    surfaceLevel.setCell(1, baseX + 1, (groundY - span) - 1, 51);
                                                    surfaceLevel.setCell(1, baseX + 2, (groundY - span) - 1, 51);
                                                    surfaceLevel.setCell(0, baseX - 2, (groundY - span) - 1, 51);
                                                    surfaceLevel.setCell(0, baseX - 1, (groundY - span) - 1, 51);
                                                    surfaceLevel.setCell(0, baseX, (groundY - span) - 1, 51);
                                                    surfaceLevel.setCell(0, baseX + 1, (groundY - span) - 1, 51);
                                                    surfaceLevel.setCell(0, baseX + 2, (groundY - span) - 1, 51);
                                                    surfaceLevel.setCell(1, baseX - 2, (groundY - span) - 2, 51);
                                                    surfaceLevel.setCell(1, baseX - 1, (groundY - span) - 2, 51);
                                                    surfaceLevel.setCell(1, baseX, (groundY - span) - 2, 51);
                                                    surfaceLevel.setCell(1, baseX + 1, (groundY - span) - 2, 51);
                                                    surfaceLevel.setCell(1, baseX + 2, (groundY - span) - 2, 51);
                                                    surfaceLevel.setCell(0, baseX - 2, (groundY - span) - 2, 51);
                                                    surfaceLevel.setCell(0, baseX - 1, (groundY - span) - 2, 51);
                                                    surfaceLevel.setCell(0, baseX, (groundY - span) - 2, 51);
                                                    surfaceLevel.setCell(0, baseX + 1, (groundY - span) - 2, 51);
                                                    surfaceLevel.setCell(0, baseX + 2, (groundY - span) - 2, 51);
                                                    surfaceLevel.setCell(1, baseX - 1, (groundY - span) - 3, 51);
                                                    surfaceLevel.setCell(1, baseX, (groundY - span) - 3, 51);
                                                    surfaceLevel.setCell(1, baseX + 1, (groundY - span) - 3, 51);
                                                    surfaceLevel.setCell(0, baseX - 1, (groundY - span) - 3, 51);
                                                    surfaceLevel.setCell(0, baseX, (groundY - span) - 3, 51);
                                                    surfaceLevel.setCell(0, baseX + 1, (groundY - span) - 3, 51);
                                                    // Leaves the plantType switch, so the smaller crown
                                                    // below is not drawn as well.
                                                    break;
                                                }
                                                // Trunk of exactly 3: two three-wide rows and a
                                                // single top cell of 51.
                                                surfaceLevel.setCell(1, baseX - 1, groundY - span, 51);
                                                surfaceLevel.setCell(1, baseX, groundY - span, 51);
                                                surfaceLevel.setCell(1, baseX + 1, groundY - span, 51);
                                                surfaceLevel.setCell(0, baseX - 1, groundY - span, 51);
                                                surfaceLevel.setCell(0, baseX, groundY - span, 51);
                                                surfaceLevel.setCell(0, baseX + 1, groundY - span, 51);
                                                surfaceLevel.setCell(1, baseX - 1, (groundY - span) - 1, 51);
                                                surfaceLevel.setCell(1, baseX, (groundY - span) - 1, 51);
                                                surfaceLevel.setCell(1, baseX + 1, (groundY - span) - 1, 51);
                                                surfaceLevel.setCell(0, baseX - 1, (groundY - span) - 1, 51);
                                                surfaceLevel.setCell(0, baseX, (groundY - span) - 1, 51);
                                                surfaceLevel.setCell(0, baseX + 1, (groundY - span) - 1, 51);
                                                surfaceLevel.setCell(1, baseX, (groundY - span) - 2, 51);
                                                surfaceLevel.setCell(0, baseX, (groundY - span) - 2, 51);
                                            } 
                                            else if (span > 3) 
                                            {
                                                // Crown type 1 is a single row of 52 on top of the
                                                // trunk: five wide when the trunk is taller than 3,
                                                // three wide otherwise.
                                                surfaceLevel.setCell(1, baseX - 2, groundY - span, 52);
                                                surfaceLevel.setCell(1, baseX - 1, groundY - span, 52);
                                                surfaceLevel.setCell(1, baseX, groundY - span, 52);
                                                surfaceLevel.setCell(1, baseX + 1, groundY - span, 52);
                                                surfaceLevel.setCell(1, baseX + 2, groundY - span, 52);
                                                surfaceLevel.setCell(0, baseX - 2, groundY - span, 52);
                                                surfaceLevel.setCell(0, baseX - 1, groundY - span, 52);
                                                surfaceLevel.setCell(0, baseX, groundY - span, 52);
                                                surfaceLevel.setCell(0, baseX + 1, groundY - span, 52);
                                                surfaceLevel.setCell(0, baseX + 2, groundY - span, 52);
                                            } 
                                            else
                                            {
                                                surfaceLevel.setCell(1, baseX - 1, groundY - span, 52);
                                                surfaceLevel.setCell(1, baseX, groundY - span, 52);
                                                surfaceLevel.setCell(1, baseX + 1, groundY - span, 52);
                                                surfaceLevel.setCell(0, baseX - 1, groundY - span, 52);
                                                surfaceLevel.setCell(0, baseX, groundY - span, 52);
                                                surfaceLevel.setCell(0, baseX + 1, groundY - span, 52);
                                            }
                                            break;
                                    }
                                }

                                // Called with 17 to 21 in turn, on the finished world, only for
                                // world type 0.
                                world.spreadBlocks(17);
                                world.spreadBlocks(18);
                                world.spreadBlocks(19);
                                world.spreadBlocks(20);
                                world.spreadBlocks(21);
                            }
                            // Full hit points first, so respawnPlayer drops nothing from the
                            // previous world's inventory.
                            world.player.health = 20;
                            world.respawnPlayer();
                            // needsRedraw is what lets Continue game and Save game act on the main
                            // menu, so a started world turns those two items on.
                            world.needsRedraw = true;
                            // Clears all 8 by 9 inventory slots and their counts. This runs after
                            // respawnPlayer, so nothing from the old world survives into the new
                            // one.
                            world.refreshHudLayers(1);
                            for (int slotRow = 0; slotRow < 8; slotRow++) {
                                for (int slotColumn = 0; slotColumn < 9; slotColumn++) {
                                    world.inventory.slots[slotRow][slotColumn] = 0;
                                    world.inventory.counts[slotRow][slotColumn] = 0;
                                }

                            }

                            // Hands control from the menu to the game. screen is already 0, so
                            // reopening the menu shows the main list.
                            world.inMenu = false;
                            break;
                    }
                } else if (screen == 0) {
                    // Some items switch screens here. Others only set WorldCanvas flags (inMenu,
                    // listRequested, saveRequested) and leave screen unchanged.
                    switch (selectedItem) {
                        case 1:
                            this.screen = 2;
                            break;
                        case 2:
                            // Continue and Save only act once a world exists, marked by
                            // needsRedraw. Before that, FIRE on them does nothing.
                            if (this.game.needsRedraw) {
                                this.game.inMenu = false;
                            }
                            break;
                        case 3:
                            // Load only raises a flag. The saved world list (screen 3) and
                            // savedWorldNames are filled by whatever reacts to that flag.
                            this.game.listRequested = true;
                            break;
                        case 4:
                            if (this.game.needsRedraw) {
                                this.game.saveRequested = true;
                            }
                            break;
                        case 5:
                            this.screen = 4;
                            break;
                        case 6:
                            this.screen = 1;
                            break;
                        case 7:
                            // Exit calls the MIDlet's destroyApp with unconditional true, on the
                            // thread that handles the key.
                            this.game.midlet.destroyApp(true);
                            break;
                    }
                } else if (screen == 1) {
                    // The about screen has one button, so FIRE always returns to the main menu.
                    this.screen = 0;
                } else if (screen == 3) {
                    // Row -1 returns to the main menu. Any other row selects a saved name and sets
                    // loadRequested, while screen stays 3.
                    if (worldSelection == -1) {
                        screen = 0;
                    } else {
                        // worldSelection is at least 0 here, and DOWN keeps it below the list
                        // size. The chosen name goes into game.worldName before loadRequested is
                        // set.
                        this.game.worldName = (String) this.game.savedWorldNames.elementAt(worldSelection);
                        this.game.loadRequested = true;
                    }
                } else if (screen == 4) {
                    switch (settingsSelection) {
                        case 1:
                            screen = 0;
                            break;
                        case 2:
                            // Opens the console form. Its consoleOk and consoleBack commands come
                            // back through commandAction.
                            this.game.midlet.display.setCurrent(this.game.consoleForm);
                            break;
                        case 3:
                            // Items 3 to 5 flip a game boolean in place. paint shows the new value
                            // on the next redraw.
                            this.game.physicsEnabled = !this.game.physicsEnabled;
                            break;
                        case 4:
                            this.game.weatherEnabled = !this.game.weatherEnabled;
                            break;
                        case 5:
                            this.game.showClouds = !this.game.showClouds;
                            break;
                    }
                } else if (screen == 5) {
                    screen = 0;
                }
                break;
        }
        // Raw key codes, handled whatever screen is showing.
        switch (key) {
            case KEY_NUM7:
                // Cycles scrollOffset between 0 and 1. At 1, paint shows selectedSlot and
                // cursorFrame in the bottom-left corner.
                this.game.scrollOffset++;
                if (this.game.scrollOffset >= 2) {
                    this.game.scrollOffset = 0;
                }
                break;
        }
    }

    protected final void paint(Graphics g) {
        // The main menu gets the tiled backdrop. Every other screen, including -1, gets a black
        // fill with the particle squares.
        if (screen == 0) {
            if (background == null) {
                // 15 columns by 20 rows of 16-pixel tiles fill exactly 240 by 320. Drawing into an
                // off-screen Image once spares 300 drawImage calls on each later paint.
                background = Image.createImage(240, 320);
                Graphics tiles = background.getGraphics();
                for (int i = 0; i < 20; i++) {
                    for (int j = 0; j < 15; j++) {
                        tiles.drawImage(game.itemIcons[3], j << 4, i << 4, 0);
                    }
                }
            }
            g.drawImage(background, 0, 0, 0);
        } else {
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, 240, 320);
            for (int i = 0; i < particles.size(); i++) {
                // Rect fields are used here as: left and top for the centre, right for the
                // half-size, and bottom for a colour index 0 to 4. Any other index keeps the
                // previous colour.
                Rect particle = (Rect) particles.elementAt(i);
                Rect p = particle;
                // Growth is one pixel per paint call, so particles spread faster when the canvas
                // repaints more often.
                particle.right++;
                switch (p.bottom) {
                    case 0:
                        g.setColor(255, 204, 0);
                        break;
                    case 1:
                        g.setColor(0, 255, 255);
                        break;
                    case 2:
                        g.setColor(255, 36, 0);
                        break;
                    case 3:
                        g.setColor(205, 0, 205);
                        break;
                    case 4:
                        g.setColor(0, 255, 0);
                        break;
                }
                // Draws a square outline around the centre. For centre (100,150) and right 10 the
                // square spans x 90 to 110 and y 140 to 160.
                g.drawRect(p.left - p.right, p.top - p.right, p.right << 1, p.right << 1);
                // Removed once the half-size passes 340.
                if (p.right > 340) {
                    particles.removeElement(p);
                    // the next particle has moved into this index
                    i--;
                }
            }
        }
        // The logo is at (39,20) on every screen except -1.
        if (screen != -1) {
            g.drawImage(game.logoImage, 39, 20, 0);
        }
        if (game.scrollOffset > 0) {
            game.drawText(g, 0, 308, String.valueOf(game.selectedSlot) + "," + String.valueOf(game.cursorFrame));
        }
        switch (screen) {
            case -1:
                // Screen -1 shows only this line over the particle background.
                game.drawText(g, 50, 135, "community.example/game");
                break;

            case 0:
                {
                    String s = "";
                    // splashIndex is fixed in the constructor, so the main menu shows the same
                    // line until the canvas is rebuilt.
                    switch (splashIndex) {
                        case 0:
                            s = "I'm stupid)";
                            break;

                        case 1:
                            s = "Hello,I want to play a game!";
                            break;

                        case 2:
                            s = "It's me,Coder42 :)";
                            break;

                        case 3:
                            s = "What the fuck,mother fucker!";
                            break;

                        case 4:
                            s = "Naruto!";
                            break;

                        case 5:
                            s = "Rosario + Vampire";
                            break;

                        case 6:
                            s = "Ixteren - clone of Minecraft!";
                            break;

                        case 7:
                            s = "My name is Pavel :)";
                            break;

                        case 8:
                            s = "Landstalker - my favorite game";
                            break;

                        case 9:
                            s = "Vk.com better than Facebook.com";
                            break;

                        case 10:
                            s = "Love Live! School idol project";
                            break;

                        case 11:
                            s = "Snow halation!";
                            break;

                        case 12:
                            s = "Saya no Uta";
                            break;

                        case 13:
                            s = "Elfen Lied";
                            break;

                        case 14:
                            s = "Spirited Away";
                            break;

                        case 15:
                            s = "The game has just begun!";
                            break;

                        case 16:
                            s = "The Elder Scrolls 4:Oblivion";
                            break;

                        case 17:
                            s = "Mirai Nikki";
                            break;

                        case 18:
                            s = "WataMote!";
                            break;

                        case 19:
                            s = "Welcome song!";
                            break;

                        case 20:
                            s = "Opa creeper style!";
                            break;

                        case 21:
                            s = "Nana Mizuki!";
                            break;

                        case 22:
                            s = "You must survive, Mark Hoffman!";
                            break;

                        case 23:
                            s = "Hatsune Miku - kawaii ^_^";
                            break;
                    }
                    game.drawText(g, 10, 5, s);
                    // selectedItem picks which button is drawn with the pressed image. Labels sit
                    // 12 pixels right and 3 down from each button's corner.
                    for (int i = 1; i <= menuSize; i++) {
                        if (i == selectedItem) {
                            g.drawImage(game.buttonDown, menuX, menuY + i * 20, 0);
                        } else {
                            g.drawImage(game.buttonUp, menuX, menuY + i * 20, 0);
                        }
                        switch (i) {
                            case 1:
                                game.drawText(g, menuX + 12, menuY + 3 + i * 20, "New game");
                                break;
                            case 2:
                                game.drawText(g, menuX + 12, menuY + 3 + i * 20, "Continue game");
                                break;
                            case 3:
                                game.drawText(g, menuX + 12, menuY + 3 + i * 20, "Load game");
                                break;
                            case 4:
                                game.drawText(g, menuX + 12, menuY + 3 + i * 20, "Save game");
                                break;
                            case 5:
                                game.drawText(g, menuX + 12, menuY + 3 + i * 20, "Settings");
                                break;
                            case 6:
                                game.drawText(g, menuX + 12, menuY + 3 + i * 20, "About");
                                break;
                            case 7:
                                game.drawText(g, menuX + 12, menuY + 3 + i * 20, "Exit");
                                break;
                        }
                    }
                    break;
                }
            case 1:
                game.drawText(g, 4, 50, "Programmer:Coder42");
                game.drawText(g, 4, 65, "Painter and tester:ArtistOne");
                game.drawText(g, 4, 80, "Assistant and tester:HelperTwo");
                game.drawText(g, 4, 95, "Painter:ArtistThree");
                game.drawText(g, 4, 110, "Testers:TesterA,TesterB");
                game.drawText(g, 4, 140, "url:www.community.example/game");
                // The about screen's only button is always drawn pressed, at menuY+200.
                g.drawImage(game.buttonDown, menuX, menuY + 200, 0);
                game.drawText(g, menuX + 12, menuY + 3 + 200, "Back to menu");
                break;

            case 2:
                // Same layout as the main menu, five rows. Name, mode and type show the pending
                // values, not the game's.
                for (int i = 1; i <= 5; i++) {
                    if (i == newGameSelection) {
                        g.drawImage(game.buttonDown, menuX, menuY + i * 20, 0);
                    } else {
                        g.drawImage(game.buttonUp, menuX, menuY + i * 20, 0);
                    }
                    switch (i) {
                        case 1:
                            game.drawText(g, menuX + 12, menuY + 3 + i * 20, "Back to menu");
                            break;

                        case 2:
                            // String.valueOf shows "null" if worldName ever became null.
                            game.drawText(g, menuX + 12, menuY + 3 + i * 20, new StringBuffer().append("Name:").append(String.valueOf(worldName)).toString());
                            break;

                        case 3:
                            game.drawText(g, menuX + 12, menuY + 3 + i * 20, "Gamemode:" + gameMode);
                            break;

                        case 4:
                            game.drawText(g, menuX + 12, menuY + 3 + i * 20, "Type:" + worldType);
                            break;

                        case 5:
                            game.drawText(g, menuX + 12, menuY + 3 + i * 20, "Start dash!");
                            break;
                    }
                }

                break;

            case 3:
                // Starts at -1 so the Back row is drawn at y 50, above the names. Name i sits at y
                // 70 + 20*i, and each row gets a highlight or a grey fill with a border.
                for (int i = -1; i < game.savedWorldNames.size(); i++) {
                    if (i == worldSelection) {
                        g.setColor(66, 170, 255);
                        g.fillRect(5, 70 + i * 20, 230, 20);
                    } else {
                        g.setColor(192, 192, 192);
                        g.fillRect(5, 70 + i * 20, 230, 20);
                        g.setColor(70, 68, 81);
                        g.drawRect(5, 70 + i * 20, 230, 20);
                    }
                    if (i == -1) {
                        game.drawText(g, 17, 70 + i * 20 + 3, "Back to menu");
                    } else {
                        game.drawText(g, 17, 70 + i * 20 + 3, (String) game.savedWorldNames.elementAt(i));
                    }
                }
                break;

            case 4:
                // Rows 3 to 5 read the live WorldCanvas booleans, so toggles made with FIRE show
                // on the next paint.
                for (int i = 1; i <= 5; i++) {
                    if (i == settingsSelection) {
                        g.drawImage(game.buttonDown, menuX, menuY + i * 20, 0);
                    } else {
                        g.drawImage(game.buttonUp, menuX, menuY + i * 20, 0);
                    }
                    switch (i) {
                        case 1:
                            game.drawText(g, menuX + 12, menuY + 3 + i * 20, "Back to menu");
                            break;

                        case 2:
                            game.drawText(g, menuX + 12, menuY + 3 + i * 20, "Open console");
                            break;

                        case 3:
                            game.drawText(g, menuX + 12, menuY + 3 + i * 20, new StringBuffer().append("Physics:").append(String.valueOf(game.physicsEnabled)).toString());
                            break;

                        case 4:
                            game.drawText(g, menuX + 12, menuY + 3 + i * 20, new StringBuffer().append("Weather:").append(String.valueOf(game.weatherEnabled)).toString());
                            break;

                        case 5:
                            game.drawText(g, menuX + 12, menuY + 3 + i * 20, new StringBuffer().append("Clouds:").append(String.valueOf(game.showClouds)).toString());
                            break;
                    }
                }

                break;
        }
        // Counts every paint of the menu, whatever the screen.
        game.tickCounter++;
    }

    /**
     * Each test compares against a specific Command object from the game, so only the matching
     * branch acts.
     */
    public final void commandAction(Command c, Displayable d) {
        if (c == game.okCommand) {
            // Empty input falls back to the default name. The display is switched back and
            // full-screen mode set again before that.
            worldName = game.worldNameField.getString();
            game.midlet.display.setCurrent(game.midlet.gameScreen);
            game.midlet.gameScreen.setFullScreenMode(true);
            if ("".equals(worldName)) {
                worldName = "new world";
            }
        }
        if (c == game.loginOkCommand) {
            game.loginNameField.getString();
            game.loginPasswordField.getString();
            // After the login form it returns to the game screen and calls showMainMenu.
            game.midlet.display.setCurrent(game.midlet.gameScreen);
            game.midlet.gameScreen.setFullScreenMode(true);
            game.showMainMenu();
        }
        if (c == game.consoleOk) {
            // Matches whole strings exactly and with case, so extra spaces or capitals count as
            // wrong. The console form stays current, so more commands can follow.
            String command = game.consoleField.getString();
            boolean success = false;
            // Console game mode acts on the live game at once. It does not touch the menu's
            // pending gameMode.
            if ("gamemode 0".equals(command)) {
                game.gameMode = 0;
                success = true;
            } else if ("gamemode 1".equals(command)) {
                game.gameMode = 1;
                success = true;
            } else if ("kill".equals(command)) {
                // Empties the game's mobs list in one call.
                game.mobs.removeAllElements();
                success = true;
            } else if ("mobs 0".equals(command)) {
                game.mobsEnabled = false;
                success = true;
            } else if ("mobs 1".equals(command)) {
                game.mobsEnabled = true;
                success = true;
            } else if ("drawhp 0".equals(command)) {
                game.drawMobHealth = false;
                success = true;
            } else if ("drawhp 1".equals(command)) {
                game.drawMobHealth = true;
                success = true;
            } else if ("fullhp".equals(command)) {
                // Restores health to the same 20 a new world starts with.
                game.player.health = 20;
                success = true;
            }
            // Output text is replaced, not appended, so only the latest result shows.
            if (success) {
                game.consoleOutput.setText("succesful!");
            } else {
                game.consoleOutput.setText("wrong command...");
            }
        }
        // Back only switches the display. The last output text stays on the console form.
        if (c == game.consoleBack) {
            game.midlet.display.setCurrent(game.midlet.gameScreen);
            game.midlet.gameScreen.setFullScreenMode(true);
        }
    }

    // Доступ к игре для таймера частиц
    static WorldCanvas getGame(MenuCanvas menu) {
        // The field is private, so this static package-level accessor is how code outside the
        // class, such as the timer task, reaches the game.
        return menu.game;
    }
}
