/*
 * Shows the feedback screen with two actions: opening the store page through the ACTION_VIEW link,
 * or composing a support email through a chooser. onStop finishes the activity, so leaving it
 * closes it.
 */
package valmerel.litecleaner;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import valmerel.litecleaner.common.BaseActivity;

public class FeedbackActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        // The screen number depends on whether the app is the pro build. onResume copies it into
        // selectedScreen.
        this.currentScreen = ShieldApp.isAppPro() ? 7 : 8;
        getLayoutInflater().inflate(R.layout.activity_feedback, contentFrame);
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.selectedScreen = this.currentScreen;
    }

    /**
     * Finishing here means the activity is never kept in the back stack once hidden.
     */
    @Override
    protected void onStop() {
        finish();
        super.onStop();
    }

    /**
     * Dispatches by view id. Unknown ids do nothing.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send_experience:
                // With no app that can open the store link, nothing opens.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.playStoreUrl)));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                return;
            case R.id.let_us_know:
                // Subject, body and recipient come from AppConfig. The recipient must be an array
                // for EXTRA_EMAIL.
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("text/html");
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{AppConfig.supportEmail});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, AppConfig.emailSubject);
                emailIntent.putExtra(Intent.EXTRA_TEXT, AppConfig.emailBody);
                try {
                    // The chooser lets the user pick a mail app. If none can send, a short toast
                    // says so.
                    startActivity(Intent.createChooser(emailIntent, getString(R.string.send_email)));
                    return;
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(this, R.string.no_email_clients_installed, Toast.LENGTH_SHORT).show();
                    return;
                }
            default:
                return;
        }
    }
}
