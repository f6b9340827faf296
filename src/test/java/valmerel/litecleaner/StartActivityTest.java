/*
 * Runs the start-up path through three cases: StartActivity seeds one row in each of three Sugar
 * tables, opens MainActivity and registers with the test server; the write-settings gate sends the
 * user to the grant screen and then on to MainActivity; and a refused permission request closes
 * the start screen. Registration is awaited by polling the server's count against a baseline taken
 * first, and the Robolectric log is scanned afterwards for what registration sent.
 */
package valmerel.litecleaner;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;

import com.orm.SugarRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import serverstandin.SupportServer;
import valmerel.litecleaner.sugar_tables.CacheIndicatorKeeper;
import valmerel.litecleaner.sugar_tables.JunkOpened;
import valmerel.litecleaner.sugar_tables.RAMOpened;
import valmerel.litecleaner.utils.SettingsPermissionActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Test
    public void startSeedsTablesRegistersAndOpensMain() throws Exception {
        SupportServer server = TestServer.get();
        int before = server.registrations().size();
        // Both permissions are granted, so start-up runs through instead of asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE);

        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();

        // One row in each table after a single launch.
        assertEquals(1, SugarRecord.count(JunkOpened.class));
        assertEquals(1, SugarRecord.count(RAMOpened.class));
        assertEquals(1, SugarRecord.count(CacheIndicatorKeeper.class));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Polls up to 100 times at 50 ms for the registration to reach the server.
        for (int i = 0; i < 100 && server.registrations().size() == before; i++) {
            Thread.sleep(50);
        }
        assertEquals(before + 1, server.registrations().size());
        // What registration sends is not written to the log.
        for (ShadowLog.LogItem log : ShadowLog.getLogs()) {
            // The log message doubles as the failure text, so a failure shows the offending line.
            assertFalse(log.msg, log.msg.contains("machineid="));
        }
    }

    @Test
    public void writeSettingsGateOpensMainWhenBackFromTheGrantScreen() {
        // MODE_ERRORED denies write-settings access, so the gate opens the grant screen.
        shadowOf((AppOpsManager) RuntimeEnvironment.getApplication().getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), RuntimeEnvironment.getApplication().getPackageName(), AppOpsManager.MODE_ERRORED);
        SettingsPermissionActivity activity = Robolectric.buildActivity(SettingsPermissionActivity.class).setup().get();

        Intent grant = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, grant.getAction());
        // Only the grant screen is started, and the gate stays open waiting for its result.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
        // Even a canceled result moves on to MainActivity and finishes the gate.
        shadowOf(activity).receiveResult(grant, Activity.RESULT_CANCELED, null);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusedPermissionClosesWithoutMain() {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();

        // Answers request code 1 with two denials for the activity's own permission list.
        activity.onRequestPermissionsResult(1, activity.permissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});

        assertTrue(activity.isFinishing());
        // Drains every started intent; each must have no component, so MainActivity was never
        // opened.
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            assertNull(started.getComponent());
        }
    }
}
