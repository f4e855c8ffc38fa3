package ixteren;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * One mob sprite with its frame strip and horizontally mirrored frames.
 * Number of frames comes from the {@link MobType} ({@link #frames} has the count).
 *
 * @see MobType
 * @see WorldCanvas
 */
public final class Mob extends Sprite {

  /**
   * Position in pixels (x).
   */
  int pixelX;

  /**
   * Position in pixels (y).
   */
  int pixelY;

  /**
   * Facing direction; 1 on construction.
   */
  int direction;

  /**
   * Row of the mob in cells.
   */
  int tileY;

  /**
   * Id passed on construction.
   */
  int index;

  int stepTimer = 0;

  /**
   * Last valid frame index ({@code frameCount - 1}).
   */
  int lastFrame = 0;

  boolean active = true;

  double velocity = 0.0D;

  boolean burning = false;

  /**
   * Frame 0..5 of the flame drawn over a burning mob.
   */
  int burnFrame = 0;

  /**
   * Current hit-points, read from MobType on construction; a drop's item count.
   */
  int health = 10;

  boolean flashing = false;

  boolean dead = false;

  int attackTimer = 0;
  int attackDamage = 0;

  int speed = 0;

  int attackCooldown = 0;

  /**
   * Spawn group flag copied from {@link MobType#nocturnal}.
   */
  boolean nocturnal = false;
  /**
   * Index of the {@link MobType} this mob was made from.
   */
  int mobType = 0;
  Image[] frames;
  Image[] mirroredFrames;

  /**
   * Horizontal offset: the template's anchor plus half the sprite width.
   */
  int anchorX;

  /**
   * Vertical offset from the template.
   */
  int anchorY;

  /**
   * Drop item id; -1 by default.
   */
  int dropId = -1;

  boolean attacking = false;

  public Mob(Image sprite, int id, int typeIndex, MobType mobTemplate) {
    super(sprite);
    this.index = id;
    this.direction = 1;
    this.mobType = typeIndex;
    if (mobTemplate != null) {
      // The reference pixel is half the template width along the top edge, so sprite transforms
      // pivot on the horizontal centre.
      if (this.mobType != -1) {
        this.defineReferencePixel(mobTemplate.width / 2, 0);
      }

      this.health = mobTemplate.health;
      this.speed = mobTemplate.speed;
      this.attackDamage = mobTemplate.attackDamage;
      this.nocturnal = mobTemplate.nocturnal;
      this.lastFrame = mobTemplate.frameCount - 1;
      this.frames = new Image[mobTemplate.frameCount];
      this.mirroredFrames = new Image[mobTemplate.frameCount];
      this.anchorX = mobTemplate.anchorX + mobTemplate.width / 2;
      this.anchorY = mobTemplate.anchorY;
      this.dropId = mobTemplate.dropId;
      // Integer division gives equal frames. A 64-pixel sheet with 4 frames gives 16-pixel frames,
      // and frame j starts at x = j * 16.
      int frameW = mobTemplate.sheet.getWidth() / mobTemplate.frameCount;
      int frameH = mobTemplate.sheet.getHeight();

      try {
      for (int j = 0; j < mobTemplate.frameCount; ++j) {
        this.frames[j] = Image.createImage(mobTemplate.sheet, j * frameW, 0, frameW, frameH, 0);
        // Transform 2 is Sprite.TRANS_MIRROR, giving the left-right flipped copy of each frame.
        this.mirroredFrames[j] = Image.createImage(mobTemplate.sheet, j * frameW, 0, frameW, frameH, 2);
      }
      } catch (Exception e) {
        // Frames that could not be cut stay null
      }
    } else {
      // Without a template only type 0 gets a reference pixel, and frames stay null.
      if (this.mobType == 0) {
        this.defineReferencePixel(4, 0);
      }
    }
  }
}
