/*
 * Shares one Otto event bus, usable from any thread, across the whole process.
 */
package valmerel.litecleaner.communication;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

public class BusProvider {
    private static final Bus BUS = new Bus(ThreadEnforcer.ANY);

    public static Bus getInstance() {
        return BUS;
    }

}
