/*
 * Checks what Settings, About and Feedback start when their links, icons and buttons are tapped,
 * reading each started intent from the activity's shadow. click taps a view and pops the intent it
 * started; assertView checks a VIEW intent's URL, and assertEmail unwraps a chooser to check the
 * SEND intent's recipient and subject against AppConfig. The last test has the shadow application
 * check activities, so no email client resolves and a toast is expected instead.
 */
package valmerel.litecleaner;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The links, buttons and intents of Settings, About and Feedback. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAboutFeedbackTest {

    /**
     * Returns null when the tap started nothing.
     */
    static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    static void assertView(String url, Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }

    static void assertEmail(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual email intent in EXTRA_INTENT.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        // Exactly one recipient, the support address.
        assertArrayEquals(new String[]{AppConfig.supportEmail}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(AppConfig.emailSubject, email.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void settingsLinksAndButtons() {
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        Activity settings = controller.get();

        assertView("http://app.example/privacy-policy", click(settings, R.id.policy));
        assertView("http://app.example/support", click(settings, R.id.faq));
        Button language = (Button) settings.findViewById(R.id.buttonLanguages);
        // The button shows the default locale's language name.
        assertEquals(Locale.getDefault().getDisplayLanguage(), language.getText().toString());
        assertEquals(Settings.ACTION_LOCALE_SETTINGS, click(settings, R.id.buttonLanguages).getAction());
        Intent accessibility = click(settings, R.id.buttonAccessi);
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, accessibility.getAction());
        // The accessibility page covers the screen, which stays for its result.
        controller.pause().stop();
        assertFalse(settings.isFinishing());

        // A RESULT_OK from the accessibility page sends the screen on to RAMActivity.
        shadowOf(settings).receiveResult(accessibility, Activity.RESULT_OK, null);
        assertEquals(RAMActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aboutAndFeedbackOpenPageShareStoreAndEmail() {
        Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertView(AppConfig.facebookPageUrl, click(about, R.id.facebook_icon));
        // The g_plus icon opens the share URL rather than a page of its own.
        assertView(AppConfig.facebookShareUrl, click(about, R.id.g_plus_icon));
        assertView(AppConfig.playStoreUrl, click(about, R.id.g_play_icon));
        assertEmail(click(about, R.id.mail_icon));

        Activity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        assertView(AppConfig.playStoreUrl, click(feedback, R.id.send_experience));
        assertEmail(click(feedback, R.id.let_us_know));
    }

    @Test
    public void withNoEmailAppTheToastSaysSo() {
        // checkActivities(true) makes startActivity throw for intents no installed activity
        // handles, so the email chooser cannot open and the screen must fall back to a toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        String noEmail = "There are no email clients installed.";

        Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.mail_icon).performClick();
        assertEquals(noEmail, ShadowToast.getTextOfLatestToast());
        // Reset so the second check cannot pass on the first screen's toast.
        ShadowToast.reset();

        Activity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        feedback.findViewById(R.id.let_us_know).performClick();
        assertEquals(noEmail, ShadowToast.getTextOfLatestToast());
    }
}
