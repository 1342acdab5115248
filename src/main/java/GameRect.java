/**
 * A saved tile change: map id, x, y and the tile put there.
 */
public class GameRect {
  public int x1;
  public int x2;
  public int y1;
  public int y2;

  public GameRect(int x1, int x2, int y1, int y2) {
    this.x1 = x1;
    this.x2 = x2;
    this.y1 = y1;
    this.y2 = y2;
  }
}
