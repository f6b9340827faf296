/*
 * Tests the dashboard's reminder alarm and the battery and RAM notices that ShieldService posts,
 * through Robolectric's alarm, notification and activity-manager shadows. runShieldService fakes a
 * sticky battery broadcast and a memory report, runs the service once, and reports which activity
 * each notice, ids 100 and 101, opens. fire triggers the next scheduled alarm and returns the
 * service it started, if any. The tests read and set the "fired", "last" and "notify" keys of the
 * "service" preferences.
 */
package valmerel.litecleaner;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import valmerel.litecleaner.service.ShieldService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences service = app.getSharedPreferences("service", 0);
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * Battery at the level given, memory used at the percent given; returns the screens that the
     * battery and RAM notices posted by ShieldService open, "-" for one not posted.
     */
    private String runShieldService(int batteryLevel, int ramUsedPercent) {
        // A sticky broadcast stays available for the service to read; with a scale of 100 the
        // level is the battery percent.
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        battery.putExtra(BatteryManager.EXTRA_LEVEL, batteryLevel);
        battery.putExtra(BatteryManager.EXTRA_SCALE, 100);
        app.sendStickyBroadcast(battery);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 100 MB total makes each MB one percent: 75 percent used leaves 25 MB available.
        memory.totalMem = 100L << 20;
        memory.availMem = (100L - ramUsedPercent) << 20;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        // Clearing first means any notice found afterwards was posted by this run.
        notifications.cancelAll();
        // startCommand(0, 1) passes no flags and start id 1.
        Robolectric.buildService(ShieldService.class).create().startCommand(0, 1);
        return opens(100) + " " + opens(101);
    }

    private String opens(int id) {
        Notification notification = shadowOf(notifications).getNotification(id);
        // Reads the component of the intent behind the notice's content PendingIntent; the short
        // class name has the ".BatteryActivity" form.
        return notification == null ? "-" : shadowOf(notification.contentIntent).getSavedIntent().getComponent().getShortClassName();
    }

    private Intent fire(ShadowAlarmManager alarms) {
        // Fires whatever alarm is next, then idles so the receiver runs before the started service
        // is read.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        // Null when the receiver started no service.
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void dashboardAlarmStartsRemindersAndReArmsThemAfterHalfADay() {
        // Taken before setup so the saved fire time can be checked against it.
        long start = System.currentTimeMillis();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Opening the dashboard schedules an alarm aimed at AlarmReceiver.
        assertEquals(AlarmReceiver.class.getName(),
                shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());

        assertEquals(ShieldService.class.getName(), fire(alarms).getComponent().getClassName());
        // Battery at 30 percent and RAM at 50 percent post only the battery notice.
        assertEquals(".BatteryActivity -", runShieldService(30, 50));
        // The run marks itself fired and saves its time under "last".
        assertTrue(service.getBoolean("fired", false));
        long firedAt = service.getLong("last", 0);
        assertTrue(firedAt >= start);

        // Fired: no reminder until half a day after it.
        assertNull(fire(alarms));
        // Within half a day of firing, the alarm starts nothing and the flag stays set.
        assertTrue(service.getBoolean("fired", false));
        // Moving "last" back by a half day plus a second puts it past the interval: the alarm
        // still starts nothing this time but clears "fired", re-arming the reminder.
        service.edit().putLong("last", firedAt - AlarmManager.INTERVAL_HALF_DAY - 1000).commit();
        assertNull(fire(alarms));
        assertFalse(service.getBoolean("fired", true));
        main.pause().stop().destroy();
    }

    @Test
    public void batteryBelowHalfAndRamAboveThreeQuartersEachPostTheirOwnNotice() {
        service.edit().putString("notify", "true").commit();

        // Battery below 50 posts the battery notice and RAM above 75 percent the RAM notice: 49/75
        // and 50/76 each trip one, 50/75 trips neither.
        assertEquals(".BatteryActivity -", runShieldService(49, 75));
        assertEquals("- .RAMActivity", runShieldService(50, 76));
        assertEquals("- -", runShieldService(50, 75));
        // Both at once: each notice keeps its own id, so both show.
        assertEquals(".BatteryActivity .RAMActivity", runShieldService(40, 80));
    }
}
