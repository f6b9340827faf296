package valmerel.litecleaner.common;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.google.android.gms.ads.AdView;

import billingstandin.BillingClient;
import valmerel.litecleaner.JunkActivity;
import valmerel.litecleaner.MainActivity;
import valmerel.litecleaner.R;
import valmerel.litecleaner.ShieldApp;
import valmerel.litecleaner.TransitionActivity;
import valmerel.litecleaner.adapters.IconArrayAdapter;
import valmerel.litecleaner.billing.SubscriptionOptions;
import valmerel.litecleaner.dialogs.BuyNowDialog;

/**
 * Frame of the feature screens: each inflates its layout into contentFrame, under the ad banner,
 * beside the side menu. Menu positions are the screen indexes: 0 Home, 1 Storage, 2 RAM,
 * 3 Battery, 4 Apps, 5 Settings, then 6 Upgrade, 7 About, 8 Feedback, 9 Junk files, or 6 About,
 * 7 Feedback, 8 Junk files when the app is pro (no Upgrade item).
 */
public class BaseActivity extends AppCompatActivity implements BuyNowDialog.BuyNowListener {

    /**
     * Subscription state read by BuyNowDialog: the current subscription id, whether it is still
     * active, and whether one was ever bought.
     */
    public static String N = "";
    public static boolean O, P;

    protected FrameLayout contentFrame;
    protected AdView adView;
    /** Menu index of this screen. */
    protected int currentScreen;
    /** Menu index highlighted in the side menu. */
    protected int selectedScreen;
    /** Set by the screens; the base class does not read these three. */
    protected int menuState;
    protected int noticeVisibility;
    protected int hintVisibility;

    private DrawerLayout drawerLayout;
    private ListView menuList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        contentFrame = (FrameLayout) findViewById(R.id.content_frame);
        adView = (AdView) findViewById(R.id.adView);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        menuList = (ListView) findViewById(R.id.menu_list);
        // Single choice mode lets setItemChecked highlight exactly one item.
        menuList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                drawerLayout.closeDrawers();
                openScreen(position);
            }
        });
    }

    /**
     * Screens set selectedScreen in their onResume after super.onResume(), so the menu is built
     * and highlighted here, once they are done. Building it on every resume also drops the Upgrade
     * item after a purchase made on another screen.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        buildMenu();
    }

    private void buildMenu() {
        boolean pro = ShieldApp.isAppPro();
        String[] labels = getResources().getStringArray(pro ? R.array.menu_items_pro : R.array.menu_items);
        TypedArray iconIds = getResources().obtainTypedArray(pro ? R.array.menu_icons_pro : R.array.menu_icons);
        Drawable[] icons = new Drawable[labels.length];
        for (int i = 0; i < labels.length; i++) {
            icons[i] = iconIds.getDrawable(i);
        }
        iconIds.recycle();
        menuList.setAdapter(new IconArrayAdapter(this, labels, icons));
        // selectedScreen must be an index in the list just built, so it follows the pro numbering
        // once the Upgrade item is gone.
        menuList.setItemChecked(selectedScreen, true);
    }

    private void openScreen(int position) {
        boolean pro = ShieldApp.isAppPro();
        // Tapping this screen's own item only closes the drawer.
        if (position == currentScreen) {
            return;
        }
        if (position == 0) {
            Intent intent = new Intent(this, MainActivity.class);
            // CLEAR_TOP with SINGLE_TOP goes back to the MainActivity already in the task instead
            // of stacking a new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        } else if (position == (pro ? 8 : 9)) {
            startActivity(new Intent(this, JunkActivity.class));
        } else if (position == 6 && !pro) {
            new BuyNowDialog(this, this).show();
            // The dialog opens over this screen, so the highlight moves back from Upgrade to this
            // screen's item.
            menuList.setItemChecked(selectedScreen, true);
        } else {
            // Example: Feedback at position 8 with Upgrade shown gives act 7, and Feedback at
            // position 7 when pro also gives 7.
            Intent intent = new Intent(this, TransitionActivity.class);
            // act codes are 1 to 5 as the positions, then 6 About and 7 Feedback, which sit one
            // position higher than their act code while the Upgrade item is shown.
            intent.putExtra("act", position <= 5 || pro ? position : position - 1);
            startActivity(intent);
        }
    }

    @Override
    public void onYearSelected() {
        purchase("yearly_subscription", 12);
    }

    @Override
    public void onMonthSelected() {
        purchase("monthly_subscription", 1);
    }

    private void purchase(String productId, final int months) {
        BillingClient.purchase(this, productId, new BillingClient.PurchaseListener() {
            @Override
            public void onPurchaseResult(String productId, boolean paid) {
                // An unpaid result changes nothing.
                if (paid) {
                    ShieldApp.setActiveOption(new SubscriptionOptions(SubscriptionOptions.OPTION_SUBSCRIPTION, months));
                    N = productId;
                    O = true;
                    P = true;
                    if (adView != null) {
                        adView.setVisibility(View.GONE);
                    }
                    // About, Feedback and Junk files move up one position as the Upgrade item goes.
                    if (currentScreen > 6) {
                        // Example: About goes from 7 to 6. Screens at 6 or below keep their index.
                        currentScreen--;
                        selectedScreen--;
                    }
                    // Rebuilt at once, without Upgrade and with the shifted highlight, instead of
                    // waiting for the next resume.
                    buildMenu();
                }
            }
        });
    }

    /**
     * The View parameter fits an android:onClick handler.
     */
    public void back(View v) {
        finish();
    }
}
