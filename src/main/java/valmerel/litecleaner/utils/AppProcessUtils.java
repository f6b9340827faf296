package valmerel.litecleaner.utils;

import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Debug;

import com.jaredrummler.android.processes.AndroidProcesses;
import com.jaredrummler.android.processes.models.AndroidAppProcess;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import valmerel.litecleaner.models.AppInfo;

/**
 * Lists the user apps for the RAM screen, one entry per package, with the memory (PSS, in bytes)
 * of its processes summed.
 */
public class AppProcessUtils {

    /**
     * 86,400,000 ms.
     */
    private static final long DAY_MILLIS = 24 * 60 * 60 * 1000L;

    /**
     * Running app processes, read from /proc; works before Android N, which hides other apps'
     * processes.
     */
    public static List<AppInfo> getRunningApps(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Insertion order keeps the first-seen order, and the key merges all processes of one
        // package into one entry.
        Map<String, AppInfo> apps = new LinkedHashMap<>();
        for (AndroidAppProcess process : AndroidProcesses.getRunningAppProcesses()) {
            addApp(context, apps, process.getPackageName(), memoryOf(activityManager, process.pid));
        }
        return new ArrayList<>(apps.values());
    }

    /**
     * Apps used in the last day by the usage stats (Android N and later, needs usage access);
     * memory counts only the processes the system still reports, so it is 0 for most of them.
     */
    public static List<AppInfo> getRecentApps(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        long now = System.currentTimeMillis();
        // Without usage access this comes back empty, so the result is an empty list.
        List<UsageStats> stats = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, now - DAY_MILLIS, now);
        // This can return null, which is checked below.
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        Map<String, AppInfo> apps = new LinkedHashMap<>();
        for (UsageStats usage : stats) {
            // A package can come in several daily buckets; it is counted once.
            if (usage.getLastTimeUsed() < now - DAY_MILLIS || apps.containsKey(usage.getPackageName())) {
                continue;
            }
            long memory = 0;
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo process : processes) {
                    // One process can host several packages in pkgList, and its memory is then
                    // counted for each of them.
                    if (process.pkgList != null && Arrays.asList(process.pkgList).contains(usage.getPackageName())) {
                        memory += memoryOf(activityManager, process.pid);
                    }
                }
            }
            addApp(context, apps, usage.getPackageName(), memory);
        }
        return new ArrayList<>(apps.values());
    }

    /**
     * Adds the memory to the package's entry, creating it first; system and unknown packages are
     * left out.
     */
    private static void addApp(Context context, Map<String, AppInfo> apps, String packageName, long memory) {
        AppInfo app = apps.get(packageName);
        if (app == null) {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo;
            try {
                applicationInfo = packageManager.getApplicationInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                // An unknown package gets no entry, so its later processes are skipped as well.
                return;
            }
            // Preinstalled apps keep FLAG_SYSTEM even after an update, so they are left out too.
            if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                return;
            }
            app = new AppInfo();
            app.setName(packageManager.getApplicationLabel(applicationInfo).toString());
            app.setIcon(packageManager.getApplicationIcon(applicationInfo));
            app.setPackageName(packageName);
            apps.put(packageName, app);
        }
        app.setMemorySize(app.getMemorySize() + memory);
        // The text is redone after every addition so it matches the running total.
        app.setSize(FileUtils.formatSize(app.getMemorySize()));
    }

    private static long memoryOf(ActivityManager activityManager, int pid) {
        Debug.MemoryInfo[] info = activityManager.getProcessMemoryInfo(new int[]{pid});
        // getTotalPss is in kB, so 2048 gives 2,097,152 bytes. 1024L keeps the product a long.
        // Missing info counts as 0.
        return info != null && info.length > 0 && info[0] != null ? info[0].getTotalPss() * 1024L : 0;
    }
}
