package ixteren;

import java.util.TimerTask;

/**
 * Periodic falling-block task.
 *
 * <p>Each run applies one movement step to the tiles with a place kind inside a
 * 17×21 cell window around the player:
 *
 * <ul>
 *   <li>Kind 1 tiles move down one cell when the cell below is empty.
 *   <li>Kind 2 and 3 tiles fill the empty cell below them and, when resting on a
 *       different tile, spread into empty cells to the left and right.
 *   <li>Kind 3 tiles stop the column scan on every other run, as toggled by
 *       {@link WorldCanvas#isRunning}.
 * </ul>
 *
 * @see WorldCanvas#updateBackgroundCell
 */
final class FallingBlockTask extends TimerTask {

  /**
   * Owning canvas (back-reference for cell access and predicate flags).
   */
  private final WorldCanvas game;

  /**
   * Constructs the falling-block task.
   *
   * @param canvas the canvas to update
   */
  FallingBlockTask(WorldCanvas canvas) {
    this.game = canvas;
  }

  /**
   * Applies one update step across the 17×21 view window.
   */
  public final void run() {
    // Runs only while inMenu is false and physicsEnabled is true.
    if (!game.inMenu && game.physicsEnabled) {
      // The window starts 8 columns left of and 10 rows above the player. A player at column 3
      // gives -5, clamped to 0. The map must be at least 17 by 21 cells.
      int viewX = (game.player.pixelX / 16) - 8;
      if (viewX > game.mapWidth - 17) {
        viewX = game.mapWidth - 17;
      }

      if (viewX < 0) {
        viewX = 0;
      }

      // The lower clamp runs before the upper one here, the reverse of the x order.
      int viewY = (game.player.pixelY / 16) - 10;
      if (viewY < 0) {
        viewY = 0;
      }

      if (viewY > game.mapHeight - 21) {
        viewY = game.mapHeight - 21;
      }

      for (int x = viewX; x < viewX + 17; ++x) {
        for (int y = viewY; y < viewY + 21; ++y) {
          int tile = game.foregroundMap[y][x];
          int kind = game.blockPlaceKind[tile];
          if (kind > 0) {
            if (kind != 2 && kind != 3) {
              // Kind 1 moves the tile, clearing its old cell. Kinds 2 and 3 copy it downward and
              // leave the source in place.
              if (kind == 1 && y < game.mapHeight - 1 && game.foregroundMap[y + 1][x] == 0) {
                game.foregroundMap[y][x] = 0;
                game.foregroundMap[y + 1][x] = tile;
                game.updateCell(x, y);
                game.updateCell(x, y + 1);
                // Skipping the new cell keeps the fall to one cell per run.
                ++y;
              }
            } else {
              // This break ends only the current column. isRunning flips each run, so kind 3 halts
              // its column every other run.
              if (kind == 3 && !game.isRunning) {
                break;
              }

              if (y < game.mapHeight - 1 && game.foregroundMap[y + 1][x] == 0) {
                game.foregroundMap[y + 1][x] = tile;
                game.updateBackgroundCell(x, y + 1);
                if (kind == 3) {
                  // Skipping the new cell limits kind 3 to one cell of fall per run. Kind 2
                  // revisits it, so it can fill a whole drop in one run.
                  ++y;
                }
              }

              // Sideways spreading needs a different, non-empty tile directly below.
              if (y < game.mapHeight - 1 && game.foregroundMap[y + 1][x] != 0 && game.foregroundMap[y + 1][x] != tile) {
                if (x > 0 && game.foregroundMap[y][x - 1] == 0) {
                  game.foregroundMap[y][x - 1] = tile;
                  game.updateBackgroundCell(x - 1, y);
                }

                if (x < game.mapWidth - 1 && game.foregroundMap[y][x + 1] == 0) {
                  game.foregroundMap[y][x + 1] = tile;
                  game.updateBackgroundCell(x + 1, y);
                }
              }
            }
          }
        }
      }

      // Flipped on every run that passes the gate above.
      game.isRunning = !game.isRunning;
    }
  }
}
