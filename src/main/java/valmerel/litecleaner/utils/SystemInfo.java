package valmerel.litecleaner.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;

public class SystemInfo {


    //0=Total,1=Used,2=Available
    public static double[] getMemoryStats(Context context) {
        // Despite the names, values are in bytes, not megabytes.
        double[] data = new double[3];
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager)
                context.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        double totalMegs = 0.0;
        double usedMegs = 0.0;
        double availableMegs = mi.availMem;
        // totalMem exists only from API 16, so on older versions total and used stay 0 and only
        // available is filled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            totalMegs = mi.totalMem;
            usedMegs = mi.totalMem - mi.availMem;
        }
        data[0] = totalMegs;
        data[1] = usedMegs;
        data[2] = availableMegs;
        return data;
    }

    public static int getStorageUsagePercent() {
        File path = Environment.getDataDirectory();
        long availableBlocks;
        long totalBlocks;

        availableBlocks = path.getFreeSpace();
        totalBlocks = path.getTotalSpace();

        // Example: 16 GB free of 64 GB gives 75; a total of 0 makes the division NaN and the cast
        // gives 0.
        return (int) (100 - (double) availableBlocks / totalBlocks * 100);
    }
}
