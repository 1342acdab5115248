import java.util.TimerTask;

/**
 *  Calls initAssets() on Be.resources from a timer thread;
 *  busy is true while it runs.
 */

public class ResumeTask extends TimerTask {
    public static boolean busy = false;

    public void run(){
        // If initAssets throws, busy stays true because there is no finally.
        busy = true;
        Be.resources.initAssets();
        busy = false;
    }
}
