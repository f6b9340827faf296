package valmerel.litecleaner;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import billingstandin.BillingClient;
import valmerel.litecleaner.common.BaseActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The Upgrade item, BuyNowDialog and the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

    @After
    public void unpaid() {
        BillingClient.setPaidForTest(false);
        BaseActivity.N = "";
        BaseActivity.O = false;
        BaseActivity.P = false;
    }

    static Dialog openUpgrade(Activity activity) {
        NavigationTest.menu(activity).performItemClick(null, 6, 6);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void unpaidAnswerChangesNothing() {
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Dialog dialog = openUpgrade(settings);

        assertEquals("Choose your subscription period", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.year).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.month).getVisibility());
        dialog.findViewById(R.id.year).performClick();

        assertFalse(dialog.isShowing());
        assertFalse(ShieldApp.isAppPro());
        assertEquals("", BaseActivity.N);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.adView).getVisibility());
        assertEquals(10, NavigationTest.menu(settings).getCount());
    }

    @Test
    public void paidAnswerMakesTheAppProWithoutBannerOrUpgrade() {
        BillingClient.setPaidForTest(true);
        Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();

        openUpgrade(about).findViewById(R.id.month).performClick();

        assertTrue(ShieldApp.isAppPro());
        assertFalse(AppConfig.AdGate.isAdsEnabled());
        assertEquals("monthly_subscription", BaseActivity.N);
        assertEquals(View.GONE, about.findViewById(R.id.adView).getVisibility());
        ListView menu = NavigationTest.menu(about);
        assertEquals(9, menu.getCount());
        assertEquals(6, menu.getCheckedItemPosition());
        assertEquals(7, NavigationTest.actOf(about, 7));
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(View.GONE, settings.findViewById(R.id.adView).getVisibility());
    }
}
