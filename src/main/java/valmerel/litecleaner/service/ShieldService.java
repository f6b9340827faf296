/*
 * On each start request, reads the "notify" string from the private "service" preferences. When it
 * is "true", it checks battery and RAM. A battery level under 50% posts a notification that opens
 * BatteryActivity, and RAM use over 75% posts another that opens RAMActivity. Before each notice
 * is posted, "fired" is set to true and the current time is stored under "last" in the same
 * preferences. Binding is not supported.
 */
package valmerel.litecleaner.service;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.BatteryManager;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import valmerel.litecleaner.BatteryActivity;
import valmerel.litecleaner.R;
import valmerel.litecleaner.RAMActivity;

public class ShieldService extends Service {
    private static final String TAG = ShieldService.class.getSimpleName();

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Error");
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

        SharedPreferences preferences = getApplicationContext().getSharedPreferences("service", MODE_PRIVATE);
        String notify = preferences.getString("notify", null);

        if (notify.equals("true")) {
            // The level is rounded to a whole percent first, so 49.6 becomes 50 and does not
            // trigger the under-50 notice.
            int batteryLevel = Math.round(getBatteryLevel());

            if (batteryLevel < 50) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("fired", true);
                editor.putLong("last", System.currentTimeMillis());
                // commit writes synchronously and returns only after the values are stored.
                editor.commit();

                // TAG, the class's simple name, serves as the notification channel id.
                NotificationCompat.Builder builder = new NotificationCompat.Builder(this, TAG)
                        .setSmallIcon(R.drawable.notification_icon)
                        .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_actionbar))
                        .setContentTitle(getString(R.string.notification_title))
                        .setTicker(getString(R.string.notification_battery_ticker))
                        .setContentText(getString(R.string.notification_battery_content_text));

                Intent notificationIntent = new Intent(this, BatteryActivity.class);

                // Request code 0 with FLAG_UPDATE_CURRENT reuses an existing PendingIntent for an
                // equal intent. The battery and RAM intents target different activities, so they
                // stay separate.
                PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                builder.setContentIntent(contentIntent);
                // Auto-cancel dismisses the notice when the user taps it.
                builder.setAutoCancel(true);

                NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // Reusing id 100 means a new low-battery notice replaces the previous one instead
                // of stacking.
                manager.notify(100, builder.build());
            }

            double ramUsage = getRamUsage();

            if (ramUsage > 75) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("fired", true);
                editor.putLong("last", System.currentTimeMillis());
                editor.commit();

                NotificationCompat.Builder builder = new NotificationCompat.Builder(this, TAG)
                        .setSmallIcon(R.drawable.notification_icon)
                        .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_actionbar))
                        .setContentTitle(getString(R.string.notification_title))
                        .setTicker(getString(R.string.notification_ram_ticker))
                        .setContentText(getString(R.string.notification_ram_content_text));

                Intent notificationIntent = new Intent(this, RAMActivity.class);

                PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                builder.setContentIntent(contentIntent);
                builder.setAutoCancel(true);

                NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // The RAM notice has an id of its own, so it does not replace the battery one.
                manager.notify(101, builder.build());
            }
        }
    }

    public float getBatteryLevel() {
        // Passing a null receiver returns the last sticky ACTION_BATTERY_CHANGED broadcast without
        // registering anything.
        Intent batteryIntent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        // Fall back to 50% when level or scale is unavailable
        if (level == -1 || scale == -1) return 50.0f;

        // Level over scale as a percentage: level 45 of scale 100 gives 45.0, and level 180 of 200
        // gives 90.0.
        return ((float) level / (float) scale) * 100.0f;
    }

    public double getRamUsage() {
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(memInfo);

        double percentAvail = 0;

        // On Jelly Bean and later the divisor is total memory. Until the next line, percentAvail
        // holds a byte count rather than a percentage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) percentAvail = memInfo.totalMem;

        percentAvail = memInfo.availMem / percentAvail * 100;

        // The result is the used share. For example, 1 GB available of 4 GB is 25% available and
        // 75 used, which does not pass the over-75 test.
        return (100 - percentAvail);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
