/*
 * Shows the about screen inside the base activity's content frame and sends taps on its icons to
 * outside apps. Three icons each open a configured link with a view intent. The mail icon builds a
 * send intent with the support address, subject and body, and offers it through a chooser. The
 * activity finishes itself once it is stopped.
 */
package valmerel.litecleaner;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import valmerel.litecleaner.common.BaseActivity;

public class AboutActivity extends BaseActivity {
	private View contentView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		// The layout is inflated into contentFrame from the base class rather than set with setContentView.
		contentView = getLayoutInflater().inflate(R.layout.activity_about, contentFrame);
		// The pro check picks 6 or 7 for currentScreen, and onResume copies whichever value was
		// set into selectedScreen.
		if (!ShieldApp.isAppPro())
			currentScreen = 7;
		else
			currentScreen = 6;

	}

	@Override
	protected void onResume() {
		super.onResume();
		selectedScreen=currentScreen;
	}

	@Override
	protected void onStop() {
		// Finishing on stop destroys the screen whenever it leaves view, so coming back runs
		// onCreate again.
		finish();
		super.onStop();
	}

	public void aboutClickMethod(View view) {
		switch (view.getId()) {
		case R.id.facebook_icon:
			startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse(AppConfig.facebookPageUrl)));
			break;
		case R.id.g_plus_icon:
			startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse(AppConfig.facebookShareUrl)));
			break;
		case R.id.g_play_icon:
			startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse(AppConfig.playStoreUrl)));
			break;
		case R.id.mail_icon:
			Intent emailIntent = new Intent(Intent.ACTION_SEND);
			emailIntent.setType("text/html");
			emailIntent.putExtra(Intent.EXTRA_EMAIL,
					new String[] { AppConfig.supportEmail });
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, AppConfig.emailSubject);
			emailIntent.putExtra(Intent.EXTRA_TEXT, AppConfig.emailBody);

			// If no app can handle the send intent, startActivity throws ActivityNotFoundException
			// and a toast reports it instead.
			try {
				startActivity(Intent
						.createChooser(emailIntent, getString(R.string.send_email)));
			} catch (ActivityNotFoundException ex) {
				Toast.makeText(this, R.string.no_email_clients_installed,
						Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

}
