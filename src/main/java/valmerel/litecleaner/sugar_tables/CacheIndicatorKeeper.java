/*
 * Sugar ORM record holding one int, indicatorKeeper, with the empty constructor the ORM needs to
 * build rows.
 */
package valmerel.litecleaner.sugar_tables;

import com.orm.SugarRecord;

public class CacheIndicatorKeeper extends SugarRecord {
    public int indicatorKeeper;

    public CacheIndicatorKeeper() {

    }

    public CacheIndicatorKeeper(int indicatorKeeper) {
        this.indicatorKeeper = indicatorKeeper;
    }
}
