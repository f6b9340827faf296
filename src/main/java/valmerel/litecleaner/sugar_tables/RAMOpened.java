package valmerel.litecleaner.sugar_tables;

import com.b.d;

/**
 * Table row keeping a single int, isRAMopened.
 */
public class RAMOpened extends d {

    public int isRAMopened;

    public RAMOpened() {

    }

    public RAMOpened(int isRAMopened) {
        this.isRAMopened = isRAMopened;
    }
}
