package ixteren;

/**
 * Item ids and item counts per slot, held as two 8×9 arrays indexed {@code [row][col]}.
 * Only rows 0..4 are searched when items are added.
 *
 * @see WorldCanvas
 */
public final class Inventory {

  /** Largest count a slot takes when items are added one by one. */
  private int maxStack = 64;

  /** Item id per slot, indexed {@code [row][col]}. */
  public int[][] slots = new int[8][9];
  /** Item count per slot, indexed {@code [row][col]}. */
  public int[][] counts = new int[8][9];

  /** Inventory panel origin in pixels. */
  public int originX = 48;

  public int originY = 304;

  /** Keyboard cursor cell. */
  public int cursorX = 0;

  public int cursorY = 0;

  /** Drag source cell; -1 when none. */
  public int srcX = -1;
  public int srcY = -1;

  /** Drag destination cell; -1 when none. */
  public int dstX = -1;

  public int dstY = -1;

  private WorldCanvas game;

  public Inventory(WorldCanvas game) {
    this.game = game;
  }

  /**
   * Adds one item of {@code id} to the inventory, preferring an existing partial
   * stack to a new slot. Returns {@code true} on success.
   */
  public final boolean addItem(int id, int ignoreX, int ignoreY) {
    boolean success = false;
    // Only rows 0..4 are searched, so rows 5..7 never get items here. Partial stacks below
    // maxStack are tried before any empty slot, and only the first in row-major order grows.
    for (int row = 0; row < 5; ++row) {
      for (int col = 0; col < 9; ++col) {
        // The cell (ignoreX, ignoreY) is never topped up; passing -1 for either excludes no cell.
        if (!success && slots[row][col] == id && counts[row][col] < maxStack && (ignoreX != col || ignoreY != row)) {
          ++counts[row][col];
          success = true;
        }
      }
    }
    if (!success) {
      for (int row = 0; row < 5; ++row) {
        for (int col = 0; col < 9; ++col) {
          // The !success guard lets only the first empty slot in row-major order take the item.
          // With no room, nothing changes and false is returned.
          if (!success && slots[row][col] == 0) {
            slots[row][col] = id;
            ++counts[row][col];
            success = true;
          }
        }
      }
    }
    return success;
  }

  /** Removes one item from the given slot. */
  public final void removeItem(int x, int y) {
    // An empty slot is left untouched. A count reaching zero also clears the id, so the slot
    // counts as free again.
    if (counts[y][x] > 0) {
      --counts[y][x];
      if (counts[y][x] <= 0) {
        slots[y][x] = 0;
      }
    }
  }

  /** Finalizes a drag-and-drop swap or merge between source and destination slots. */
  public final void endDrag() {
    // Both the source and destination cells must be set (not -1) before this runs.
    int destId = slots[dstY][dstX];
    int destCount = counts[dstY][dstX];
    if (slots[srcY][srcX] != destId) {
      slots[dstY][dstX] = slots[srcY][srcX];
      counts[dstY][dstX] = counts[srcY][srcX];
      slots[srcY][srcX] = destId;
      counts[srcY][srcX] = destCount;
    } else {
      // Same-id tool stacks stay as they are. Other same-id stacks are emptied at the source and
      // re-added one item at a time, skipping the source cell.
      if (!game.isToolItem(destId)) {
        int srcId = slots[srcY][srcX];
        int srcCount = counts[srcY][srcX];
        slots[srcY][srcX] = 0;
        counts[srcY][srcX] = 0;
        while (srcCount > 0) {
          addItem(srcId, srcX, srcY);
          --srcCount;
        }
      }
    }
    // Every branch ends with no drag in progress.
    srcY = -1;
    srcX = -1;
    dstX = -1;
    dstY = -1;
  }

  /** Puts an entire stack into the first free slot. */
  public final boolean placeStack(int id, int count) {
    boolean success = false;
    for (int row = 0; row < 5; ++row) {
      for (int col = 0; col < 9; ++col) {
        // The count is stored as given and is not capped at maxStack.
        if (!success && slots[row][col] == 0) {
          slots[row][col] = id;
          counts[row][col] = count;
          success = true;
        }
      }
    }
    return success;
  }

  /** Moves one item from a slot to another slot that is empty or holds the same id. */
  public final void moveItem(int startX, int startY, int clickX, int clickY) {
    // The start cell must be set and non-empty, and the target must be empty or hold the same id.
    if (startX >= 0 && startY >= 0 && slots[startY][startX] > 0
        && (slots[clickY][clickX] == slots[startY][startX] || slots[clickY][clickX] == 0)) {
      if (slots[clickY][clickX] == 0) {
        slots[clickY][clickX] = slots[srcY][srcX];
      }
      ++counts[clickY][clickX];
      removeItem(startX, startY);
      // Emptying the start cell also ends the drag source.
      if (counts[startY][startX] == 0) {
        srcX = -1;
        srcY = -1;
      }
    }
  }
}
