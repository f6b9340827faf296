/*
 * Settings screen that opens the privacy-policy and support pages in a browser, the system
 * language settings, and the system accessibility settings. The accessibility page is started for
 * a result. While that page is open, a flag keeps onStop from finishing this screen. A successful
 * result replaces this screen with the RAM screen. The language button shows the device's current
 * display language.
 */
package valmerel.litecleaner;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.util.Locale;

import valmerel.litecleaner.common.BaseActivity;
import valmerel.litecleaner.utils.GeneralUtils;

public class SettingsActivity extends BaseActivity implements View.OnClickListener {

    View contentView;

    TextView policyText;
    TextView faqText;
    Button languagesButton;
    Button accessibilityButton;
    // True while the accessibility settings page is open, so this screen stays to get its result.
    boolean awaitingResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        // currentScreen and selectedScreen belong to BaseActivity; this screen uses the value 5.
        currentScreen = 5;

        // Inflating into contentFrame attaches the settings layout under the base activity's
        // frame.
        this.contentView = getLayoutInflater().inflate(R.layout.activity_settings, this.contentFrame);

        this.policyText = (TextView) findViewById(R.id.policy);
        this.policyText.setOnClickListener(this);
        this.faqText = (TextView) findViewById(R.id.faq);
        this.faqText.setOnClickListener(this);

        this.languagesButton = (Button) this.contentView.findViewById(R.id.buttonLanguages);
        // Shows the current default locale's language name in the device's own language, for
        // example "English" on an English device.
        this.languagesButton.setText(Locale.getDefault().getDisplayLanguage());

        this.accessibilityButton = (Button) this.contentView.findViewById(R.id.buttonAccessi);
        this.accessibilityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                awaitingResult = true;
                // Request code 0 is what onActivityResult checks for before it opens the RAM
                // screen.
                startActivityForResult(intent, 0);

            }
        });

        adView  = (AdView) findViewById(R.id.adView);
        if (AppConfig.AdGate.isAdsEnabled()) {
            adView.loadAd(GeneralUtils.createAdRequest());
        } else {
            adView.setVisibility(View.GONE);
        }


    }

    @Override
    protected void onResume() {

        super.onResume();

        if (adView != null) {
            adView.resume();
        }

        currentScreen = 5;
        selectedScreen = 5;

    }

    @Override
    protected void onStop() {

        // Finishing on stop means leaving this screen, even to a system settings page, removes it
        // from the back stack; only the accessibility page, whose result it waits for, keeps it.
        if (!awaitingResult) {
            finish();
        }

        super.onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cleared on any result, so the next stop finishes this screen again.
        awaitingResult = false;

        // On a successful return from accessibility settings the RAM screen is opened instead.
        if (requestCode == 0  && resultCode == RESULT_OK) {

            startActivity(new Intent(this, RAMActivity.class));
            finish();

        }

    }

    /**
     * Acts only for the languages button and opens the system locale settings without waiting for
     * a result.
     */
    public void changeLanguage(View v) {

        if (v.getId() == R.id.buttonLanguages) {

            Intent intent = new Intent(Settings.ACTION_LOCALE_SETTINGS);
            startActivity(intent);

        }


    }

    @Override
    public void onClick(View view) {

        // Compares view identity against the two text links, so any other view is ignored.
        if (view == policyText) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://app.example/privacy-policy")));
        } else if (view == faqText) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://app.example/support")));
        }

    }

    @Override
    protected void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

}
