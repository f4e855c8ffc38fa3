package ixteren;

import java.util.TimerTask;

import javax.microedition.lcdui.Image;

/**
 * Periodic mob-spawn task.
 *
 * <p>Keeps the mob count below the spawn cap, split evenly between the two
 * spawn groups; which group spawns depends on the current
 * {@link WorldCanvas#celestialPhase}.
 *
 * @see WorldCanvas#celestialPhase
 */
final class MobSpawnTask extends TimerTask {

  /** Owning canvas. */
  private final WorldCanvas game;

  /**
   * Constructs the spawn task.
   *
   * @param canvas the canvas to spawn into
   */
  MobSpawnTask(WorldCanvas canvas) {
    this.game = canvas;
  }

  /**
   * Spawns one mob per run if the world has room and the current phase allows.
   */
  public final void run() {
    // Runs only with mobsEnabled on, inMenu false and fewer mobs than the cap, offsetZ.
    if (game.mobsEnabled && !game.inMenu && game.mobs.size() < game.constants.offsetZ) {
      int countDayMobs = 0;
      int countNightMobs = 0;

      int i;
      Mob mob;
      for (i = 0; i < game.mobs.size(); ++i) {
        // Every entry of mobs is cast to Mob, so only Mob objects may be stored there.
        mob = (Mob) game.mobs.elementAt(i);
        if (mob.nocturnal) {
          ++countNightMobs;
        } else {
          ++countDayMobs;
        }
      }

      // Phase 180 and above spawns nocturnal types, below spawns the others. Each group is capped at
      // offsetZ / 2, so 20 gives 10 each.
      if (game.celestialPhase >= 180) {
        if (countNightMobs < game.constants.offsetZ / 2) {
          do {
            // This picks 1..size-1, so mobTypes index 0 is never spawned. At least one other
            // entry of the wanted group must exist for the loop to end.
            i = game.blockTable.random.nextInt(game.mobTypes.size() - 1) + 1;
          } while (!((MobType) game.mobTypes.elementAt(i)).nocturnal);

          // The mob's id is its future index in mobs.
          mob = new Mob(
              Image.createImage(game.maskImage, 0, 0, ((MobType) game.mobTypes.elementAt(i)).width,
                  ((MobType) game.mobTypes.elementAt(i)).height, 0),
              game.mobs.size(), i, (MobType) game.mobTypes.elementAt(i));
          // Shifting by 4 turns a column into pixels (16 per cell). The row comes back as pixelY /
          // 16.
          mob.pixelX = game.randomSpawnX() << 4;

          mob.pixelY = game.findSurfaceRow((mob.pixelX / 16)) << 4;
          mob.tileY = mob.pixelY / 16;
          game.mobs.addElement(mob);
        }
      } else if (countDayMobs < game.constants.offsetZ / 2) {
        do {
          i = game.blockTable.random.nextInt(game.mobTypes.size() - 1) + 1;
        } while (((MobType) game.mobTypes.elementAt(i)).nocturnal);

        mob = new Mob(
            Image.createImage(game.maskImage, 0, 0, ((MobType) game.mobTypes.elementAt(i)).width,
                ((MobType) game.mobTypes.elementAt(i)).height, 0),
            game.mobs.size(), i, (MobType) game.mobTypes.elementAt(i));
        mob.pixelX = game.randomSpawnX() << 4;

        mob.pixelY = game.findSurfaceRow((mob.pixelX / 16)) << 4;
        mob.tileY = mob.pixelY / 16;
        game.mobs.addElement(mob);
      }
    }
  }
}
