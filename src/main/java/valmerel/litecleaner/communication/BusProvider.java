package valmerel.litecleaner.communication;

import com.squareup.a.b;
import com.squareup.a.i;

public class BusProvider {
    private static final b BUS = new b(i.a);

    public static b getInstance() {
        return BUS;
    }

}
