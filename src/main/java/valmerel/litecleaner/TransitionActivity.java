/*
 * Shows a short interim screen whose icon depends on the integer extra "act", may show one
 * interstitial ad, then opens the screen for that value and finishes. onCreate sets two flags,
 * adReady and adFinished, and starts a background thread that checks them once a second. The ad
 * listener's callbacks and showInterstitial change those flags as the ad loads, shows, closes or
 * fails. When both flags are true, the thread hides the progress bar and icon on the UI thread,
 * starts the destination activity and calls finish(). onDestroy sets a third flag so that a
 * waiting thread stops without opening anything.
 */
package valmerel.litecleaner;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import valmerel.litecleaner.utils.GeneralUtils;

public class TransitionActivity extends AppCompatActivity {

    private InterstitialAd interstitialAd;
    /**
     * Written by the ad callbacks and read by the polling thread; volatile makes each write
     * visible to that thread.
     */
    private volatile boolean adReady;
    private volatile boolean adFinished;
    // Set when this screen goes (back pressed, or rotated and made anew), so its wait opens
    // nothing; a new screen waits again and opens the destination once.
    private volatile boolean destroyed;
    /**
     * Taken from the "act" extra. Values 1 to 4 pick both an icon and a destination, and 5 to 7
     * pick only a destination. Zero (the default) or any other value opens nothing before
     * finish().
     */
    int actionType = 0;
    ImageView iconView;
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        setContentView(R.layout.activity_transition);

        // Both start true, so that with no ad the wait ends after its first one-second sleep.
        adReady = true;
        adFinished = true;

        // An ad is requested only while ads are enabled and GeneralUtils.interstitialsShown is
        // below 2. That counter is raised in showInterstitial().
        if(AppConfig.AdGate.isAdsEnabled() && GeneralUtils.interstitialsShown < 2) {
            adReady = false;
            adFinished = false;

            interstitialAd = new InterstitialAd(TransitionActivity.this);
            interstitialAd.setAdUnitId(TransitionActivity.this.getString(R.string.interstitial_full_screen));
            interstitialAd.loadAd(GeneralUtils.createAdRequest());
            // Without a listener callback setting these flags, the background loop would only
            // exit when the screen goes, and the screen would never advance.
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    adFinished = true;
                }

                @Override
                public void onAdLoaded() {
                    // Shows the ad as soon as it loads. adFinished stays false until onAdClosed,
                    // so the screen keeps waiting while the ad is on screen.
                    showInterstitial();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    // A failed load sets both flags, so the wait ends instead of waiting for an ad
                    // that will not come.
                    adFinished = true;
                    adReady = true;
                }
            });

        }

        progressBar = (ProgressBar) findViewById(R.id.prog);
        // Animates the bar from 0 to 100 over 500 ms, slowing toward the end; this runs on its
        // own, apart from the ad wait.
        ObjectAnimator animation = ObjectAnimator.ofInt (progressBar, "progress", 0, 100);
        animation.setDuration (500);
        animation.setInterpolator (new DecelerateInterpolator());
        animation.start ();

        iconView = (ImageView) findViewById(R.id.imageView3);

        actionType = getIntent().getIntExtra("act", 0);

        if(actionType ==1)
        {
            iconView.setImageDrawable(getResources().getDrawable(R.drawable.icon_storage_status2));
        }

        if(actionType ==2)
        {
            iconView.setImageDrawable(getResources().getDrawable(R.drawable.icon_ram_status2));
        }

        if(actionType ==3)
        {
            iconView.setImageDrawable(getResources().getDrawable(R.drawable.icon_battery_status2));
        }

        if(actionType ==4)
        {
            iconView.setImageDrawable(getResources().getDrawable(R.drawable.icon_application_manager2));
        }

        progressBar.getIndeterminateDrawable().setColorFilter(-855638017, PorterDuff.Mode.MULTIPLY);

        Thread logoTimer = new Thread() {
            public void run() {

                // Wait until the interstitial has been shown and closed, or has failed to load
                do
                {
                    // Because this is a do-while, there is at least one second of delay even when
                    // both flags are already true. An interrupt is only logged, and the loop goes
                    // on.
                    try {
                        sleep(1000);
                    } catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                } while((!adReady || !adFinished) && !destroyed);

                if (destroyed) {
                    return;
                }

                // View changes are posted to the UI thread because this code runs on the
                // background thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                });

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        iconView.setVisibility(View.INVISIBLE);
                    }
                });

                if(actionType ==1)
                {
                    Intent storageIntent = new Intent(TransitionActivity.this, StorageActivity.class);
                    startActivity(storageIntent);
                }

                if(actionType ==2)
                {
                    Intent ramIntent = new Intent(TransitionActivity.this, RAMActivity.class);
                    startActivity(ramIntent);
                }

                if(actionType ==3)
                {
                    Intent batteryIntent = new Intent(TransitionActivity.this, BatteryActivity.class);
                    startActivity(batteryIntent);
                }

                if(actionType ==4)
                {
                    Intent appsIntent = new Intent(TransitionActivity.this, AppsActivity.class);
                    startActivity(appsIntent);
                }

                if(actionType ==5)
                {
                    Intent settingsIntent = new Intent(TransitionActivity.this, SettingsActivity.class);
                    startActivity(settingsIntent);
                }

                if(actionType ==6)
                {
                    Intent aboutIntent = new Intent(TransitionActivity.this, AboutActivity.class);
                    startActivity(aboutIntent);
                }

                if(actionType ==7)
                {
                    Intent feedbackIntent = new Intent(TransitionActivity.this, FeedbackActivity.class);
                    startActivity(feedbackIntent);
                }

                // Removes this screen, so Back from the destination returns to the screen before
                // it rather than to this one.
                finish();
            }
        };

        logoTimer.start();

    }

    @Override
    protected void onDestroy() {
        // Set before super.onDestroy(), so on its next check the polling thread returns without
        // starting an activity.
        destroyed = true;
        super.onDestroy();
    }

    private void showInterstitial() {
        // When isLoaded() is false, nothing is shown or counted and adReady is left unchanged.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
            GeneralUtils.interstitialsShown++;
            adReady = true;
        }
    }
}
