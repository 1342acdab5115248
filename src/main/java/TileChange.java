/**
 * A saved tile change: map id, x, y and the tile put there.
 */
public class TileChange {
  /**
   * mapId keeps the change tied to its own map, so reloading that map can reapply it.
   */
  public int mapId;
  public int x;
  public int y;
  public int tile;

  public TileChange(int mapId, int x, int y, int tile) {
    this.mapId = mapId;
    this.x = x;
    this.y = y;
    this.tile = tile;
  }
}
