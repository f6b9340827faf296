package valmerel.litecleaner.sugar_tables;

import com.b.d;

/**
 * Table row keeping a single int, procKilled.
 */
public class KillProcess extends d {

    public int procKilled;

    public KillProcess() {

    }

    public KillProcess(int procKilled) {
        this.procKilled = procKilled;
    }
}
