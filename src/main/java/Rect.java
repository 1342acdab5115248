/**
 * Position and size in pixels; width and height are extents, not right or bottom edges.
 */
public class Rect {
  public int left;
  public int top;
  public int width;
  public int height;

  public Rect(int left, int top, int width, int height) {
    this.left = left;
    this.top = top;
    this.width = width;
    this.height = height;
  }
}
