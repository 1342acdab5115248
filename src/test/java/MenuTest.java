/*
 * Checks the main menu actions and the helpers behind them: continuing, saving and loading a game,
 * the scrolling help and credits pages, exit, SaveStore's byte encoding and record seeding, and
 * TextResource line reading. Menu entries are reached by pressing DOWN from the top and Fire.
 * Saving or loading with no game, or with nothing saved, shows a popup instead.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Arrays;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuTest {
  @Test
  public void continueReturnsToTheMapAsItWas() {
    Emu.newGame();
    Emu.walk("D");
    Emu.press(Emu.SOFT_LEFT);
    MenuScreen menu = GameMidlet.menuScreen;
    assertSame(menu, Emu.current());
    assertEquals(0, menu.menuTop);
    assertEquals("继续游戏", menu.menuItems[menu.selectedItem]);
    Emu.press(Emu.FIRE);
    assertSame(GameMidlet.player, Emu.current());
    assertEquals(3, GameMidlet.player.playerY);
  }

  @Test
  public void saveIsRefusedBeforeAGameAndWritesTheStoreDuringOne() {
    Emu.start();
    MenuScreen menu = GameMidlet.menuScreen;
    // Entry 2 is save. Before a game has started it only shows a refusal.
    Emu.press(Emu.FIRE, Emu.DOWN, Emu.DOWN, Emu.FIRE);
    assertEquals("您现在还没有进行游戏\n    按任意键返回", menu.popupMessage);
    Emu.press(Emu.FIRE, Emu.UP, Emu.UP, Emu.FIRE, Emu.FIRE);
    Emu.walk("D");
    Emu.press(Emu.SOFT_LEFT, Emu.DOWN, Emu.DOWN, Emu.DOWN, Emu.FIRE);
    assertEquals("游戏已保存\n    按任意键返回", menu.popupMessage);
    // Record 1 holds the saved map name, position and stats as one comma-separated line.
    assertEquals("Map1,2,3,1,30,30,0,0,5,10", new SaveStore("game").getRecordText(1));
  }

  @Test
  public void loadIsRefusedWithNothingSavedAndRestoresTheSavedGame() {
    Emu.start();
    MenuScreen menu = GameMidlet.menuScreen;
    Emu.press(Emu.FIRE, Emu.DOWN, Emu.FIRE);
    assertEquals("没有已存储的游戏\n    按任意键返回", menu.popupMessage);
    Emu.press(Emu.FIRE, Emu.UP, Emu.FIRE, Emu.FIRE);
    GameCanvas map = GameMidlet.player;
    Emu.walk("RRRRDD");
    Emu.closeDialog();
    map.health = 17;
    map.iMP = 9;
    map.iExp = 250;
    map.weaponId = 7;
    map.armorId = 12;
    // Sets every saved value to something that a new game wouldn't have, then saves and changes
    // them all again. Loading through entry 1 must bring back exactly the saved description.
    map.addFlag(3, 2);
    map.addFlag(6, 1);
    map.iState = 1;
    map.setTile(1, 5, 5, 0);
    String saved = describe(map);
    Emu.press(Emu.SOFT_LEFT, Emu.DOWN, Emu.DOWN, Emu.DOWN, Emu.FIRE, Emu.FIRE);
    Emu.press(Emu.UP, Emu.UP, Emu.UP, Emu.FIRE);
    Emu.walk("LL");
    map.gold = 0;
    map.addFlag(4, 1);
    map.iState = 0;
    map.setTile(0, 7, 7, 3);
    map.loadMap("Map2,2,2,0");
    Emu.press(Emu.SOFT_LEFT, Emu.DOWN, Emu.DOWN, Emu.FIRE);
    assertSame(map, Emu.current());
    assertEquals(saved, describe(map));
    assertEquals(0, GameCanvas.mapGrid[6][4]);
    assertTrue(GameMidlet.gameStarted);
  }

  /**
   * Puts every field that a save should restore into one string, including each stored tile
   * change, so that a single equality check covers them all.
   */
  private static String describe(GameCanvas map) {
    StringBuilder s = new StringBuilder();
    s.append(map.mapName).append(map.mapId).append(',').append(map.playerX).append(',')
        .append(map.playerY).append(',').append(map.facing).append(',').append(map.health).append(',')
        .append(map.iMP).append(',').append(map.iExp).append(',').append(map.gold).append(',')
        .append(map.weaponId).append(',').append(map.armorId).append(map.cFlags).append(map.cFlagCounts)
        .append(map.iState);
    for (Object o : map.vTiles) {
      TileChange c = (TileChange) o;
      s.append('|').append(c.mapId).append(',').append(c.x).append(',').append(c.y).append(',').append(c.tile);
    }
    return s.toString();
  }

  @Test
  public void helpScrollsWithinBoundsAndReturns() {
    scrollsWithinBoundsAndReturns(4);
  }

  @Test
  public void creditsScrollWithinBoundsAndReturn() {
    scrollsWithinBoundsAndReturns(5);
  }

  /**
   * Help is entry 4 and credits entry 5, and each opens the menu state with the same number. The
   * text starts at maxScroll, DOWN moves towards minScroll, and both ends hold however many
   * presses follow.
   */
  private static void scrollsWithinBoundsAndReturns(int item) {
    Emu.start();
    MenuScreen menu = GameMidlet.menuScreen;
    Emu.press(Emu.FIRE);
    while (menu.selectedItem < item)
      Emu.press(Emu.DOWN);
    Emu.press(Emu.FIRE);
    assertEquals(item, menu.state);
    assertEquals(menu.maxScroll, menu.scrollOffset);
    for (int i = 0; i < 30; i++)
      Emu.press(Emu.DOWN);
    assertEquals(menu.minScroll, menu.scrollOffset);
    for (int i = 0; i < 30; i++)
      Emu.press(Emu.UP);
    assertEquals(menu.maxScroll, menu.scrollOffset);
    Emu.press(Emu.SOFT_RIGHT);
    assertEquals(3, menu.state);
  }

  @Test
  public void exitEndsTheMidlet() {
    Emu.start();
    // Entry 5 is exit. Afterwards the running MIDlet is no longer a GameMidlet.
    Emu.press(Emu.FIRE, Emu.DOWN, Emu.DOWN, Emu.DOWN, Emu.DOWN, Emu.DOWN, Emu.FIRE);
    assertFalse(MIDletBridge.getCurrentMIDlet() instanceof GameMidlet);
  }

  @Test
  public void saveStoreEncodesIntsAndSeedsItsRecordsOnce() {
    // Big-endian bytes round-trip every int, including negatives and both extremes. toUnsigned
    // maps byte -1 to 255 and -128 to 128.
    int[] values = {0, 1, 255, 256, -1, 0x12345678, Integer.MIN_VALUE, Integer.MAX_VALUE};
    for (int v : values)
      assertEquals(v, SaveStore.readInt(SaveStore.toBytes(v), 0));
    assertEquals(255, SaveStore.toUnsigned((byte) -1));
    assertEquals(128, SaveStore.toUnsigned((byte) -128));
    Emu.start();
    SaveStore store = new SaveStore("test");
    // A new store starts with seeded records, such as "new" in record 3 and int 0 in record 5, and
    // has no record 6. Text written to record 1 survives closing and reopening.
    assertEquals("new", store.getRecordText(3));
    assertEquals(0, SaveStore.readInt(store.getRecord(5), 0));
    store.setRecordText(1, "x");
    store.close();
    store = new SaveStore("test");
    assertEquals("x", store.getRecordText(1));
    assertNull(store.getRecord(6));
  }

  @Test
  public void readLineDropsCarriageReturnsAndKeepsBlankLines() {
    TextResource text = new TextResource("/lines");
    assertEquals("one", text.readLine());
    assertEquals("", text.readLine());
    assertEquals("two", text.readLine());
    assertEquals("three", text.readLine());
    assertNull(text.readLine());
    assertNull(new TextResource("/missing").readLine());
    final byte[] masked = new byte[40000];
    Arrays.fill(masked, (byte) 'F'); // one line of one-byte characters
    // The stream returns at most 1000 bytes per read, so readLine has to keep reading until it has
    // the whole 40000-byte line.
    TextResource big = new TextResource("/big") {
      public InputStream openStream(String fileName) {
        return new ByteArrayInputStream(masked) {
          public synchronized int read(byte[] b, int off, int len) {
            return super.read(b, off, Math.min(len, 1000));
          }
        };
      }
    };
    assertEquals("over 32 KB, read in short pieces", 40000, big.readLine().length());
  }
}
