package ixteren;

/**
 * Plain rectangle.
 *
 * @see MenuCanvas
 */
final class Rect {
  /** Left edge in pixels. */
  int left;
  /** Top edge in pixels. */
  int top;
  /** Right edge in pixels. */
  int right;
  /** Bottom edge in pixels. */
  int bottom;

  /** The canvas argument is not used. */
  Rect(MenuCanvas canvas) {
  }
}
