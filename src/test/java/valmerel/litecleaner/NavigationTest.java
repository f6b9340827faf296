/*
 * Drives the side menu of the Settings, About and Feedback screens and the TransitionActivity that
 * menu items open, with Robolectric recording started intents instead of launching them. The
 * static helpers find the menu list, build a row to read its label, search a view tree for a
 * caption, and tap an item to pull the "act" extra out of the intent it started. With a
 * subscription set through ShieldApp.setActiveOption the menu has nine items and no Upgrade;
 * without one it has ten. The transition tests sleep and poll in real time, because the next
 * screen is opened after a wait rather than during create.
 */
package valmerel.litecleaner;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import valmerel.litecleaner.billing.SubscriptionOptions;
import valmerel.litecleaner.dialogs.BuyNowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The side menu and the transition screen. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    /**
     * Finds the menu by id on the given activity; if the layout lacks that id, the cast passes the
     * null through and the caller fails on first use.
     */
    static ListView menu(Activity activity) {
        return (ListView) activity.findViewById(R.id.menu_list);
    }

    static String label(ListView menu, int position) {
        // Asks the adapter for a fresh row (null convertView) and reads its tv text, so a label
        // can be checked without the ListView laying out or scrolling to that position.
        return ((TextView) menu.getAdapter().getView(position, null, menu).findViewById(R.id.tv)).getText().toString();
    }

    /**
     * Depth-first search that returns the first TextView whose text equals the given string, or
     * null if none does; the tests use it to reach the Back control by its caption.
     */
    static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        // The instanceof test in the loop condition ends the loop at once for a plain View, so a
        // leaf that did not match above returns null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps a menu item and returns the act code of the TransitionActivity it opened. */
    static int actOf(Activity activity, int position) {
        // performItemClick with a null view still fires the list's item click listener for that
        // position.
        menu(activity).performItemClick(null, position, position);
        // getNextStartedActivity removes the intent it returns; a null here, meaning nothing was
        // started, fails on getComponent.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TransitionActivity.class.getName(), next.getComponent().getClassName());
        // A missing act extra reads as 0, a code no menu item in these tests expects.
        return next.getIntExtra("act", 0);
    }

    @Test
    public void menuOpensEachScreenThroughTransition() {
        // setup() runs create, start and resume, so the menu exists and its checked item is set
        // before the assertions.
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListView menu = menu(settings);

        assertEquals(10, menu.getCount());
        assertEquals("Upgrade", label(menu, 6));
        assertEquals("Feedback", label(menu, 8));
        // Position 5 is the item for the current screen: it is checked, and tapping it further
        // down starts nothing.
        assertEquals(5, menu.getCheckedItemPosition());
        // Item 0 goes straight to MainActivity, with no transition screen.
        menu.performItemClick(null, 0, 0);
        assertEquals(MainActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        // Items 1 to 4 each send their own position as the act code.
        for (int position = 1; position <= 4; position++) {
            assertEquals(position, actOf(settings, position));
        }
        // Past Upgrade at position 6 the codes lag by one: item 7 sends 6 and Feedback at 8 sends
        // 7, the same codes those screens keep in the pro menu.
        assertEquals(6, actOf(settings, 7));
        assertEquals(7, actOf(settings, 8));
        menu.performItemClick(null, 5, 5);
        assertNull(shadowOf(settings).getNextStartedActivity());
        // Upgrade shows a BuyNowDialog instead of starting a screen, and the checked item stays on
        // 5.
        menu.performItemClick(null, 6, 6);
        assertTrue(ShadowDialog.getLatestDialog() instanceof BuyNowDialog);
        assertEquals(5, menu.getCheckedItemPosition());
        ShadowDialog.getLatestDialog().dismiss();

        // Back is found by its caption; its click finishes this activity rather than starting
        // another.
        withText(settings.getWindow().getDecorView(), "Back").performClick();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void proMenuHasNoUpgradeAndKeepsAboutAndFeedbackOnTheirItems() {
        // Marks an active subscription so the menus built below take their pro form.
        ShieldApp.setActiveOption(new SubscriptionOptions(SubscriptionOptions.OPTION_SUBSCRIPTION, 12));

        Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        ListView menu = menu(about);
        // Nine items, the default ten without Upgrade, so About sits at 6 and Feedback at 7.
        assertEquals(9, menu.getCount());
        assertEquals("About", label(menu, 6));
        assertEquals(6, menu.getCheckedItemPosition());
        assertEquals(7, actOf(about, 7));
        // Tapping the current screen's own item starts nothing.
        menu.performItemClick(null, 6, 6);
        assertNull(shadowOf(about).getNextStartedActivity());

        Activity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        assertEquals(7, menu(feedback).getCheckedItemPosition());
        assertEquals(6, actOf(feedback, 6));
        menu(feedback).performItemClick(null, 7, 7);
        assertNull(shadowOf(feedback).getNextStartedActivity());
    }

    /**
     * Polls at most 100 times with 50 ms sleeps, roughly five seconds, and returns null if nothing
     * was started by then; the intent found is removed from the record.
     */
    static Intent awaitNext(Activity activity) throws InterruptedException {
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(50);
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next;
    }

    @Test
    public void transitionWaitsForTheInterstitialThenOpensTheScreen() throws Exception {
        // Act 2 is the RAM screen, as the assertion below and the act table of the pro test show.
        Intent intent = new Intent().putExtra("act", 2);
        // Back during the wait: the screen goes and opens nothing.
        ActivityController<TransitionActivity> left = Robolectric.buildActivity(TransitionActivity.class, intent).create();
        // Only create() has run, so the activity is still waiting when Back is pressed.
        left.get().onBackPressed();
        left.destroy();
        // Idling the main looper and then sleeping past the wait gives any pending start its
        // chance to happen before the null check.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(1500);
        assertNull(shadowOf(left.get()).getNextStartedActivity());

        Activity transition = Robolectric.buildActivity(TransitionActivity.class, intent).create().get();

        // After 1.5 s with the main looper left unrun, nothing has been started yet.
        Thread.sleep(1500);
        assertNull(shadowOf(transition).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        // Once the looper is idled, the RAM screen starts within the poll window and the
        // transition finishes itself.
        assertEquals(RAMActivity.class.getName(), awaitNext(transition).getComponent().getClassName());
        assertTrue(transition.isFinishing());
    }

    @Test
    public void proTransitionAsksNoAdAndOpensTheScreenOfEachActCode() throws Exception {
        ShieldApp.setActiveOption(new SubscriptionOptions(SubscriptionOptions.OPTION_SUBSCRIPTION, 12));
        // screens[act - 1] holds the screen expected for each act code from 1 to 7.
        Class<?>[] screens = {StorageActivity.class, RAMActivity.class, BatteryActivity.class,
                AppsActivity.class, SettingsActivity.class, AboutActivity.class, FeedbackActivity.class};
        // One at a time (started intents are recorded app-wide); the main looper is never run:
        // with no ad asked for, nothing has to answer.
        for (int act = 1; act <= screens.length; act++) {
            Activity transition = Robolectric.buildActivity(TransitionActivity.class,
                    new Intent().putExtra("act", act)).create().get();
            assertEquals(screens[act - 1].getName(), awaitNext(transition).getComponent().getClassName());
        }
        // Ads stay off for the subscribed user after every act code has been run.
        assertFalse(AppConfig.AdGate.isAdsEnabled());
    }
}
