package valmerel.litecleaner.utils;

import android.content.Context;
import android.content.res.Resources;
import android.telephony.TelephonyManager;

import com.google.android.gms.ads.AdRequest;

public class GeneralUtils {

    /**
     * Interstitials shown in this process; TransitionActivity counts them and stops asking for
     * more after two.
     */
    public static int interstitialsShown = 0;

    public static AdRequest createAdRequest() {
        // A plain request with no targeting set.
        return new AdRequest.Builder().build();
    }

    /**
     * Converts dp to pixels with the screen density, e.g. 250 dp at density 2 gives 500 px.
     */
    public static int dpToPx(float dp) {
        // System resources need no Context. Rounds to the nearest pixel: 1.5 dp at density 1.5
        // gives 2 px, from 2.25.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * The SIM's country as an ISO code such as "us", or "" without a SIM or telephony.
     */
    public static String getSimCountry(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager != null ? telephonyManager.getSimCountryIso() : "";
    }
}
