import java.util.TimerTask;

/**
 *  Calls resolveTurn() on GameMidlet.battleCanvas from a timer thread;
 *  busy is true while it runs.
 */

public class ResumeTask extends TimerTask {
    public static boolean busy = false;

    public void run(){
        // If resolveTurn throws, busy stays true because there is no finally.
        busy = true;
        GameMidlet.battleCanvas.resolveTurn();
        busy = false;
    }
}
