/*
 * Starts itself from its constructor. On its own thread it prepares a Looper, creates the public
 * handler bound to it, notifies lock and then loops. handler stays null until run has reached that
 * point.
 */
package valmerel.litecleaner.utils;

import android.os.Handler;
import android.os.Looper;

public class LooperThread extends Thread {

    public Handler handler;
    private final Object lock = new Object();

    public LooperThread(String name) {
        this.setName(name);

        start();
    }

    @Override
    public void run() {
        Looper.prepare();
        handler = new Handler();
        synchronized (lock) {
            lock.notify();
        }
        Looper.loop();
    }
}
