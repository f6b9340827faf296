package valmerel.litecleaner.utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

public class BatteryInfo {

    /**
     * Reads the last sticky battery broadcast without keeping a receiver registered. Returns a
     * percentage from 0 to 100, or 50 (as BatteryActivity does) when there is no broadcast or it
     * lacks level or scale; for example level 45 with scale 50 gives 90.
     */
    public static float getBatteryLevel(Context context) {
        Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryIntent != null ? batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) : -1;
        int scale = batteryIntent != null ? batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1) : -1;

        // -1 is the default when EXTRA_LEVEL is missing. A scale of 0 or less would divide by
        // zero.
        if (level == -1 || scale <= 0) {
            return 50.0f;
        }
        // Float division, since integer division would give 0 for any level below scale.
        return ((float) level / (float) scale) * 100.0f;
    }
}
