/*
 * Runs AppsActivity under Robolectric against three fake installed packages, one of them flagged
 * as a system app. It checks the count and total size of the user apps and selects one row by a
 * tap on the row and another by a tap on its checkbox. It then presses Uninstall, collects the
 * ACTION_DELETE prompts, and feeds back one confirmed and one cancelled result. Loading runs
 * synchronously on the main thread, so each assertion sees the finished list.
 */
package valmerel.litecleaner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.text.SpannedString;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppsActivityTest {

    /** Installs a package with an APK of the given (sparse) length. */
    static void install(String packageName, CharSequence label, long apkBytes, int flags, long installed) throws Exception {
        // The shadow package manager records the PackageInfo as given. sourceDir points at a cache
        // file of the requested length, and the asserted sizes below match those lengths.
        Context app = RuntimeEnvironment.getApplication();
        File apk = TestDevice.file(new File(app.getCacheDir(), packageName + ".apk"), apkBytes);
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.firstInstallTime = installed;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.sourceDir = apk.getPath();
        info.applicationInfo.flags = flags;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * Searches only the children currently laid out, matching the name text, and fails the test
     * when no row shows that label.
     */
    private static View row(RecyclerView list, String label) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (label.equals(((TextView) row.findViewById(R.id.textViewMediaName)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + label);
    }

    /** A finger tap at the centre of the row or of a view in it. */
    private static void tap(RecyclerView list, View row, View target) {
        // The target's left and top are relative to its parent, so they are added to the row's
        // position to get list coordinates. For the row itself, only the centre of its own size is
        // used.
        float x = row.getLeft() + (target == row ? 0 : target.getLeft()) + target.getWidth() / 2f;
        float y = row.getTop() + (target == row ? 0 : target.getTop()) + target.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // DOWN and UP at the same point 50 ms apart count as a single tap, well short of a long
        // press.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Runs the click and selection work that the touch events posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsUserAppsSelectsByRowOrCheckboxAndUninstalls() throws Exception {
        // Parsed in the default time zone with the same pattern the row is expected to show, so
        // the date reads back as "15/03/2024".
        long installed = new SimpleDateFormat("dd/MM/yyyy").parse("15/03/2024").getTime();
        // 3L << 29 bytes is 1.5 GiB and 1L << 30 is 1 GiB. Together they give the "2.5 GB" total
        // asserted below, while the 1 MiB system app must not count.
        install("com.example.notes", "Notes", 3L << 29, 0, installed);
        // A styled label, as an app's resources can give.
        install("com.example.maps", new SpannedString("Maps"), 1L << 30, 0, installed);
        install("com.example.system", "System", 1L << 20, ApplicationInfo.FLAG_SYSTEM, installed);

        // The list loads on the main thread, so each step below sees it done.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
        // setup() drives the activity through create, start, resume and visible, which starts the
        // list loading.
        ActivityController<AppsActivity> controller = Robolectric.buildActivity(AppsActivity.class).setup();
        AppsActivity activity = controller.get();
        // Lets the rows' slide-in animation end, so taps land where the rows are drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // Only Notes and Maps are counted, because the package flagged FLAG_SYSTEM is left out.
        assertEquals("2", TestDevice.text(activity, R.id.textViewJunkSize));
        assertEquals("2.5 GB", TestDevice.text(activity, R.id.textViewOverallSize));
        RecyclerView list = activity.recyclerView;
        View notes = row(list, "Notes");
        assertEquals("1.5 GB", ((TextView) notes.findViewById(R.id.textViewMediaSize)).getText().toString());
        assertEquals("15/03/2024", ((TextView) notes.findViewById(R.id.textViewInstallDate)).getText().toString());

        // Notes is selected by a tap on its row, Maps by a tap on its checkbox.
        tap(list, notes, notes);
        View maps = row(list, "Maps");
        tap(list, maps, maps.findViewById(R.id.checkBoxUninstall));

        activity.findViewById(R.id.buttonUninstall).performClick();
        Map<String, Intent> prompts = new TreeMap<>();
        // Drains every activity started for result. The TreeMap sorts the prompts by data string,
        // so the assertion does not depend on launch order.
        for (ShadowActivity.IntentForResult started; (started = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            assertEquals(Intent.ACTION_DELETE, started.intent.getAction());
            prompts.put(started.intent.getDataString(), started.intent);
        }
        assertEquals("[package:com.example.maps, package:com.example.notes]", prompts.keySet().toString());

        // The user confirms Maps and cancels Notes; the list reloads.
        controller.pause();
        shadowOf(activity.getPackageManager()).removePackage("com.example.maps");
        shadowOf(activity).receiveResult(prompts.get("package:com.example.maps"), Activity.RESULT_OK, null);
        shadowOf(activity).receiveResult(prompts.get("package:com.example.notes"), Activity.RESULT_CANCELED, null);
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
        // Only Notes is left: one app of 1.5 GB.
        assertEquals("1", TestDevice.text(activity, R.id.textViewJunkSize));
        assertEquals("1.5 GB", TestDevice.text(activity, R.id.textViewOverallSize));
    }

}
