package ixteren;

import javax.microedition.lcdui.Image;

/**
 * Mob archetype template registered by {@link LevelData#addMobType}. Stores the sprite
 * sheet and stats such as health, speed, attack damage and drop.
 * The sprite cell is {@link #width} x {@link #height} pixels, one frame per
 * {@link #frameCount} columns in {@link #sheet}.
 *
 * @see Mob
 * @see LevelData#addMobType
 */
final class MobType {
  /** Number of horizontal sprite frames. */
  int frameCount;
  /**
   * These three are copied into Mob as health, speed and attackDamage.
   */
  int health;
  int speed;
  int attackDamage;
  /**
   * Spawn group: mobs with this set spawn while the celestial phase is at least 180.
   */
  boolean nocturnal;
  /** Sprite sheet for this mob variant; frames are evenly spaced left-to-right. */
  Image sheet = null;
  /** Sprite width in pixels. */
  int width;
  /** Sprite height in pixels. */
  int height;
  /** Horizontal render offset. */
  int anchorX;

  int anchorY;

  /** Item id dropped by this mob. */
  int dropId;

  /**
   * Mob's constructor does not copy these four fields.
   */
  int soundId;
  int lootId;

  int lootCount;
  int cooldown;

  /**
   * The canvas argument is not used.
   */
  MobType(WorldCanvas canvas) {
  }
}
