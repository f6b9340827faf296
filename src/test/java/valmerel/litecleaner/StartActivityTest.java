package valmerel.litecleaner;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.orm.SugarRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import serverstandin.SupportServer;
import valmerel.litecleaner.sugar_tables.CacheIndicatorKeeper;
import valmerel.litecleaner.sugar_tables.JunkOpened;
import valmerel.litecleaner.sugar_tables.RAMOpened;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Test
    public void startSeedsTablesRegistersAndOpensMain() throws Exception {
        SupportServer server = TestServer.get();
        int before = server.registrations().size();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE);

        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();

        assertEquals(1, SugarRecord.count(JunkOpened.class));
        assertEquals(1, SugarRecord.count(RAMOpened.class));
        assertEquals(1, SugarRecord.count(CacheIndicatorKeeper.class));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        for (int i = 0; i < 100 && server.registrations().size() == before; i++) {
            Thread.sleep(50);
        }
        assertEquals(before + 1, server.registrations().size());
    }

    @Test
    public void refusedPermissionClosesWithoutMain() {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();

        activity.onRequestPermissionsResult(1, activity.permissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});

        assertTrue(activity.isFinishing());
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            assertNull(started.getComponent());
        }
    }
}
