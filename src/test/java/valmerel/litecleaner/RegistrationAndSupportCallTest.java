/*
 * Covers registration with the support server and the support call link, running real activities
 * against the server that TestServer.get() returns. The first test counts the server's
 * registrations around StartActivity launches, watches the "registered" flag in the "register"
 * preferences, then posts an ErrorEvent on the shared bus to clear it. The second sets the SIM
 * country on the telephony shadow and checks the call intent, the number cached in the "cache"
 * preferences, and the toast shown for a country with no number. Replies arrive asynchronously, so
 * each wait goes through TestDevice.idleUntil.
 */
package valmerel.litecleaner;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import serverstandin.SupportServer;
import valmerel.litecleaner.communication.BusProvider;
import valmerel.litecleaner.communication.ErrorEvent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegistrationAndSupportCallTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void replySetsRegisteredOnceAndErrorClearsIt() throws Exception {
        final SupportServer server = TestServer.get();
        // Counts are compared with this baseline rather than with zero, so registrations already
        // on the server do not matter.
        final int before = server.registrations().size();
        // Both permissions the splash screen asks for are granted, so it goes on to register
        // instead of stopping at a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE);
        final SharedPreferences register = app.getSharedPreferences("register", Context.MODE_PRIVATE);

        // As Android runs it: the splash screen registers and gives way to the dashboard.
        Robolectric.buildActivity(StartActivity.class).setup().pause().stop().destroy();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        TestDevice.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The wait needs both the new registration on the server and the saved flag.
                return server.registrations().size() > before && register.getBoolean("registered", false);
            }
        });

        // A registered app does not register again.
        Robolectric.buildActivity(StartActivity.class).setup().pause().stop().destroy();
        // A short real sleep gives any second registration time to reach the server before the
        // count is checked.
        Thread.sleep(300);
        assertEquals(before + 1, server.registrations().size());

        // An ErrorEvent with a null payload resets the flag; the default of true in the check
        // proves a false was actually stored rather than the key removed.
        BusProvider.getInstance().post(new ErrorEvent(null));
        assertFalse(register.getBoolean("registered", true));
        main.pause().stop().destroy();
    }

    @Test
    public void supportLinkCallsTheNumberOfTheSimCountry() throws Exception {
        TestServer.get();
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        // The SIM country decides which support number the link dials.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("gb");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity main = controller.get();

        main.findViewById(R.id.textViewCallSupport).performClick();
        // A one-element array lets the anonymous Callable hand out the intent it popped.
        final Intent[] call = new Intent[1];
        TestDevice.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                call[0] = shadowOf(main).getNextStartedActivity();
                return call[0] != null;
            }
        });
        assertEquals(Intent.ACTION_CALL, call[0].getAction());
        assertEquals("+44 20 7946 0100", call[0].getData().getSchemeSpecificPart());
        // The dialed number is also cached under supportPhoneKey in the "cache" preferences.
        assertEquals("+44 20 7946 0100", app.getSharedPreferences("cache", 0).getString(AppConfig.supportPhoneKey, null));

        // No number for the SIM's country: the toast says so.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("zz");
        main.findViewById(R.id.textViewCallSupport).performClick();
        TestDevice.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Compared with the app's own string resource, so the check holds in any locale.
                return main.getString(R.string.unable_to_retrieve_number).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // No call is started for the unknown country.
        assertNull(shadowOf(main).getNextStartedActivity());
        controller.pause().stop().destroy();
    }
}
