/*
 * Checks movement on the map and the view that follows it, events run from the cell ahead, map
 * changes that keep changed cells, the ending, passability, finds, the script queue and the text
 * and CSV helpers. Most tests start a new game with Emu, walk with arrow letters and read
 * GameCanvas and ScriptRunner fields. Some tests replace GameCanvas.mapGrid or add script entries
 * directly to test one rule at a time. The static helpers are called without starting the game.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;

import org.junit.Test;

public class MapTest {
  @Test
  public void arrowsTurnAndMoveThePlayerAndTheViewFollows() {
    Emu.newGame();
    GameCanvas map = GameMidlet.player;
    Emu.walk("D");
    // Each arrow turns the player to a set facing: down 1, up 6, right 5, left 2. A step is made
    // only when the cell is free.
    assertEquals(1, map.facing);
    assertEquals(3, map.playerY);
    Emu.walk("UU");
    assertEquals(1, map.playerY);
    Emu.walk("U");
    assertEquals("the border blocks", 1, map.playerY);
    assertEquals(6, map.facing);
    Emu.walk("RRRRRR");
    assertEquals(8, map.playerX);
    assertEquals(5, map.facing);
    // viewX trails playerX by 5 until it stops at 9, the right edge.
    assertEquals(3, map.viewX);
    Emu.walk("RRRRRRRRRRR");
    assertEquals(18, map.playerX);
    assertEquals("pinned at the right edge", 9, map.viewX);
    Emu.walk("L");
    assertEquals(17, map.playerX);
    assertEquals(2, map.facing);
  }

  @Test
  public void mapEventsRunTheScriptEntryOfTheCellAhead() {
    Emu.newGame();
    GameCanvas map = GameMidlet.player;
    Emu.walk("DD");
    assertTrue(map.showDialog);
    assertTrue(map.message.startsWith("老人"));
    // The message wraps to more than three lines, and each Fire scrolls the dialog by 3 until it
    // closes.
    assertTrue(map.wrapedMessage.length > 3);
    Emu.press(Emu.FIRE);
    assertEquals(3, map.messageScroll);
    assertTrue(map.showDialog);
    Emu.closeDialog();
    // The cell with the speaker blocks the step, so the player stays at y 3.
    assertEquals(3, map.playerY);

    Emu.walk("RRD");
    assertTrue(map.hasPortrait);
    assertEquals(60, map.iconIndex);
    Emu.closeDialog();
    assertFalse(map.hasPortrait);

    Emu.walk("RRD");
    // Finding gold or an item clears the source cell to 0.
    assertEquals("发现200两银子", map.message);
    assertEquals(200, map.gold);
    assertEquals(0, GameCanvas.mapGrid[6][4]);
    Emu.closeDialog();

    Emu.walk("RRD");
    assertEquals("获得物品木行剑.", map.message);
    assertTrue(map.cFlags.contains(new Integer(6)));
    assertEquals(0, GameCanvas.mapGrid[8][4]);
    Emu.closeDialog();

    Emu.walk("RRRRD");
    assertEquals("大门紧闭.", map.wrapedMessage[0]);
    Emu.closeDialog();
    assertEquals(12, map.playerX);

    map.health = 1;
    Emu.walk("LDDDDLLLLLLLLLD");
    // The healing cell brings health back from 1 to the maximum of 30.
    assertEquals(30, map.health);
    assertEquals("生命恢复", map.showMessage);
    Emu.press(Emu.FIRE);

    Emu.walk("RRD");
    assertTrue(map.showingText);
    assertEquals("在客栈歇息一宿，第二天早晨……", map.textContent);
    assertEquals(10, map.playerY);
    // While the inn text is shown, arrow keys don't move the player.
    Emu.walk("D");
    assertEquals("keys wait for the text", 10, map.playerY);
    Emu.waitFor(() -> !map.showingText);
    assertTrue(map.message.startsWith("店小二"));
    assertEquals(1, map.iState);
    Emu.closeDialog();

    // Once the state set by the inn is 1, the cell at [10][12] holds 3, and the later walk clears
    // it to 0.
    assertEquals(3, GameCanvas.mapGrid[10][12]);
    Emu.walk("RUUURRRD");
    assertEquals(0, GameCanvas.mapGrid[10][12]);

    Emu.walk("LLD");
    assertEquals(17, map.playerX);
    assertEquals(17, map.playerY);
    assertEquals(2, map.facing);
    assertEquals(6, map.viewY);
  }

  @Test
  public void mapChangeLoadsTheOtherMapAndKeepsChangedCells() {
    Emu.newGame();
    GameCanvas map = GameMidlet.player;
    Emu.walk("RRRRDD");
    Emu.closeDialog();
    // The lever on Map1 changes cell [5][5] on Map2, and the change is still there once Map2 has
    // loaded.
    Emu.walk("RDDDDRD");
    Emu.walk("RRD");
    assertEquals("Map2", map.mapName);
    assertEquals(1, map.mapId);
    assertEquals(2, map.playerX);
    assertEquals(2, map.playerY);
    assertEquals("changed by the lever on Map1", 0, GameCanvas.mapGrid[5][5]);
    Emu.walk("DD");
    assertEquals("Map1", map.mapName);
    assertEquals(10, map.playerX);
    assertEquals(9, map.playerY);
    assertEquals("the gold stays taken", 0, GameCanvas.mapGrid[6][4]);
    assertEquals(0, GameCanvas.mapGrid[10][12]);
  }

  @Test
  public void endingShowsItsTextThenAnyKeyReturnsToTheMenu() {
    Emu.newGame();
    // Reaching the ending switches to the menu screen in state 6 and marks no game as running. Any
    // key then returns to the main menu.
    Emu.walk("RRRRRRRRRDDDDDRD");
    MenuScreen menu = GameMidlet.menuScreen;
    assertSame(menu, Emu.current());
    assertEquals(6, menu.state);
    assertFalse(GameMidlet.gameStarted);
    Emu.press(Emu.LEFT);
    assertEquals(3, menu.state);
    assertEquals(1, menu.selectedItem);
  }

  @Test
  public void canMoveToAllowsThePassableBaseTilesAndRunsTriggers() {
    Emu.newGame();
    GameCanvas map = GameMidlet.player;
    // A 1×1 grid isolates canMoveTo. Only the listed base tiles are passable, and adding 100
    // blocks any of them.
    GameCanvas.mapGrid = new int[1][1];
    String passable = ",0,1,2,13,15,32,34,39,40,41,42,52,";
    for (int tile = 0; tile < 100; tile++) {
      GameCanvas.mapGrid[0][0] = tile;
      assertEquals("tile " + tile, passable.contains("," + tile + ","), map.canMoveTo(0, 0));
      GameCanvas.mapGrid[0][0] = 100 + tile;
      assertFalse("overlay on " + tile, map.canMoveTo(0, 0));
    }
    // 9990000 blocks without queuing any script, while 10000 blocks and queues script entry 1.
    GameCanvas.mapGrid[0][0] = 9990000;
    assertFalse(map.canMoveTo(0, 0));
    assertFalse(GameMidlet.scriptRunner.hasPending());
    GameCanvas.mapGrid[0][0] = 10000;
    assertFalse(map.canMoveTo(0, 0));
    assertEquals(1, ((ScriptEntry) GameMidlet.scriptRunner.queue.elementAt(0)).id);
  }

  @Test
  public void findsClearTheCellAndCutOnlyTheChestOverlay() {
    Emu.newGame();
    GameCanvas map = GameMidlet.player;
    // A find on the cell ahead removes only its chest part, leaving 12 and 512. The second find
    // gives 200 gold and item 6.
    GameCanvas.mapGrid[2][3] = 34112;
    Emu.press(Emu.FIRE);
    assertEquals(12, GameCanvas.mapGrid[2][3]);
    Emu.closeDialog();
    GameCanvas.mapGrid[2][3] = 40512;
    Emu.press(Emu.FIRE);
    assertEquals(512, GameCanvas.mapGrid[2][3]);
    assertEquals(200, map.gold);
    assertTrue(map.cFlags.contains(new Integer(6)));
  }

  @Test
  public void triggerQueuesCompositeEntriesInOrderAndTheQueueRunsOut() {
    Emu.start();
    ScriptRunner runner = GameMidlet.scriptRunner;
    // Each line reads as id@number@list of children. Triggering 50 expands 51, skips 999, which
    // has no entry, and expands 52 into 53 and 54, so the queue is flat: 51, 53, 54.
    String[] lines = {"50@99@51,999,52", "51@9@", "52@99@53,54", "53@9@", "54@9@"};
    for (String line : lines)
      runner.entries.addElement(new ScriptEntry(line));
    // An id with no entry returns false and queues nothing.
    assertFalse(runner.trigger(999, 1, 2));
    assertFalse(runner.hasPending());
    assertTrue(runner.trigger(50, 1, 2));
    assertEquals(1, runner.tileX);
    assertEquals(2, runner.tileY);
    int[] ids = new int[runner.queue.size()];
    for (int i = 0; i < ids.length; i++)
      ids[i] = ((ScriptEntry) runner.queue.elementAt(i)).id;
    assertArrayEquals(new int[] {51, 53, 54}, ids);
    // Each executeCurrent moves queueIndex on by one. After the last entry the index is -1 and the
    // queue is emptied.
    runner.executeCurrent();
    runner.executeCurrent();
    assertEquals(2, runner.queueIndex);
    assertTrue(runner.hasPending());
    runner.executeCurrent();
    assertEquals(-1, runner.queueIndex);
    assertEquals(0, runner.queue.size());
    assertFalse(runner.hasPending());
  }

  @Test
  public void setTileOutlastsAReloadOfItsMap() {
    Emu.newGame();
    GameCanvas map = GameMidlet.player;
    // A change for another map is stored but not applied to the current grid. Setting the same
    // cell again replaces its change, so vTiles holds 2 entries.
    map.setTile(0, 5, 5, 3);
    map.setTile(1, 6, 6, 3);
    assertEquals(3, GameCanvas.mapGrid[5][5]);
    assertEquals("another map's cell", 0, GameCanvas.mapGrid[6][6]);
    map.setTile(0, 5, 5, 1);
    assertEquals(2, map.vTiles.size());
    // Reloading either map applies its stored changes again.
    map.loadMap("Map1,2,2,0");
    assertEquals(1, GameCanvas.mapGrid[5][5]);
    map.loadMap("Map2,2,2,0");
    assertEquals(3, GameCanvas.mapGrid[6][6]);
  }

  @Test
  public void wrapTextBreaksAtNewlinesAndWidth() {
    Emu.start();
    Font font = GameMidlet.menuScreen.font;
    assertArrayEquals(new String[] {"ab", "cd"}, GameMidlet.wrapText("ab\ncd", font, 1000));
    // A trailing newline adds no empty line, and the empty string gives null.
    assertArrayEquals(new String[] {"ab"}, GameMidlet.wrapText("ab\n", font, 1000));
    assertArrayEquals(new String[] {"abc", "def"},
        GameMidlet.wrapText("abcdef", font, font.stringWidth("abc")));
    assertNull(GameMidlet.wrapText("", font, 1000));
  }

  @Test
  public void csvHelpersReadFieldsAndGiveMinusOneForBadNumbers() {
    // Fields are numbered from 1. getCsvInt trims spaces and gives -1 for text, empty or missing
    // fields.
    assertEquals("Map1", GameCanvas.getCsvField("Map1,2,3", 1));
    assertEquals(3, GameCanvas.getCsvInt("Map1,2, 3", 3));
    assertEquals(-1, GameCanvas.getCsvInt("Map1,2,3", 1));
    assertEquals(-1, GameCanvas.getCsvInt("1,,3", 2));
    assertEquals(-1, GameCanvas.getCsvInt("1,2", 5));
    assertEquals("", GameCanvas.extractField("a|b", 3, '|'));
    assertEquals(1, GameCanvas.getCsvIntWithSep("7@1@x,y", 2, '@'));
    // splitCsv returns the field count, empty fields included. getTokenInt reads the tokens from
    // that last split and gives -1 for the empty one and for an index beyond the end.
    assertEquals(3, GameCanvas.splitCsv("1,,3", ','));
    assertEquals(3, GameCanvas.getTokenInt(2));
    assertEquals(-1, GameCanvas.getTokenInt(1));
    assertEquals(-1, GameCanvas.getTokenInt(9));
  }
}
