package ixteren;

import java.util.TimerTask;

/**
 * Periodic repaint task.
 *
 * <p>Repaints the canvas on every run unless the world is being saved.
 *
 * @see WorldCanvas#isSavingWorld
 */
final class RepaintTask extends TimerTask {

  /** Owning canvas. */
  private final WorldCanvas canvas;

  /**
   * Constructs the repaint task.
   *
   * @param canvas the canvas to repaint
   */
  RepaintTask(WorldCanvas canvas) {
    this.canvas = canvas;
  }

  /**
   * Triggers a repaint unless the world is currently being saved.
   */
  public final void run() {
    // No repaint is requested while isSavingWorld is set. The first run after the save repaints
    // again.
    if (!canvas.isSavingWorld) {
      canvas.repaint();
    }
  }
}
