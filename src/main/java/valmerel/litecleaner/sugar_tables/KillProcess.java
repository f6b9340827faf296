/*
 * Sugar ORM record holding one int, procKilled, with an empty constructor for the ORM.
 */
package valmerel.litecleaner.sugar_tables;

import com.orm.SugarRecord;

public class KillProcess extends SugarRecord {

    public int procKilled;

    public KillProcess() {

    }

    public KillProcess(int procKilled) {
        this.procKilled = procKilled;
    }
}
