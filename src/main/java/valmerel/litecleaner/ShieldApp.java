package valmerel.litecleaner;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.d.b;
import android.util.Log;

import com.b.b_2;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.h;

import io.fabric.sdk.android.c;
import valmerel.litecleaner.billing.SubscriptionOptions;

public class ShieldApp extends b {

    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();

        appContext = getApplicationContext();

        c.a(this, new Crashlytics());
        b_2.a(getApplicationContext());

        h.a(this, getString(R.string.admob_id));
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        android.support.d.a_2.a(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        b_2.b();
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Needs onCreate to have run first, since it reads preferences through the static appContext.
     */
    public static boolean isAppPro() {

        boolean isPro = false;

        Log.e("MenuProvider", "isAppPro: ");

        // Anything but OPTION_NONE or OPTION_FREE counts as pro; a missing key reads as
        // OPTION_NONE, so the default is not pro.
        SharedPreferences prefs = ShieldApp.getAppContext().getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);
        int activeOption = prefs.getInt("current_active_option", SubscriptionOptions.OPTION_NONE);

        if (activeOption == SubscriptionOptions.OPTION_NONE || activeOption == SubscriptionOptions.OPTION_FREE) {
            Log.e("MenuProvider", "isAppPro: false");
            isPro = false;
        } else {
            Log.e("MenuProvider", "isAppPro: true");
            isPro = true;
        }

        return isPro;

    }

    public static void setActiveOption(SubscriptionOptions option) {

        SharedPreferences prefs = ShieldApp.getAppContext().getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);
        int activeOption = prefs.getInt("current_active_option", SubscriptionOptions.OPTION_NONE);

        // a permanent option is never overwritten
        if (activeOption != SubscriptionOptions.OPTION_PERMANENT) {

            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("current_active_option", option.getOptionId());
            editor.putInt("current_active_months_left", option.getMonthsLeft());
            // commit writes synchronously, so a following isAppPro call sees the new option.
            editor.commit();

        }

    }

}
