/*
 * Reads the six saved settings of one power profile through PreferenceUtils and renders them as
 * text lines on the page. The "type" argument picks both the key suffix and the default from each
 * table below, so every table keeps the order normal, sleep, extreme. A stored value wins over the
 * default, so the page shows what a user changed rather than the built-in profile.
 */
package valmerel.litecleaner.fragments;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import valmerel.litecleaner.R;
import valmerel.litecleaner.utils.PreferenceUtils;

/**
 * One page of the battery screen: shows the saved values of the profile given by the "type"
 * argument (0 normal, 1 sleep, 2 extreme), with the keys and defaults BatteryActivity.applyPowerMode
 * applies.
 */
public class BatteryPagerFragment extends Fragment {

    /**
     * Appended to each base key, e.g. "screen_brightness" with type 1 reads
     * "screen_brightness_sleep".
     */
    private static final String[] SUFFIXES = {"_normal", "_sleep", "_extreme"};
    /**
     * Brightness on the 0 to 255 scale; 140 is shown as round(140 * 100 / 255) = round(54.9) =
     * 55%.
     */
    private static final int[] BRIGHTNESS = {255, 140, 0};
    /**
     * Timeouts in milliseconds: 300000 shows as "5 min". Values under 60000 show in seconds, e.g.
     * 30000 gives "30 s". Integer division truncates, so 90000 shows as "1 min".
     */
    private static final int[] TIMEOUT = {300000, 60000, 60000};
    private static final int[] VOLUME = {15, 8, 1};
    /**
     * Stored under the "vibrate" key and compared against the AudioManager ringer modes when the
     * text is built.
     */
    private static final int[] RINGER = {AudioManager.RINGER_MODE_VIBRATE, AudioManager.RINGER_MODE_SILENT, AudioManager.RINGER_MODE_SILENT};
    /**
     * 1 means on; any other stored value shows as off.
     */
    private static final int[] BLUETOOTH = {1, 0, 0};
    private static final int[] WIRELESS = {1, 1, 0};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_battery_pager, container, false);
        // A fragment created without arguments throws a NullPointerException here, and a type
        // outside 0 to 2 throws ArrayIndexOutOfBoundsException at the table lookups below.
        int type = getArguments().getInt("type");
        Context context = getActivity();
        String suffix = SUFFIXES[type];

        int brightness = PreferenceUtils.getInt(context, "screen_brightness" + suffix, BRIGHTNESS[type]);
        int timeout = PreferenceUtils.getInt(context, "screen_timeout" + suffix, TIMEOUT[type]);
        int volume = PreferenceUtils.getInt(context, "volume" + suffix, VOLUME[type]);
        int ringer = PreferenceUtils.getInt(context, "vibrate" + suffix, RINGER[type]);
        int bluetooth = PreferenceUtils.getInt(context, "bluetooth" + suffix, BLUETOOTH[type]);
        // The sleep profile always turns Wi-Fi on and has no stored Wi-Fi value.
        int wireless = type == 1 ? 1 : PreferenceUtils.getInt(context, "wireless" + suffix, WIRELESS[type]);

        ((TextView) view.findViewById(R.id.brightness_value)).setText("Brightness: " + Math.round(brightness * 100f / 255f) + "%");
        ((TextView) view.findViewById(R.id.timeout_value)).setText("Screen timeout: "
                + (timeout >= 60000 ? timeout / 60000 + " min" : timeout / 1000 + " s"));
        ((TextView) view.findViewById(R.id.volume_value)).setText("Ring volume: " + volume);
        ((TextView) view.findViewById(R.id.ringer_value)).setText("Ringer: "
                + (ringer == AudioManager.RINGER_MODE_NORMAL ? "Sound" : ringer == AudioManager.RINGER_MODE_VIBRATE ? "Vibrate" : "Silent"));
        ((TextView) view.findViewById(R.id.bluetooth_value)).setText("Bluetooth: " + (bluetooth == 1 ? "On" : "Off"));
        ((TextView) view.findViewById(R.id.wifi_value)).setText("Wi-Fi: " + (wireless == 1 ? "On" : "Off"));
        return view;
    }
}
