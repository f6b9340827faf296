package valmerel.litecleaner;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import valmerel.litecleaner.service.ShieldService;

/**
 * Starts ShieldService while the "fired" flag is clear; clears the flag once more than half a day
 * has passed since "last", so the flag can be set again.
 */
public class AlarmReceiver extends BroadcastReceiver {
	private static final String TAG = AlarmReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences settings = context.getApplicationContext()
				.getSharedPreferences("service", Context.MODE_PRIVATE);
		// A missing "last" counts as now, so the elapsed time starts at zero and nothing is reset.
		long last = settings.getLong("last", -1);
		if (last == -1) {
			last = System.currentTimeMillis();
		}

		boolean fired = settings.getBoolean("fired", false);
		long current = System.currentTimeMillis();

		if (!fired) {
			Log.e(TAG, "onReceive: "+"fired false, starting service");
			context.startService(new Intent(context, ShieldService.class));
		} else {
			Log.e(TAG, "onReceive: "+ " fired true, elapsed" + (current - last));

			// INTERVAL_HALF_DAY is 43,200,000 ms; with "last" at 0 and now at 43,200,001 the flag
			// is cleared and "last" is moved to now.
			if ((current - last) > AlarmManager.INTERVAL_HALF_DAY) {
				SharedPreferences.Editor editor = settings.edit();
				editor.putLong("last", System.currentTimeMillis());
				editor.putBoolean("fired", false);
				// commit writes synchronously, so the new values are stored before onReceive
				// returns.
				editor.commit();
			}
		}
	}
}
