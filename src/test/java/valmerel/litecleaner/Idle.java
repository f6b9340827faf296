package valmerel.litecleaner;

import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Lets background work and the main looper run until a condition holds (at most 10 s). */
final class Idle {
    static void until(Callable<Boolean> done) throws Exception {
        boolean met = done.call();
        for (int i = 0; i < 200 && !met; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            met = done.call();
        }
        assertTrue(met);
    }
}
