/*
 * Reports memory and storage figures. getMemoryStats returns total, used and available RAM in
 * bytes, indexed as its comment lists. getStorageUsagePercent returns the used share of the data
 * partition as a whole percent.
 */
package valmerel.litecleaner.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;

public class SystemInfo {


    //0=Total,1=Used,2=Available
    public static double[] getMemoryStats(Context context) {
        double[] data = new double[3];
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager)
                context.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(memoryInfo);
        double totalBytes = 0.0;
        double usedBytes = 0.0;
        double availableBytes = memoryInfo.availMem;
        // Before Jelly Bean totalMem is unavailable, so total and used stay 0 and only the
        // available figure is filled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            totalBytes = memoryInfo.totalMem;
            usedBytes = memoryInfo.totalMem - memoryInfo.availMem;
        }
        data[0] = totalBytes;
        data[1] = usedBytes;
        data[2] = availableBytes;
        return data;
    }

    public static int getStorageUsagePercent() {
        File path = Environment.getDataDirectory();
        long freeBytes;
        long totalBytes;

        freeBytes = path.getFreeSpace();
        totalBytes = path.getTotalSpace();

        // The cast truncates. For example, 30 GB free of 64 GB gives 100 - 46.875 = 53.125,
        // returned as 53.
        return (int) (100 - (double) freeBytes / totalBytes * 100);
    }
}
