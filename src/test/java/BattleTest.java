/*
 * Drives the game through Emu key presses and checks the shop, battle turns, defeat and flight,
 * damage ranges, monster scaling, level and equipment stats, the inventory, item flag bookkeeping
 * and the status screen. Each test begins with Emu.newGame or Emu.start, which reset GameMidlet's
 * statics and launch a fresh MIDlet, so one test's map and stats don't carry into the next. Tests
 * read and set public fields of GameCanvas, BattleCanvas and ItemCanvas directly. After any step
 * that leaves work pending on ResumeTask, they wait with Emu.waitFor until it is no longer busy
 * before asserting.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class BattleTest {
  @Test
  public void shopSellsForGoldAndRefusesWithoutEnough() {
    Emu.newGame();
    GameCanvas map = GameMidlet.player;
    Emu.walk("RRRRDD");
    Emu.closeDialog();
    Emu.walk("RRRRD");
    ItemCanvas shop = GameMidlet.itemCanvas;
    assertSame(shop, Emu.current());
    // The first purchase takes gold down to 150 and adds item id 1 to cFlags.
    Emu.press(Emu.SOFT_LEFT);
    assertEquals("购入止血草", shop.message);
    assertEquals(150, map.gold);
    assertTrue(map.cFlags.contains(new Integer(1)));
    // Fire closes the message, and three DOWNs move the cursor to an item that the 150 gold left
    // can't pay for, so the purchase is refused and gold stays the same.
    Emu.press(Emu.FIRE, Emu.DOWN, Emu.DOWN, Emu.DOWN, Emu.SOFT_LEFT);
    assertEquals("没有足够的金钱", shop.message);
    assertEquals(150, map.gold);
    Emu.press(Emu.FIRE, Emu.SOFT_RIGHT);
    assertSame(map, Emu.current());
  }

  @Test
  public void battleTakesTurnsUntilVictoryAndItemsCanBeOpened() {
    Emu.newGame();
    GameCanvas map = GameMidlet.player;
    BattleCanvas battle = GameMidlet.battleCanvas;
    // Walking onto this cell starts a battle with the first monster, whose hit points start at 22.
    Emu.walk("RRRRRRRRRRRRDD");
    assertSame(battle, Emu.current());
    assertEquals("怪蛇", battle.currentMonster.name);
    // LEFT from entry 0 wraps round to entry 2.
    Emu.press(Emu.LEFT);
    assertEquals(2, battle.menuIndex);
    // Two RIGHTs step from 2 through 0 to 1, the entry that opens the item list.
    Emu.press(Emu.RIGHT, Emu.RIGHT, Emu.FIRE);
    assertSame(GameMidlet.itemCanvas, Emu.current());
    Emu.press(Emu.SOFT_RIGHT);
    assertSame(battle, Emu.current());
    // Coming back from the item list puts the cursor back on entry 0, the attack.
    assertEquals(0, battle.menuIndex);
    Emu.press(Emu.FIRE);
    assertTrue(battle.monsterHp < 22);
    int hp = battle.monsterHp;
    // While the counter-attack is pending, keys are ignored, so the monster's hit points don't
    // change.
    Emu.press(Emu.FIRE);
    assertEquals("keys wait for the counter-attack", hp, battle.monsterHp);
    Emu.waitFor(() -> !ResumeTask.busy);
    assertTrue(map.health < 30);
    // Keeps attacking until the battle screen gives way to the map, failing if the fight lasts
    // five or more turns.
    for (int turn = 0; Emu.current() == battle; turn++) {
      assertTrue(turn < 5);
      Emu.press(Emu.FIRE);
      Emu.waitFor(() -> !ResumeTask.busy);
    }
    assertSame(map, Emu.current());
    assertEquals("获得8点经验值，5两银子，得到止血草", map.showMessage);
    assertEquals(8, map.iExp);
    assertEquals(5, map.gold);
    assertTrue(map.cFlags.contains(new Integer(1)));
    // The won fight also clears the monster's cell on the map to 0.
    assertEquals(0, GameCanvas.mapGrid[14][4]);
  }

  @Test
  public void defeatAndFlightKeepOrClearTheMonsterCell() {
    Emu.newGame();
    GameCanvas map = GameMidlet.player;
    BattleCanvas battle = GameMidlet.battleCanvas;
    // With no delay, resolveTurn finishes the whole turn when it is called directly.
    battle.delayMillis = 0;
    // cell, monster, map id, the cell after a defeat
    int[][] defeats = {{70000, 0, 0, 0}, {410000, 0, 0, 410000}, {70000, 2, 2, 70000},
        {70000, 2, 0, 0}, {70000, 3, 7, 70000}, {70000, 4, 0, 70000}};
    // Each row puts its cell value at (1,1), sets the map id and starts a battle with monster
    // c[1]. With health at 1, the next resolveTurn defeats the player, and the cell then either
    // keeps its value or becomes 0. The rows {70000, 2, 2, 70000} and {70000, 2, 0, 0} show that
    // for one cell value and monster, the map id alone decides which.
    for (int[] c : defeats) {
      GameCanvas.mapGrid[1][1] = c[0];
      map.mapId = c[2];
      battle.startBattle(c[1], c[2], 1, 1);
      map.health = 1;
      battle.resolveTurn();
      assertEquals(0, map.health);
      assertEquals("看来还需要多多练功！", map.showMessage);
      assertEquals(Arrays.toString(c), c[3], GameCanvas.mapGrid[1][1]);
    }

    GameCanvas.mapGrid[1][1] = 80000;
    battle.startBattle(4, 0, 1, 1);
    // Zero monster hit points make resolveTurn end the battle as a win.
    battle.monsterHp = 0;
    map.showMessage = null;
    battle.resolveTurn();
    assertEquals("a won battle clears the cell", 0, GameCanvas.mapGrid[1][1]);
    assertNull("no reward popup above monster 3", map.showMessage);
    // At 195 experience, the 8 that monster 0 gives brings the total to 203, which passes the
    // level-2 threshold of 200 checked in levelsAndEquipmentSetTheStats.
    map.iExp = 195;
    battle.startBattle(0, 0, 1, 1);
    battle.monsterHp = 0;
    battle.resolveTurn();
    assertTrue(map.showMessage.endsWith("，升级成功！"));

    GameCanvas.mapGrid[1][1] = 80000;
    battle.startBattle(4, 0, 1, 1);
    // Entry 2 is flight. Health is refilled before every turn so that the monster's
    // counter-attacks can't end the battle, and assetsLoaded still being true afterwards shows
    // that the battle never ended.
    battle.menuIndex = 2;
    for (int i = 0; i < 20; i++) {
      map.health = 10000;
      battle.keyPressed(Emu.FIRE);
      Emu.waitFor(() -> !ResumeTask.busy);
    }
    assertTrue("monster 4 can't be fled", battle.assetsLoaded);

    GameCanvas.mapGrid[1][1] = 70000;
    battle.startBattle(0, 0, 1, 1);
    battle.menuIndex = 2;
    // Against monster 0, flight succeeds within 50 attempts and clears the cell.
    for (int i = 0; battle.assetsLoaded; i++) {
      assertTrue(i < 50);
      map.health = 10000;
      battle.keyPressed(Emu.FIRE);
      Emu.waitFor(() -> !ResumeTask.busy);
    }
    assertEquals("师父教诲：三十六计走为上！", map.showMessage);
    assertEquals(0, GameCanvas.mapGrid[1][1]);
  }

  @Test
  public void damageIsAtLeastTwoAndEven() {
    Emu.newGame();
    BattleCanvas battle = GameMidlet.battleCanvas;
    // Damage has a random part, so 300 rounds are run. The 600-point monster loses exactly 2, and
    // the 22-point monster loses an even 8 to 12. From 30 health, the player loses an even 6 to
    // 10.
    for (int i = 0; i < 300; i++) {
      battle.startBattle(4, 0, 1, 1);
      battle.playerAttacksMonster();
      assertEquals("armour above the attack", 598, battle.monsterHp);
      battle.startBattle(0, 0, 1, 1);
      battle.playerAttacksMonster();
      int damage = 22 - battle.monsterHp;
      assertTrue(damage >= 8 && damage <= 12 && damage % 2 == 0);
      GameMidlet.player.health = 30;
      battle.monsterAttacksPlayer();
      damage = 30 - GameMidlet.player.health;
      assertTrue(damage >= 6 && damage <= 10 && damage % 2 == 0);
    }
    int min = 99, max = 0;
    // In 2000 draws, nextRandom stays within 0 to 99 and comes close to both ends.
    for (int i = 0; i < 2000; i++) {
      int r = BattleCanvas.nextRandom();
      min = Math.min(min, r);
      max = Math.max(max, r);
    }
    assertTrue(min >= 0 && min < 3 && max > 96 && max <= 99);
  }

  @Test
  public void monstersGrowStrongerOnLaterMaps() {
    Emu.newGame();
    BattleCanvas battle = GameMidlet.battleCanvas;
    // Monster 1 has 32 maximum hit points on map 7, 200 on map 5 and 440 on map 9. On map 9,
    // monster slot 2 holds 600. Map 5 loads a battle background and map 9 leaves it null.
    GameMidlet.player.mapId = 7;
    battle.startBattle(1, 7, 1, 1);
    assertEquals(32, battle.currentMonster.maxHp);
    battle.assetsLoaded = false;
    GameMidlet.player.mapId = 5;
    battle.startBattle(1, 5, 1, 1);
    assertEquals(200, battle.currentMonster.maxHp);
    assertTrue(battle.backgroundImage != null);
    battle.assetsLoaded = false;
    GameMidlet.player.mapId = 9;
    battle.startBattle(1, 9, 1, 1);
    assertEquals(440, battle.currentMonster.maxHp);
    assertEquals(600, battle.monsters[2].maxHp);
    assertNull(battle.backgroundImage);
  }

  @Test
  public void levelsAndEquipmentSetTheStats() {
    Emu.start();
    GameCanvas p = GameMidlet.player;
    // Each pair is experience and the expected level: 199 is still level 1 and 200 is level 2, so
    // at 150 experience 50 more are needed.
    int[][] levels = {{0, 1}, {199, 1}, {200, 2}, {600, 3}, {46000, 12}};
    for (int[] l : levels) {
      p.iExp = l[0];
      assertEquals(l[1], p.getLevel());
    }
    p.iExp = 150;
    assertEquals(50, p.getExpToNext());
    p.iExp = 600;
    assertEquals(85, p.getMaxHealth());
    int[] attack = {50, 59, 65, 76, 85};
    // Weapon ids 5 to 9 give the attack values in order, and armour ids 10 to 13 give the defence
    // values in order.
    for (int w = 5; w <= 9; w++) {
      p.weaponId = w;
      assertEquals(attack[w - 5], p.getAttack());
    }
    int[] defence = {35, 43, 55, 70};
    for (int a = 10; a <= 13; a++) {
      p.armorId = a;
      assertEquals(defence[a - 10], p.getDefense());
    }
  }

  @Test
  public void inventoryHealsUpToTheMaximumAndSwapsEquipment() {
    Emu.newGame();
    GameCanvas map = GameMidlet.player;
    // Soft right opens the status screen and soft left there opens the items. With nothing
    // carried, using an item gives the "no items" message.
    Emu.press(Emu.SOFT_RIGHT, Emu.SOFT_LEFT, Emu.SOFT_LEFT);
    assertEquals("没有物品可以使用", GameMidlet.itemCanvas.message);
    // The two DOWNs on the empty list leave the cursor at the top, so the item added next is the
    // one that gets used.
    Emu.press(Emu.FIRE, Emu.DOWN, Emu.DOWN);
    map.addFlag(1, 1);
    Emu.press(Emu.SOFT_LEFT);
    assertEquals("the cursor stays on the empty list", "生命值增加", GameMidlet.itemCanvas.message);
    Emu.press(Emu.FIRE, Emu.SOFT_RIGHT);
    Emu.walk("RRRRDD");
    Emu.closeDialog();
    Emu.walk("RRD");
    Emu.closeDialog();
    Emu.walk("RRD");
    // Buys in the shop and then adds item 12. Health is set to 5 so that healing can be measured.
    Emu.press(Emu.SOFT_LEFT, Emu.FIRE, Emu.SOFT_LEFT, Emu.FIRE, Emu.SOFT_RIGHT);
    map.addFlag(12, 1);
    map.health = 5;
    Emu.press(Emu.SOFT_RIGHT, Emu.SOFT_LEFT);
    ItemCanvas items = GameMidlet.itemCanvas;
    assertSame(items, Emu.current());
    Emu.press(Emu.SOFT_LEFT);
    assertEquals("装备木行剑", items.message);
    assertEquals(6, map.weaponId);
    Emu.press(Emu.FIRE, Emu.SOFT_LEFT, Emu.FIRE);
    // Healing items raise health from 5 to 25. The next one would give 45, but health stops at the
    // 30 maximum.
    assertEquals(25, map.health);
    Emu.press(Emu.SOFT_LEFT, Emu.FIRE);
    assertEquals(30, map.health);
    Emu.press(Emu.SOFT_LEFT, Emu.FIRE);
    assertEquals(12, map.armorId);
    // Equipping weapon 6 and armour 12 puts the old weapon 5 and armour 10 back in the list, each
    // with a count of 1. The entry at index 0 stays with a count of 0.
    assertEquals("[0, 5, 10]", map.cFlags.toString());
    assertEquals("[0, 1, 1]", map.cFlagCounts.toString());
    // Moving the cursor in shop mode and then leaving shop mode sends it back to the top of the
    // list.
    items.setShopMode(true);
    Emu.press(Emu.DOWN, Emu.DOWN, Emu.DOWN);
    items.setShopMode(false);
    Emu.press(Emu.SOFT_LEFT);
    assertEquals("the list starts again at the top", "装备金赤剑", items.message);
    Emu.press(Emu.FIRE, Emu.SOFT_RIGHT);
    assertSame(map, Emu.current());
  }

  @Test
  public void addFlagAndConsumeFlagKeepIdsAndCountsAligned() {
    Emu.newGame();
    GameCanvas p = GameMidlet.player;
    // Adding an id that is already held raises its count instead of adding a second entry.
    p.addFlag(3, 2);
    p.addFlag(7, 1);
    p.addFlag(3, 1);
    assertEquals("[0, 3, 7]", p.cFlags.toString());
    assertEquals("[0, 3, 1]", p.cFlagCounts.toString());
    // consumeFlag refuses to take more than the count held, or an id that isn't held. Using up the
    // last unit removes both the id and its count, while the entry at index 0 stays.
    assertFalse(p.consumeFlag(3, 2));
    assertFalse(p.consumeFlag(9, 1));
    assertTrue(p.consumeFlag(3, 1));
    assertEquals("[0, 7]", p.cFlags.toString());
    assertEquals("[0, 1]", p.cFlagCounts.toString());
  }

  @Test
  public void statusScreenShowsTheStatsAndPages() {
    Emu.newGame();
    GameCanvas map = GameMidlet.player;
    Emu.press(Emu.SOFT_RIGHT);
    StatusScreen status = (StatusScreen) Emu.current();
    // Joins the status lines so that each expected value can be found by substring.
    String text = String.join("|", status.lines);
    for (String s : new String[] {"级别:6", "生命值:30/30", "攻击力:25", "防御力:18", "金钱:0", "武器:金赤剑", "衣服:披风"})
      assertTrue(s, text.contains(s));
    Emu.press(Emu.SOFT_LEFT);
    assertSame(GameMidlet.itemCanvas, Emu.current());
    Emu.press(Emu.SOFT_RIGHT, Emu.SOFT_RIGHT, Emu.SOFT_RIGHT);
    assertSame(map, Emu.current());

    // Twenty lines are more than one page, so DOWN moves firstLine on by linesPerPage. Repeated
    // DOWNs keep it below 20, and repeated UPs bring it back to 0.
    status = new StatusScreen("1\n2\n3\n4\n5\n6\n7\n8\n9\n10\n11\n12\n13\n14\n15\n16\n17\n18\n19\n20", map);
    status.computeLayout();
    status.keyPressed(Emu.DOWN);
    assertEquals(status.linesPerPage, status.firstLine);
    status.keyPressed(Emu.DOWN);
    status.keyPressed(Emu.DOWN);
    assertTrue(status.firstLine < 20);
    status.keyPressed(Emu.UP);
    status.keyPressed(Emu.UP);
    status.keyPressed(Emu.UP);
    assertEquals(0, status.firstLine);
  }
}
