package valmerel.litecleaner.sugar_tables;

import com.b.d;

/**
 * Table row keeping a single int, indicatorKeeper.
 */
public class CacheIndicatorKeeper extends d {
    public int indicatorKeeper;

    public CacheIndicatorKeeper() {

    }

    public CacheIndicatorKeeper(int indicatorKeeper) {
        this.indicatorKeeper = indicatorKeeper;
    }
}
