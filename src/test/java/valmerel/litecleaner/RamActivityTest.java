/*
 * Checks the RAM screen against a faked device: an ActivityManager shadow reports each process's
 * memory as its pid in MB, the usage-stats shadow lists packages used an hour ago, and the app-ops
 * mode decides whether usage access is granted. start() installs three packages, attaches their
 * processes and usage records, sets 4 GB total with 1 GB free, then launches RAMActivity and idles
 * until both background loads have written their text. The tests then read the totals and the
 * RecyclerView rows, and check what the End button and the usage-access dialog start.
 */
package valmerel.litecleaner;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Debug;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The h1000dp qualifier gives a tall screen, so the RecyclerView can lay out every row the tests
 * read by child index.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RamActivityTest.ShadowMemoryActivityManager.class, qualifiers = "h1000dp")
public class RamActivityTest {

    /** The system's per-process memory report: each process uses (pid) MB of PSS. */
    @Implements(ActivityManager.class)
    public static class ShadowMemoryActivityManager extends ShadowActivityManager {
        /**
         * Each pid p gets an otherPss of p * 1024 kB, which is p MB; pid 100 reports 100 MB.
         */
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo[] info = new Debug.MemoryInfo[pids.length];
            for (int i = 0; i < pids.length; i++) {
                info[i] = new Debug.MemoryInfo();
                info[i].otherPss = pids[i] * 1024;
            }
            return info;
        }
    }

    /** A package used an hour ago, with its processes' ids. */
    private static void used(Context app, List<ActivityManager.RunningAppProcessInfo> processes, String name, int... pids) {
        // Last use one hour ago, inside a window that began two hours ago (7200000 and 3600000
        // ms), puts the package among the recently used in the daily stats.
        long now = System.currentTimeMillis();
        shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE)).addUsageStats(
                UsageStatsManager.INTERVAL_DAILY, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                        .setPackageName(name).setFirstTimeStamp(now - 7200000)
                        .setLastTimeStamp(now - 3600000).setLastTimeUsed(now - 3600000).build());
        // A package given no pids is still recorded as used but has no running process, which is
        // how Maps ends up with a 0-byte row.
        for (int pid : pids) {
            processes.add(new ActivityManager.RunningAppProcessInfo(name, pid, new String[]{name}));
        }
    }

    private static RAMActivity start(int usageMode) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The mode the screen finds for usage-stats access; the tests pass MODE_ALLOWED or
        // MODE_DEFAULT.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), usageMode);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 4 GB total with 1 GB available makes the status read 3.00 GB used of 4.00 GB.
        memory.totalMem = 4L << 30;
        memory.availMem = 1L << 30;
        ShadowActivityManager activityManager = shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
        activityManager.setMemoryInfo(memory);
        // Launcher is installed with FLAG_SYSTEM, so it stays out of the list despite its 300 MB
        // process.
        AppsActivityTest.install("com.example.notes", "Notes", 1, 0, 0);
        AppsActivityTest.install("com.example.maps", "Maps", 1, 0, 0);
        AppsActivityTest.install("com.example.launcher", "Launcher", 1, ApplicationInfo.FLAG_SYSTEM, 0);
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
        // Two processes, pids 100 and 101, give Notes 201 MB in total.
        used(app, processes, "com.example.notes", 100, 101);
        used(app, processes, "com.example.maps");
        used(app, processes, "com.example.launcher", 300);
        // The app itself, with one 200 MB process, is listed along with the others.
        used(app, processes, app.getPackageName(), 200);
        activityManager.setProcesses(processes);

        final RAMActivity activity = Robolectric.buildActivity(RAMActivity.class).setup().get();
        // The list and the memory status load on threads of their own.
        TestDevice.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Both views start empty, so non-empty text marks each background load as
                // finished.
                return !TestDevice.text(activity, R.id.textViewAppsRunning).isEmpty()
                        && !TestDevice.text(activity, R.id.textViewRAMStatus).isEmpty();
            }
        });
        return activity;
    }

    /**
     * Joins a row's name and size text with a space, the form the assertions compare.
     */
    private static String size(View row) {
        return ((TextView) row.findViewById(R.id.textViewAppName)).getText() + " "
                + ((TextView) row.findViewById(R.id.textViewAppSize)).getText();
    }

    @Test
    public void listsRecentUserAppsWithMemoryAndEndOpensDetails() throws Exception {
        RAMActivity activity = start(AppOpsManager.MODE_ALLOWED);

        assertEquals("3.00 GB / 4.00 GB", TestDevice.text(activity, R.id.textViewRAMStatus));
        assertEquals("3 apps active", TestDevice.text(activity, R.id.textViewAppsRunning));
        // 401 MB is the sum of the listed rows, 201 + 200 + 0, leaving out the system app's 300.
        assertEquals("401 MB", TestDevice.text(activity, R.id.textViewJunkSize));
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerViewRAM);
        // Idling lets the RecyclerView lay out its rows before they are read by index.
        shadowOf(Looper.getMainLooper()).idle();
        // Rows come largest first: 201 MB, then 200 MB, then 0 Bytes.
        assertEquals("Notes 201 MB", size(list.getChildAt(0)));
        assertEquals("Lite Cleaner 200 MB", size(list.getChildAt(1)));
        assertEquals("Maps 0 Bytes", size(list.getChildAt(2)));

        // End on this app itself neither opens its details nor drops its row.
        list.getChildAt(1).findViewById(R.id.buttonEnd).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        // End on Notes opens its page in system app settings and removes its row, leaving two.
        list.getChildAt(0).findViewById(R.id.buttonEnd).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:com.example.notes", details.getDataString());
        assertEquals(2, list.getAdapter().getItemCount());
    }

    /** Taps the hint dialog's button; returns the screen it started. */
    static Intent gotIt(AppCompatActivity activity, String tag) {
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getView()
                .findViewById(R.id.got_it).performClick();
        // Idling lets the dismissal commit, so the fragment lookup below finds nothing.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(tag));
        // Null if the button started nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void withoutUsageAccessTheDialogOpensItsSettings() throws Exception {
        // MODE_DEFAULT is not a grant, so the screen shows the usage-access dialog.
        RAMActivity activity = start(AppOpsManager.MODE_DEFAULT);

        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, gotIt(activity, "usage_access_dialog_fragment").getAction());

        // Left before the dialog is first laid out, the screen closes it.
        RAMActivity left = Robolectric.buildActivity(RAMActivity.class).create().start().resume().pause().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(left.getSupportFragmentManager().findFragmentByTag("usage_access_dialog_fragment"));
    }
}
