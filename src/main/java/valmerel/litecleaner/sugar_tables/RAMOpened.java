/*
 * Sugar ORM record holding one int, isRAMopened, with an empty constructor for the ORM.
 */
package valmerel.litecleaner.sugar_tables;

import com.orm.SugarRecord;

public class RAMOpened extends SugarRecord {

    public int isRAMopened;

    public RAMOpened() {

    }

    public RAMOpened(int isRAMopened) {
        this.isRAMopened = isRAMopened;
    }
}
