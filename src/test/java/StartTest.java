/*
 * Checks start-up up to the main menu, and that a new game goes through the prologue (state 7) to
 * the map at its starting position with full health.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class StartTest {
  @Test
  public void startUpShowsSplashIntroAndMainMenu() {
    Emu.start();
    MenuScreen menu = GameMidlet.menuScreen;
    assertEquals(100, menu.loadProgress);
    // UP skips the intro and shows the main menu in state 3, with the first entry selected.
    Emu.press(Emu.UP);
    assertSame(menu, Emu.current());
    assertEquals(3, menu.state);
    assertEquals("开始游戏", menu.menuItems[menu.selectedItem]);
    assertEquals(1, menu.menuTop);
  }

  @Test
  public void newGameShowsPrologueThenTheMapAtEntryZero() {
    Emu.start();
    Emu.press(Emu.FIRE, Emu.FIRE);
    assertEquals(7, GameMidlet.menuScreen.state);
    assertSame(GameMidlet.menuScreen, Emu.current());
    Emu.press(Emu.FIRE);
    GameCanvas map = GameMidlet.player;
    assertSame(map, Emu.current());
    assertEquals("Map1", map.mapName);
    assertEquals(0, map.mapId);
    assertEquals(2, map.playerX);
    assertEquals(2, map.playerY);
    assertEquals(0, map.facing);
    assertEquals(30, map.health);
  }
}
