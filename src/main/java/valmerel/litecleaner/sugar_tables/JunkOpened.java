package valmerel.litecleaner.sugar_tables;

import com.b.d;

/**
 * Table row keeping a single int, isJunkOpened.
 */
public class JunkOpened extends d {

    public int isJunkOpened;

    public JunkOpened() {

    }

    public JunkOpened(int isJunkOpened) {
        this.isJunkOpened = isJunkOpened;
    }
}
