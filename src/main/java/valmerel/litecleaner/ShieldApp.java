/*
 * Application class that keeps a static application context, starts Crashlytics, Sugar ORM and the
 * Mobile Ads SDK, and installs MultiDex before anything else loads. Subscription state lives in
 * the "state_shared_preferences" file. isAppPro reads that state, and setActiveOption writes it
 * unless a permanent option is already stored. Both static methods need onCreate to have run
 * first, because they read the static context.
 */
package valmerel.litecleaner;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.orm.SugarContext;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.MobileAds;

import io.fabric.sdk.android.Fabric;
import valmerel.litecleaner.billing.SubscriptionOptions;

public class ShieldApp extends MultiDexApplication {

    /**
     * Null until onCreate runs, so getAppContext, isAppPro and setActiveOption depend on the
     * application having been created.
     */
    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();

        appContext = getApplicationContext();

        Fabric.with(this, new Crashlytics());
        SugarContext.init(getApplicationContext());

        MobileAds.initialize(this, getString(R.string.admob_id));
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed in attachBaseContext so secondary dex files are available before onCreate
        // runs.
        android.support.multidex.MultiDex.install(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        SugarContext.terminate();
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static boolean isAppPro() {

        boolean isPro = false;

        Log.e("MenuProvider", "isAppPro: ");

        SharedPreferences prefs = ShieldApp.getAppContext().getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);
        // With no stored value the default OPTION_NONE applies, so a fresh install is not pro.
        int activeOption = prefs.getInt("current_active_option", SubscriptionOptions.OPTION_NONE);

        // Both OPTION_NONE and OPTION_FREE count as not pro; any other stored id counts as pro.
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
            // The months-left count is stored together with the option id, in one commit.
            editor.putInt("current_active_months_left", option.getMonthsLeft());
            editor.commit();

        }

    }

}
