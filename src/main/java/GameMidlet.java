/*
 * Entry point of the MIDlet. The constructor builds the shared screens and keeps them, with
 * itself, in static fields that other classes reach through this class. startApp shows the menu
 * and then has it load its story. It also offers two static helpers: pixel-width text wrapping and
 * a bounded random number.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet {
  public static BattleCanvas battleCanvas;
  public static ScriptRunner scriptRunner;
  public static GameCanvas player;
  public static MenuScreen menuScreen;
  public static ItemCanvas itemCanvas;
  public static GameMidlet instance;
  public static Display display;
  public static boolean gameStarted = false;

  /**
   * Created in the constructor, so randomInRange can only run once the MIDlet has been
   * constructed.
   */
  private static Random random;

  public GameMidlet() {
    GameMidlet.battleCanvas = new BattleCanvas();
    GameMidlet.scriptRunner = new ScriptRunner();
    GameMidlet.player = new GameCanvas();

    menuScreen = new MenuScreen();

    instance = this;
    random = new Random();
  }

  public void startApp() {
    display = Display.getDisplay(instance);
    display.setCurrent(menuScreen);
    menuScreen.loadStory();
  }

  public void pauseApp() {
  }

  public void destroyApp(boolean b) {
  }

  public static void quit(boolean unconditional) {
    instance.destroyApp(unconditional);
    instance.notifyDestroyed();
  }

  /**
   * Breaks text into lines that fit the given pixel width, also splitting at '\n'.
   * Returns null when there are no lines.
   */
  public static String[] wrapText(String text, Font font, int width) {
    int i;
    int ch, cx;
    StringBuffer line;
    Vector lines;
    String[] arr;

    lines = new Vector(10, 5);
    line = new StringBuffer();
    for (i = 0; i < text.length(); i++) {
      ch = text.charAt(i);

      // Every newline closes a line, even an empty one, so two newlines in a row yield an empty
      // line between them.
      if (ch == '\n') {
        lines.addElement(line.toString());
        line.delete(0, line.length());
        continue;
      }

      cx = font.charWidth((char) ch);
      // A line is closed before the character that would overflow it; with width 20 and 8-pixel
      // characters, abcd gives ab and cd.
      if (font.stringWidth(line.toString()) + cx > width) {
        lines.addElement(line.toString());
        line.delete(0, line.length());
      }

      line.append((char) ch);
    }

    if (i == text.length() && line.length() > 0) {
      lines.addElement(line.toString());
    }


    i = lines.size();
    if (i > 0) {
      arr = new String[i];
      for (i = 0; i < arr.length; i++)
        arr[i] = (String) lines.elementAt(i);
    } else {
      arr = null;
    }

    return arr;
  }

  public static int randomInRange(int start, int end) {
    int delta;

    if (start == end)
      return start;

    delta = end - start;
    // The result lies from start up to end minus one: randomInRange(3, 7) has delta 4 and returns
    // 3 to 6.
    return start + (Math.abs(random.nextInt()) % delta);
  }
}
