package ixteren;

import java.util.Random;

import javax.microedition.lcdui.Image;

/**
 * Writes level-description values into the {@link WorldCanvas}: tile maps,
 * per-tile properties, save records and mob archetypes.
 *
 * @see WorldCanvas
 */
public final class LevelData {

  int spawnRange;

  int spawnHeight;

  /**
   * Random number generator, also used for spawn rolls.
   */
  Random random;

  int worldType;

  /** Owning canvas, used as a back-reference to push parsed data. */
  private final WorldCanvas game;

  /**
   * Constructs an empty data bucket bound to {@code game}.
   */
  public LevelData(WorldCanvas game) {
    this.game = game;
    // worldType starts at 0, generated terrain; New game sets the chosen type.
    this.spawnRange = 256;
    this.spawnHeight = 90;
    this.random = new Random();
    this.worldType = 0;
  }

  /**
   * Writes one tile id into one of the level's tile maps.
   *
   * @param mapIndex  0 = foreground, 1 = background
   * @param col       column
   * @param row       row
   * @param tileId    tile id to write
   */
  public final void setCell(int mapIndex, int col, int row, int tileId) {
    // Maps are indexed [row][col]. Any mapIndex other than 0 or 1 is ignored.
    if (mapIndex == 0) {
      game.foregroundMap[row][col] = tileId;
    } else {
      if (mapIndex == 1) {
        game.backgroundMap[row][col] = tileId;
      }
    }
  }

  /**
   * Reads one tile id from one of the level's tile maps.
   *
   * @param mapIndex 0 = foreground, 1 = background
   * @param col      column
   * @param row      row
   * @return the tile id, or 0 if {@code mapIndex} doesn't refer to a tile map
   */
  public final int getCell(int mapIndex, int col, int row) {
    int value = 0;
    if (mapIndex == 0) {
      value = game.foregroundMap[row][col];
    } else if (mapIndex == 1) {
      value = game.backgroundMap[row][col];
    }

    return value;
  }

  /**
   * Adds a 3x3 crafting recipe: nine ingredient ids row by row, then the result id and count.
   * Format: {@code <1>#<2>#<3>#<4>#<5>#<6>#<7>#<8>#<9>#;<10>-<11>-}, one field per argument.
   */
  public final void addRecord(int cell0, int cell1, int cell2, int cell3, int cell4, int cell5, int cell6, int cell7, int cell8, int resultId, int resultCount) {
    // addRecord(1, 2, ..., 11) gives "1#2#3#4#5#6#7#8#9#;10-11-". The ';' follows only the ninth
    // '#'.
    game.craftingRecipes.addElement(new StringBuffer().append(String.valueOf(cell0)).append("#").append(String.valueOf(cell1)).append("#").append(String.valueOf(cell2)).append("#").append(String.valueOf(cell3)).append("#").append(String.valueOf(cell4)).append("#").append(String.valueOf(cell5)).append("#").append(String.valueOf(cell6)).append("#").append(String.valueOf(cell7)).append("#").append(String.valueOf(cell8)).append("#;").append(String.valueOf(resultId)).append("-")
          .append(String.valueOf(resultCount)).append("-").toString());
  }

  /**
   * Marks a tile id as passable.
   *
   * @param tileId the tile id
   */
  public final void setPassable(int tileId) {
    game.blockPassable[tileId] = true;
  }

  /**
   * Stores a tile's tool kind and tool level.
   *
   * @param tileId    the tile id
   * @param toolKind  tool kind
   * @param toolLevel tool level
   */
  public final void setPair(int tileId, int toolKind, int toolLevel) {
    game.itemToolType[tileId] = toolKind;
    game.itemToolLevel[tileId] = toolLevel;
  }

  /**
   * Stores a tile's break time.
   *
   * @param tileId    the tile id
   * @param minLevel  value to store
   */
  public final void setLimit(int tileId, int minLevel) {
    // The value lands in blockBreakTime despite the parameter name.
    game.blockBreakTime[tileId] = minLevel;
  }

  public final void setCost(int tileId, int flag) {
    // Stores into blockToolKind.
    game.blockToolKind[tileId] = flag;
  }

  public final void setGroup(int tileId, int group) {
    // Stores into itemRemap.
    game.itemRemap[tileId] = group;
  }

  public final void setUnbreakable(int tileId) {
    // Only sets blockUnbreakable; nothing here clears it.
    game.blockUnbreakable[tileId] = true;
  }

  public final void setActive(int tileId) {
    // Only sets blockNoSpawn; nothing here clears it.
    game.blockNoSpawn[tileId] = true;
  }

  public final void setUseAction(int tileId, int action) {
    // Stores into blockUseAction.
    game.blockUseAction[tileId] = action;
  }

  public final void addFurnaceRecipe(int topId, int bottomId, int resultId) {
    // addFurnaceRecipe(5, 1, 0) gives "5#1#0#".
    game.furnaceRecipes.addElement(new StringBuffer().append(String.valueOf(topId)).append("#").append(String.valueOf(bottomId)).append("#").append(String.valueOf(resultId)).append("#").toString());
  }

  public final void setTileType(int tileId, int type) {
    // FallingBlockTask acts on kinds 1, 2 and 3; 0 means the tile never moves.
    game.blockPlaceKind[tileId] = type;
  }

  public final void setLocked(int tileId) {
    // Only sets blockFalls; nothing here clears it.
    game.blockFalls[tileId] = true;
  }

  /**
   * Registers a new mob archetype.
   *
   * @param archetype  sprite sheet file name under {@code /ixteren/mobs/}; see {@link MobType}
   *                   for the meaning of the other properties.
   */
  public final void addMobType(String archetype, int frameCount, int health, int behavior, int attackPattern, boolean loop, int frameOffset, int avoidRadius, int width, int height, int dropTable, int spriteHandle, int spriteResource, int frameRate, int priority) {
    MobType mob;
    (mob = new MobType(game)).frameCount = frameCount;
    mob.health = health;
    mob.speed = behavior;
    mob.attackDamage = attackPattern;
    mob.nocturnal = loop;
    // A failed load leaves sheet null while the type is still registered.
    try {
      mob.sheet = Image.createImage(new StringBuffer().append("/ixteren/mobs/").append(archetype).toString());
    } catch (Exception e) {
    }

    mob.width = width;
    mob.height = height;
    mob.anchorX = frameOffset;
    mob.anchorY = avoidRadius;
    if (mob.sheet == null) {
      // Printed on a failed load, with the index this type is about to get in mobTypes.
      System.out.println(new StringBuffer().append("\u0420\u00b1\u0420\u00bb\u0421\u040f \u0420\u0405\u0421\u0453 \u0421\u2021\u0421\u201a\u0420\u0455 \u0420\u00b7\u0420\u00b0 \u0420\u0405\u0420\u00b0\u0421\u2026, \u0421\u201a\u0420\u00b5\u0420\u0454\u0421\u0403\u0421\u201a\u0421\u0453\u0421\u0402\u0420\u00b0 \u0420\u0405\u0421\u0453\u0420\u00bb\u0420\u00bb: ").append(game.mobTypes.size()).toString());
    }

    mob.dropId = dropTable;
    mob.soundId = spriteHandle;
    mob.lootId = spriteResource;
    mob.lootCount = frameRate;
    mob.cooldown = priority;
    // The new type's index is the previous size. The first registered type sits at index 0, which
    // MobSpawnTask never picks.
    game.mobTypes.addElement(mob);
  }
}
