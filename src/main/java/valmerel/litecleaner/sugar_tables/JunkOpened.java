/*
 * Sugar ORM record holding one int, isJunkOpened, with an empty constructor for the ORM.
 */
package valmerel.litecleaner.sugar_tables;

import com.orm.SugarRecord;

public class JunkOpened extends SugarRecord {

    public int isJunkOpened;

    public JunkOpened() {

    }

    public JunkOpened(int isJunkOpened) {
        this.isJunkOpened = isJunkOpened;
    }
}
