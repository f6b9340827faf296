/*
 * Drives the battery screen under Robolectric against a device state set by device(): a sticky
 * battery broadcast, system settings, the ring stream, Bluetooth and Wi-Fi. Each test calls
 * device() before start(), because the activity reads the level and settings as it comes up.
 * start() builds the activity and polls until the percent and the hours are shown, since both
 * arrive from other threads. chooseTab() then clicks a profile tab and drains the main looper, so
 * the profile is applied before live() reads the settings back. page() reads the texts of one
 * pager page, and the saved_tab preference holds the last chosen tab.
 */
package valmerel.litecleaner;

import android.app.AppOpsManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import valmerel.litecleaner.utils.PreferenceUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BatteryActivityTest {

    /**
     * Robolectric's application; the audio and Wi-Fi managers below come from it when the test
     * instance is built, so device() and live() act on the same shadowed services.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    private final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);

    /** The device as the user left it: battery at 45 of 50, and its live settings. */
    private void device() {
        // Level 45 on a scale of 50 gives the 90% that start() waits for; the broadcast is sticky,
        // so the activity can read it when it registers, without a new send.
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        battery.putExtra(BatteryManager.EXTRA_LEVEL, 45);
        battery.putExtra(BatteryManager.EXTRA_SCALE, 50);
        app.sendStickyBroadcast(battery);
        // Brightness 200, a timeout of 120000 ms (2 min), ring volume 5 with ringer normal, and
        // Bluetooth and Wi-Fi on: the user's own values, which choosing Normal later has to bring
        // back.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 200);
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 120000);
        audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        BluetoothAdapter.getDefaultAdapter().enable();
        wifi.setWifiEnabled(true);
    }

    /** The live settings, in the order the profile pages show them. */
    private String live() {
        ContentResolver resolver = app.getContentResolver();
        // A missing system setting reads as -1. The ringer mode prints as its constant, so in the
        // expected strings 0 is silent, 1 vibrate and 2 normal.
        return Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, -1) + " "
                + Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, -1) + " "
                + audio.getStreamVolume(AudioManager.STREAM_RING) + " " + audio.getRingerMode() + " "
                + BluetoothAdapter.getDefaultAdapter().isEnabled() + " " + wifi.isWifiEnabled();
    }

    private static String page(BatteryActivity activity, int position) {
        // Finds the page's fragment by the tag a FragmentPagerAdapter gives it,
        // android:switcher:<pager id>:<position>, so that page must already exist; every child of
        // its root view is cast to TextView and the texts are joined with commas.
        ViewGroup page = (ViewGroup) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + position).getView();
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < page.getChildCount(); i++) {
            texts.append(i == 0 ? "" : ", ").append(((TextView) page.getChildAt(i)).getText());
        }
        return texts.toString();
    }

    private static void chooseTab(BatteryActivity activity, int position) {
        // A TabLayout keeps its tab views in one inner strip, its first child; idling the main
        // looper after the click lets the work the click posts run before the caller asserts.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.tab_layout)).getChildAt(0);
        tabs.getChildAt(position).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ActivityController<BatteryActivity> start() throws Exception {
        // setup() runs create through resume and makes the activity visible; window focus is then
        // given as well.
        final ActivityController<BatteryActivity> controller = Robolectric.buildActivity(BatteryActivity.class)
                .setup().windowFocusChanged(true);
        // The percent counts up and the hours are worked out on threads of their own.
        TestDevice.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Both conditions must hold: 90% alone could return before the hours thread is
                // done, and the tests read the hours text at once.
                return TestDevice.text(controller.get(), R.id.textViewBatteryPercent).equals("90%")
                        && TestDevice.text(controller.get(), R.id.textViewBatteryHours).length() > 0;
            }
        });
        return controller;
    }

    @Test
    public void showsLevelHoursAndProfilesAndAppliesTheChosenTab() throws Exception {
        device();
        BatteryActivity activity = start().get();

        // The first page does not show the device's settings here: a brightness of 200 would read
        // 78%, as 180 reads 71% in the next test.
        assertEquals("90%", TestDevice.text(activity, R.id.textViewBatteryPercent));
        assertEquals("21 hours left", TestDevice.text(activity, R.id.textViewBatteryHours));
        assertEquals("Brightness: 100%, Screen timeout: 5 min, Ring volume: 15, Ringer: Vibrate, Bluetooth: On, Wi-Fi: On",
                page(activity, 0));

        // Tab 2 turns everything down: brightness 0, a 1 min timeout, ring volume 1, silent,
        // Bluetooth and Wi-Fi off; the tab index is also stored under saved_tab.
        chooseTab(activity, 2);
        assertEquals("0 60000 1 0 false false", live());
        assertEquals(2, PreferenceUtils.getInt(activity, "saved_tab", -1));
        assertEquals("Brightness: 0%, Screen timeout: 1 min, Ring volume: 1, Ringer: Silent, Bluetooth: Off, Wi-Fi: Off",
                page(activity, 2));
    }

    @Test
    public void normalKeepsTheUsersOwnSettingsAndEachTabAppliesItsProfile() throws Exception {
        device();
        // Vibrate instead of normal, so the restore check below can tell the user's ringer mode
        // apart from a profile's.
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        ActivityController<BatteryActivity> controller = start();
        BatteryActivity activity = controller.get();

        // First visit: Sleep is chosen before any pause, then Extreme, and the screen is left.
        chooseTab(activity, 1);
        // The ring volume stops at the stream's maximum.
        assertEquals("140 60000 " + Math.min(8, audio.getStreamMaxVolume(AudioManager.STREAM_RING)) + " 0 false true", live());
        assertEquals(1, PreferenceUtils.getInt(activity, "saved_tab", -1));
        // Moving on from Sleep to Extreme, then pausing and resuming, must not overwrite the
        // user's values kept from before the first non-Normal tab.
        chooseTab(activity, 2);
        controller.pause().resume().windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();

        chooseTab(activity, 0);
        // Normal brings back the values from device() with the vibrate mode set above (ringer 1),
        // although two other profiles and a pause came in between.
        assertEquals("200 120000 5 1 true true", live());
        assertEquals(0, PreferenceUtils.getInt(activity, "saved_tab", -1));

        // Left on Normal, the live values refresh it.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 180);
        // Brightness 180 of 255 is 70.6%, shown rounded as 71%; the 120000 ms timeout shows as 2
        // min.
        controller.pause().resume().windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Brightness: 71%, Screen timeout: 2 min, Ring volume: 5, Ringer: Vibrate, Bluetooth: On, Wi-Fi: On",
                page(activity, 0));
    }

    @Test
    public void withoutWriteSettingsThePagesHideAndTheLinkOpensThePermissionScreen() throws Exception {
        // Sets the app's WRITE_SETTINGS op to errored, so the app may not change system settings.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        device();
        ActivityController<BatteryActivity> controller = start();
        BatteryActivity activity = controller.get();

        // Without that permission the profile pager is hidden and the link to the permission
        // screen shows.
        assertEquals(View.GONE, activity.findViewById(R.id.pager).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.goToSettingsBattery).getVisibility());
        chooseTab(activity, 2);
        // The tab click changes nothing: ringer mode 2 is the normal mode set by device(), and no
        // activity is started.
        assertEquals("200 120000 5 2 true true", live());
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.findViewById(R.id.goToSettingsBattery).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // RamActivityTest.gotIt takes the dialog's tag and yields the intent checked below: a
        // write-settings request whose data is this package's URI.
        Intent settings = RamActivityTest.gotIt(activity, "settings_dialog_fragment");
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());

        // Left before the dialog is first laid out, the screen closes it.
        activity.findViewById(R.id.goToSettingsBattery).performClick();
        // Adds the dialog now but leaves the looper undrained, so the pause lands before the
        // dialog is laid out.
        activity.getSupportFragmentManager().executePendingTransactions();
        controller.pause();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("settings_dialog_fragment"));
    }
}
