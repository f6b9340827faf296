/*
 * Shows the battery screen and switches the device between three power profiles: normal, sleep and
 * extreme. onResume animates the charge bar, the percent text and an hours estimate from the
 * sticky battery broadcast. It shows the profile tabs only when the app may write system settings.
 * Picking a tab, or restoring the saved one in onResume and onWindowFocusChanged, goes through
 * applyPowerMode, which writes brightness, screen timeout, ring volume, ringer mode, Bluetooth and
 * Wi-Fi from per-profile preferences. The "saved_tab" preference is shared by every path. The live
 * values are copied into the normal profile before they are overwritten, so returning to the
 * normal tab restores them.
 */
package valmerel.litecleaner;

import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdView;

import java.util.concurrent.CountDownLatch;

import io.fabric.sdk.android.Fabric;
import valmerel.litecleaner.common.BaseActivity;
import valmerel.litecleaner.dialogs.AccessibilityDialogFragment2;
import valmerel.litecleaner.fragments.BatteryPagerFragment;
import valmerel.litecleaner.utils.GeneralUtils;
import valmerel.litecleaner.utils.PreferenceUtils;

public class BatteryActivity extends BaseActivity {

    private static final String TAG = BatteryActivity.class.getSimpleName();

     /**
      * Inclusive upper bound for the count-up thread that onResume starts; each value from 0 to it
      * is written to percentText.
      */
     int percentTarget = 0;
     /**
      * Pixel height of the bar at a full charge. onResume sets it to 27% of the display height
      * before animateProgressBar reads it.
      */
     int progressHeight;

     /**
      * Captured once in onCreate. The height animator fetches the view's params again on every
      * frame rather than using this reference.
      */
     public RelativeLayout.LayoutParams progressLayoutParams;

     public RelativeLayout progressLayout;

     public RelativeLayout batteryLayout;

     TextView hoursText;

     TextView batteryInfoText;

     int animatedOnce = 0;

    View contentView;

     View blankView;

    private TextView percentText;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    private boolean resumed;

    /**
     * Gives Crashlytics fixed identifier, email and name strings. onCreate calls it after
     * Fabric.with has started Crashlytics.
     */
    private void configureCrashlytics() {
        Crashlytics.setUserIdentifier("OtherActivity");
        Crashlytics.setUserEmail("user@app.example");
        Crashlytics.setUserName("Sample App");
    }

    /**
     * Created with a count of 2 in onCreate. applyPowerMode spends one count per call while
     * settings may be written and changes nothing until the count reaches zero. The first two
     * permitted calls come from the onResume and focus-gain restores, so those two are only
     * counted.
     */
    private CountDownLatch settingsLatch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG, "onCreate");
        Fabric.with(this, new Crashlytics());
        configureCrashlytics();
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        // Resets the stored tab so each new instance starts on the normal profile. Because the
        // stored tab is then 0, the first tap on another tab also saves the live values as the
        // normal profile.
        saveSelectedTab(0);
        this.currentScreen = 3;
        // Only onCreate recreates the latch. Later resumes and focus changes of the same instance
        // therefore apply settings straight away.
        settingsLatch = new CountDownLatch(2);

        // Inflates into contentFrame from BaseActivity, so the views below are looked up in the
        // returned view.
        contentView = getLayoutInflater().inflate(R.layout.activity_battery, contentFrame);

        percentText = (TextView) contentView.findViewById(R.id.textViewBatteryPercent);
        hoursText = (TextView) contentView.findViewById(R.id.textViewBatteryHours);
        batteryInfoText = (TextView) contentView.findViewById(R.id.textView3);
        batteryInfoText.bringToFront();
        blankView = contentView.findViewById(R.id.blank);
        progressLayout = (RelativeLayout) contentView.findViewById(R.id.progressBar);
        batteryLayout = (RelativeLayout) contentView.findViewById(R.id.relatBattery);
        batteryLayout.bringToFront();
        progressLayoutParams = (RelativeLayout.LayoutParams) progressLayout.getLayoutParams();

        tabLayout = (TabLayout) contentView.findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.normal_tab_label));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.sleep_tab_label));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.extreme_tab_label));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        viewPager = (ViewPager) contentView.findViewById(R.id.pager);
        // One page per tab. The page listener keeps the tab strip in step with swipes.
        final BatteryPagerAdapter adapter = new BatteryPagerAdapter
                (getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // Without write permission a tap does nothing here, so the page stays where it was.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if(canWriteSettings()) {
                    // Leaving normal, the live values are still the user's own: keep them as the
                    // normal profile before another one is applied.
                    if (tab.getPosition() != 0 && PreferenceUtils.getInt(BatteryActivity.this, "saved_tab", 0) == 0)
                        saveCurrentValues();
                    // The tab position is both the page index and the profile number passed to
                    // applyPowerMode.
                    viewPager.setCurrentItem(tab.getPosition());
                    applyPowerMode(viewPager.getCurrentItem());
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {}

            @Override
            public void onTabReselected(TabLayout.Tab tab) {}
        });

        settingsLinkText = (TextView) findViewById(R.id.goToSettingsBattery);
        Spannable spanText = new SpannableString(getString(R.string.battery_activity_accessibility_message));
        // Bolds characters 21 to 44 of the string. setSpan throws if the string is shorter than 44
        // characters.
        spanText.setSpan(new StyleSpan(Typeface.BOLD), 21, 44, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        settingsLinkText.setText(spanText);
        settingsLinkText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showSettingsDialog();
            }
        });
        // When ads are off the view is hidden. The lifecycle methods still forward pause, resume
        // and destroy to it.
        adView = (AdView) findViewById(R.id.adView);
        if (AppConfig.AdGate.isAdsEnabled())
            adView.loadAd(GeneralUtils.createAdRequest());
        else
            adView.setVisibility(View.GONE);
    }

     TextView settingsLinkText;

    @Override
    protected void onPause() {
        // The ad is paused before the superclass, and resumed and destroyed around it in the other
        // callbacks.
        if (adView != null)
            adView.pause();
        super.onPause();
        // Only while the normal tab is chosen are the live values the user's own, so only then do
        // they refresh the normal profile.
        if (tabLayout.getSelectedTabPosition() == 0)
            saveCurrentValues();
        // The tab is stored after the values are saved, so the next restore reapplies the profile
        // that was on screen.
        saveSelectedTab(tabLayout.getSelectedTabPosition());
        Log.e("onPause", "current tab : " + tabLayout.getSelectedTabPosition());
    }

    /**
     * Sets up the permission-dependent views and starts three concurrent animations. A new set of
     * worker threads starts on each resume.
     */
    @Override
    protected void onResume() {
        if (adView != null)
            adView.resume();
        super.onResume();
        resumed = true;
        // Without permission the pager is hidden and only the link leads to the settings grant.
        // With it, restoreSelectedTab reapplies the stored profile, which is subject to the latch.
        if (!canWriteSettings()) {
            viewPager.setVisibility(View.GONE);
            tabLayout.setEnabled(false);
            settingsLinkText.setVisibility(View.VISIBLE);
        } else {
            viewPager.setVisibility(View.VISIBLE);
            settingsLinkText.setVisibility(View.GONE);
            tabLayout.setEnabled(true);
            restoreSelectedTab();
        }
        this.currentScreen = 3;
        this.selectedScreen = 3;
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Example: a 1920-pixel-tall display gives round(518.4) = 518 pixels.
        progressHeight = (int) Math.round(size.y * 0.27);
        // Runs after progressHeight is set. Otherwise the first animation would target a height of
        // 0.
        animateProgressBar();
        animateBatteryPercent();
        animateHours();

        // Writes the same percentText as animateBatteryPercent, pausing 20 ms per step. Each text
        // update is posted to the UI thread.
        Thread time = new Thread() {
            public void run() {
                for (int i = 0; i <= percentTarget; i++) {
                    try {
                        final int p = i;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                percentText.setText(p + "%");
                            }
                        });
                        sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        time.start();
        animatedOnce = 1;
    }

    @Override
    protected void onDestroy() {
        if (adView != null)
            adView.destroy();
        super.onDestroy();
    }

    /**
     * Uses registerReceiver with a null receiver to read the sticky battery broadcast without
     * registering anything. Example: level 90 on scale 200 gives 45.0.
     */
    public float getBatteryLevel() {
        Intent batteryIntent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        // If either extra is missing, 50 percent is reported rather than dividing by -1.
        if (level == -1 || scale == -1) {
            return 50.0f;
        }

        return ((float) level / (float) scale) * 100.0f;

    }

    @Override
    public void back(View v){
        // CLEAR_TOP removes any activities above an existing MainActivity in the task. This screen
        // then finishes itself.
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Performs the same navigation as the back button in the layout instead of the default back
     * behaviour.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }


    /**
     * Counts the percent text up to the rounded charge, one step every 15 ms, on a worker thread.
     */
    private void animateBatteryPercent() {

            Thread time = new Thread() {
                public void run() {
                    // The loop condition re-reads the battery broadcast on every pass, so a level
                    // change during the count moves the end point.
                    for (int i = 0; i <= Math.round(getBatteryLevel()); i++) {
                        try {
                            final int p = i;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    percentText.setText(p + "%");
                                }
                            });
                            sleep(15);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
            time.start();
    }

    /**
     * Grows the bar from 0 to the charge's share of progressHeight while fading its colour from
     * accent to green. Both parts run together for 2000 ms.
     */
    private void animateProgressBar() {

        int colorFrom = getResources().getColor(R.color.colorAccent);
        int colorTo = getResources().getColor(R.color.colorGreen);
        final ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                progressLayout.setBackgroundColor((Integer)animator.getAnimatedValue());
            }

        });

        // Integer arithmetic truncates. Example: charge 45 and progressHeight 518 give 45 * 518 /
        // 100 = 233 pixels.
        final ValueAnimator heightAnimation = ValueAnimator.ofInt(0, Math.round(getBatteryLevel()) * progressHeight / 100);
        heightAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                int val = (Integer) animator.getAnimatedValue();
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) progressLayout.getLayoutParams();
                layoutParams.height = val;
                progressLayout.setLayoutParams(layoutParams);
            }
        });

        AnimatorSet set = new AnimatorSet();
        set.playTogether(heightAnimation, colorAnimation);
        set.setDuration(2000);
        set.start();
    }

    /**
     * Estimates hours left on a worker thread. The result is 24 or 36 hours scaled by the charge
     * percent, depending on the reported battery capacity.
     */
    private void animateHours(){

        Thread time = new Thread() {

            public void run() {
                final int hours;
                // Battery capacity is read through the hidden PowerProfile class
                Object mPowerProfile = null;
                // Reflection into a hidden platform class. If this fails, the profile stays null
                // and the next step fails too.
                try {
                    mPowerProfile = Class.forName("com.android.internal.os.PowerProfile")
                            .getConstructor(Context.class).newInstance(BatteryActivity.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Stays 0 whenever either reflective step throws, and 0 takes the 24-hour branch.
                double oneBatteryCapacity = 0;
                try {
                    oneBatteryCapacity = (double) Class.forName("com.android.internal.os.PowerProfile").getMethod("getAveragePower",
                            String.class).invoke(mPowerProfile, "battery.capacity");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Integer division. Example: charge 60 with capacity 2500 gives 24 * 60 / 100 =
                // 14; with capacity 3500 it gives 36 * 60 / 100 = 21.
                if (oneBatteryCapacity < 3000){
                    hours = 24 * Math.round(getBatteryLevel()) / 100;
                }else {
                    hours = 36 * Math.round(getBatteryLevel()) / 100;
                }
                try {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hoursText.setText(hours + getString(R.string.hours_label));
                        }
                    });
                    sleep(15);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
        time.start();

    }

    /**
     * Reads "saved_tab", defaulting to 0, moves the pager there and applies that profile. The tab
     * strip follows through the page listener.
     */
    private void restoreSelectedTab() {
        int position = PreferenceUtils.getInt(this, "saved_tab", 0);
        viewPager.setCurrentItem(position);
        applyPowerMode(position);
    }

    private void showSettingsDialog() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Shows the dialog under a fixed tag, so removeFragmentByTag with
        // "settings_dialog_fragment" can find it later.
        DialogFragment newFragment = AccessibilityDialogFragment2.newInstance(3);
        newFragment.show(fragmentManager, "settings_dialog_fragment");
    }

    /**
     * Opens the system screen where the user grants this package write-settings access. It uses
     * request code 0, like applyPowerMode's fallback.
     */
    public void openWriteSettings() {
        startActivityForResult
                (new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                        Uri.parse("package:" + getPackageName())), 0);
    }

    /**
     * Does nothing if no fragment has the tag. The removal commits asynchronously.
     */
    public void removeFragmentByTag(String tag) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        }
    }

    /**
     * Applies profile 0, 1 or 2 from stored preferences. It returns true whenever permission is
     * held, even if the call only spent a latch count. Without permission it opens the grant
     * screen and returns false. Other type values change nothing.
     */
    public Boolean applyPowerMode(int type) {
        if (canWriteSettings()) {
            if (settingsLatch.getCount() != 0) {
                // Settings are applied only after the latch has been counted down twice
                settingsLatch.countDown();
            } else {
                // The system brightness setting alone may not affect this window, so the window
                // attribute is set too.
                WindowManager.LayoutParams params = getWindow().getAttributes();
                AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                WifiManager wifiManager=(WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);

                switch (type) {
                    case 0:
                        // Brightness is stored on the 0 to 255 scale. The window wants a fraction,
                        // for example 140 / 255, which is about 0.55.
                        int brightness = PreferenceUtils.getInt(this, "screen_brightness_normal", 255);
                        Settings.System.putInt(getContentResolver(),
                                Settings.System.SCREEN_BRIGHTNESS, brightness);
                        params.screenBrightness = brightness / 255f;
                        getWindow().setAttributes(params);
                        // Timeouts are in milliseconds: 300000 is five minutes and 60000 is one
                        // minute.
                        int timeout = PreferenceUtils.getInt(this, "screen_timeout_normal", 300000);
                        Settings.System.putInt(contentView.getContext().getContentResolver(),
                                Settings.System.SCREEN_OFF_TIMEOUT, timeout);
                        audioManager.setStreamVolume(AudioManager.STREAM_RING, PreferenceUtils.getInt(this, "volume_normal", 15), 0);
                        // The ringer-mode preference holds an AudioManager RINGER_MODE constant as
                        // an int.
                        audioManager.setRingerMode(PreferenceUtils.getInt(this, "vibrate_normal", AudioManager.RINGER_MODE_VIBRATE));

                        if (PreferenceUtils.getInt(this, "bluetooth_normal", 1) == 1) {
                            if (mBluetoothAdapter != null)
                            mBluetoothAdapter.enable();
                        } else {
                            if (mBluetoothAdapter != null)
                            mBluetoothAdapter.disable();
                        }

                        if (PreferenceUtils.getInt(this, "wireless_normal", 1) == 1) {
                            if (wifiManager != null)
                            wifiManager.setWifiEnabled(true);
                        } else {
                            if (wifiManager != null)
                            wifiManager.setWifiEnabled(false);
                        }
                        // Each profile records itself as the selected tab, so onPause and later
                        // restores agree with what was applied.
                        saveSelectedTab(0);
                        break;

                    case 1:
                        brightness = PreferenceUtils.getInt(this, "screen_brightness_sleep", 140);
                        Settings.System.putInt(getContentResolver(),
                                Settings.System.SCREEN_BRIGHTNESS, brightness);
                        params.screenBrightness = brightness / 255f;
                        getWindow().setAttributes(params);
                        timeout = PreferenceUtils.getInt(this, "screen_timeout_sleep", 60000);
                        Settings.System.putInt(contentView.getContext().getContentResolver(),
                                Settings.System.SCREEN_OFF_TIMEOUT, timeout);
                        audioManager.setStreamVolume(AudioManager.STREAM_RING, PreferenceUtils.getInt(this, "volume_sleep", 8), 0);
                        audioManager.setRingerMode(PreferenceUtils.getInt(this, "vibrate_sleep", AudioManager.RINGER_MODE_SILENT));


                        if (PreferenceUtils.getInt(this, "bluetooth_sleep", 0) == 1) {
                            if (mBluetoothAdapter != null)
                                mBluetoothAdapter.enable();
                        } else {
                            if (mBluetoothAdapter != null)
                                mBluetoothAdapter.disable();
                        }

                        // The sleep profile turns Wi-Fi on regardless of any preference.
                        wifiManager.setWifiEnabled(true);

                        // The sleep profile also sets the system rotation setting to 1, which
                        // turns on auto-rotate.
                        Settings.System.putInt(getContentResolver(),Settings.System.ACCELEROMETER_ROTATION, 1);

                        saveSelectedTab(1);
                        break;

                    case 2:
                        // The extreme profile defaults to brightness 0, the bottom of the scale.
                        brightness = PreferenceUtils.getInt(this, "screen_brightness_extreme", 0);
                        Settings.System.putInt(getContentResolver(),
                                Settings.System.SCREEN_BRIGHTNESS, brightness);
                        params.screenBrightness = brightness / 255f;
                        getWindow().setAttributes(params);
                        timeout = PreferenceUtils.getInt(this, "screen_timeout_extreme", 60000);
                        Settings.System.putInt(contentView.getContext().getContentResolver(),
                                Settings.System.SCREEN_OFF_TIMEOUT, timeout);
                        audioManager.setStreamVolume(AudioManager.STREAM_RING, PreferenceUtils.getInt(this, "volume_extreme", 1), 0);
                        audioManager.setRingerMode(PreferenceUtils.getInt(this, "vibrate_extreme", AudioManager.RINGER_MODE_SILENT));

                        if (PreferenceUtils.getInt(this, "bluetooth_extreme", 0) == 1) {
                            if (mBluetoothAdapter != null)
                                mBluetoothAdapter.enable();
                        } else {
                            if (mBluetoothAdapter != null)
                                mBluetoothAdapter.disable();
                        }

                        if (PreferenceUtils.getInt(this, "wireless_extreme", 0) == 1) {
                            wifiManager.setWifiEnabled(true);
                        } else {
                            wifiManager.setWifiEnabled(false);
                        }
                        saveSelectedTab(2);
                        break;
                }

            }
            return true;
        } else {
            // Opens the grant screen instead of applying anything. onResume hides the tabs in this
            // case.
            startActivityForResult
                    (new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                            Uri.parse("package:" + getPackageName())), 0);
            return false;
        }
    }

    /**
     * This preference is read by restoreSelectedTab and by the tab listener's check for leaving
     * the normal tab.
     */
    private void saveSelectedTab(int position) {
        PreferenceUtils.putInt(this, "saved_tab", position);

    }

    /**
     * Stores the live device settings as the normal profile, so returning to the normal tab
     * restores what the user had before. Called from onPause while the normal tab is chosen, and
     * when a tap leaves the normal tab for another profile.
     */
    private void saveCurrentValues() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        WifiManager wifiManager=(WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        int brightness = Settings.System.getInt(getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS, 255);
        PreferenceUtils.putInt(this, "screen_brightness_normal", brightness);
        int timeout = Settings.System.getInt(contentView.getContext().getContentResolver(),
                Settings.System.SCREEN_OFF_TIMEOUT, 300000);
        PreferenceUtils.putInt(this, "screen_timeout_normal", timeout);
        PreferenceUtils.putInt(this, "volume_normal", audioManager.getStreamVolume(AudioManager.STREAM_RING));
        PreferenceUtils.putInt(this, "vibrate_normal", audioManager.getRingerMode());
        // Stores 1 only for STATE_ON. Turning-on, turning-off or a missing adapter all store 0.
        PreferenceUtils.putInt(this, "bluetooth_normal", mBluetoothAdapter != null && mBluetoothAdapter.getState() == BluetoothAdapter.STATE_ON ? 1 : 0);
        // Wi-Fi counts as on unless it is disabled or disabling, so enabling and unknown states
        // store 1.
        PreferenceUtils.putInt(this, "wireless_normal", wifiManager.getWifiState() != WifiManager.WIFI_STATE_DISABLED && wifiManager.getWifiState() != WifiManager.WIFI_STATE_DISABLING ? 1 : 0);

        // These logs re-read the live values after they were stored, for comparison.
        Log.e(TAG, "saveCurrentValues - brightness: " + Settings.System.getInt(contentView.getContext().getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS, 255));
        Log.e(TAG, "saveCurrentValues - timeout: " + Settings.System.getInt(contentView.getContext().getContentResolver(),
                Settings.System.SCREEN_OFF_TIMEOUT, 300000));
        Log.e(TAG, "saveCurrentValues - volume: " + audioManager.getStreamVolume(AudioManager.STREAM_RING));
        Log.e(TAG, "saveCurrentValues - vibrate: " + audioManager.getRingerMode());
        if (mBluetoothAdapter != null)
            Log.e(TAG, "saveCurrentValues - bluetooth: " + mBluetoothAdapter.getState());
        Log.e(TAG, "saveCurrentValues - wifi: " + wifiManager.getWifiState());
        Log.e(TAG, "saveCurrentValues - wifi bool: " + (wifiManager.getWifiState() == WifiManager.WIFI_STATE_DISABLED || wifiManager.getWifiState() == WifiManager.WIFI_STATE_DISABLING));
    }

    /**
     * Serves one BatteryPagerFragment per tab. Each fragment receives its profile number under
     * "type".
     */
    class BatteryPagerAdapter extends FragmentPagerAdapter {
        int tabCount;

        public BatteryPagerAdapter(FragmentManager fm, int tabCount) {
            super(fm);
            this.tabCount = tabCount;
        }

        /**
         * Positions 0, 1 and 2 each get a fragment whose "type" equals the position. Any other
         * position returns null.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment frag = null;
            Bundle bundle = new Bundle();

            if (position == 0) {
                bundle.putInt("type", 0);
                frag = new BatteryPagerFragment();
                frag.setArguments(bundle);
            }
            if (position == 1) {
                bundle.putInt("type", 1);
                frag = new BatteryPagerFragment();
                frag.setArguments(bundle);
            }
            if (position == 2) {
                bundle.putInt("type", 2);
                frag = new BatteryPagerFragment();
                frag.setArguments(bundle);
            }
            return frag;
        }

        /**
         * Equals the tab count given at construction, which is 3 from onCreate.
         */
        @Override
        public int getCount() {
            return tabCount;
        }
    }

    /**
     * Before Android M, the manifest grant is enough, so the check always passes there. From M on,
     * the user must allow it in settings.
     */
    private Boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(!Settings.System.canWrite(getApplicationContext())) {
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on both gaining and losing focus, so the stored tab follows the strip even without
        // a resume.
        saveSelectedTab(tabLayout.getSelectedTabPosition());
        // Without write-settings permission, restoring the tab would open that screen on every
        // focus; as in onResume, only the link leads there then.
        if (hasFocus && canWriteSettings()) {
            // On regaining focus, the pager is rebuilt with a new adapter and the stored profile
            // is reapplied. The second restore of a new instance only spends the last latch count.
            viewPager.removeAllViews();
            final BatteryPagerAdapter adapter = new BatteryPagerAdapter
                    (getSupportFragmentManager(), tabLayout.getTabCount());
            viewPager.setAdapter(adapter);
            restoreSelectedTab();
        }
        Log.e("onWindowFocusChanged", "current tab : " + tabLayout.getSelectedTabPosition());
    }
}
