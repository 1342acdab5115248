import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import javax.microedition.lcdui.Displayable;

import org.microemu.app.Headless;

/**
 * Runs the game as MicroEmulator's headless mode does, in this JVM, and presses keys on the shown
 * screen with the default device's key codes.
 */
class Emu {
  /**
   * Key codes of MicroEmulator's default device; the soft keys are -6 and -7.
   */
  static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

  /**
   * Starts a fresh MIDlet, with an empty record store, and waits for the intro picture. The
   * statics that a new class loader would set afresh are set here.
   */
  static void start() {
    // These statics would otherwise keep the previous test's MIDlet, because every test shares one
    // class loader.
    GameMidlet.instance = null;
    GameMidlet.gameStarted = false;
    // The system class loader makes the MIDlet use the same GameMidlet statics this test reads.
    Headless.main(new String[] {"--usesystemclassloader", "GameMidlet"});
    waitFor(() -> GameMidlet.instance != null && GameMidlet.menuScreen.state == 2);
  }

  /** Starts the MIDlet and chooses 开始游戏, which shows the prologue and then the map. */
  static void newGame() {
    start();
    // Three Fires: leave the intro, choose the first menu entry, then close the prologue.
    press(FIRE, FIRE, FIRE);
    assertTrue(current() == GameMidlet.player);
  }

  static Displayable current() {
    settle();
    return GameMidlet.display.getCurrent();
  }

  static void press(int... keys) {
    for (int key : keys) {
      Displayable shown = current();
      try {
        // getMethod finds only public methods, so every screen has to make keyPressed public.
        shown.getClass().getMethod("keyPressed", int.class).invoke(shown, key);
      } catch (Exception e) {
        throw new AssertionError(e);
      }
    }
    settle();
  }

  /** Presses the arrow keys spelt out by U, D, L and R, and Fire for F. */
  static void walk(String keys) {
    for (char c : keys.toCharArray())
      press(new int[] {UP, DOWN, LEFT, RIGHT, FIRE}["UDLRF".indexOf(c)]);
  }

  /** Pages through the map's dialog box until it closes. */
  static void closeDialog() {
    for (int page = 0; GameMidlet.player.showDialog; page++) {
      assertTrue(page < 10);
      press(FIRE);
    }
  }

  static void waitFor(Callable<Boolean> condition) {
    long end = System.currentTimeMillis() + 10000;
    try {
      while (!condition.call()) {
        assertTrue("timed out", System.currentTimeMillis() < end);
        Thread.sleep(20);
      }
    } catch (Exception e) {
      throw new AssertionError(e);
    }
    settle();
  }

  /** Returns once the display's event queue has run everything queued before this call. */
  static void settle() {
    final Object done = new Object();
    // The lock is held before callSerially, so notify cannot run before wait starts; a wait that
    // times out returns silently.
    synchronized (done) {
      GameMidlet.display.callSerially(() -> {
        synchronized (done) {
          done.notify();
        }
      });
      try {
        done.wait(5000);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
  }
}
