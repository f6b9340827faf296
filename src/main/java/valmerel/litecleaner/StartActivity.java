/*
 * Splash screen that runs at app start: it resets the junk, RAM and cache indicator records to one
 * fresh row each, drops the cached document tree choice, and then routes the user onward. On start
 * it subscribes to the Otto bus and checks the "registered" flag in the "register" preferences; if
 * the flag is unset it sends device details through Communicator and proceeds anyway. Server
 * replies come as ServerEvent or ErrorEvent on the bus and only update that flag, so a failed
 * registration is tried again on a later launch. On Android M and up, MainActivity opens only once
 * the listed permissions are granted; otherwise the activity finishes.
 */
package valmerel.litecleaner;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.squareup.otto.Subscribe;

import java.util.Locale;

import valmerel.litecleaner.communication.BusProvider;
import valmerel.litecleaner.communication.Communicator;
import valmerel.litecleaner.communication.ErrorEvent;
import valmerel.litecleaner.communication.ServerEvent;
import valmerel.litecleaner.sugar_tables.CacheIndicatorKeeper;
import valmerel.litecleaner.sugar_tables.JunkOpened;
import valmerel.litecleaner.sugar_tables.RAMOpened;
import valmerel.litecleaner.utils.FileUtils;

public class StartActivity extends AppCompatActivity {
    private static final String TAG = StartActivity.class.getName();
    /**
     * Sends the registration request; it is created in onCreate and used from onStart, so onCreate
     * must have run first.
     */
    private Communicator communicator;
    /**
     * Holds the boolean "registered" flag that decides whether onStart sends a registration.
     */
    private SharedPreferences registerPrefs;

    /**
     * Requested together at runtime; onRequestPermissionsResult only checks the result for the
     * first entry, the storage write permission.
     */
    String[] permissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CALL_PHONE
    };

    /**
     * Passes the fields straight to Communicator.loginPost in the same order; registerInstallation
     * always sends isInstall as 1.
     */
    private void registerDevice(String deviceName, String osVersion, String appVersion, int labelId, String isoLanguage, String languageName, String androidId, int isInstall) {
        communicator.loginPost(deviceName, osVersion, appVersion, labelId, isoLanguage, languageName, androidId, isInstall);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The splash theme must be applied before super.onCreate so the window is created with it.
        setTheme(R.style.SplashTheme);

        communicator = new Communicator(this);


        registerPrefs = getSharedPreferences("register", Context.MODE_PRIVATE);

        // Reset the stored indicators
        JunkOpened.deleteAll(JunkOpened.class);

        // Each indicator table is left with exactly one record, created with the argument 1.
        JunkOpened junkOpened = new JunkOpened(1);
        junkOpened.save();


        RAMOpened.deleteAll(RAMOpened.class);

        RAMOpened ramOpened = new RAMOpened(1);
        ramOpened.save();

        CacheIndicatorKeeper.deleteAll(CacheIndicatorKeeper.class);

        CacheIndicatorKeeper cacheIndicatorKeeper = new CacheIndicatorKeeper(1);
        cacheIndicatorKeeper.save();

        try {
            // Blocks the main thread for one second, which keeps the splash on screen that long
            // before the activity continues.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }


        // Lets the layout extend behind the status and navigation bars.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);

        super.onCreate(savedInstanceState);

        // Clear the selected document tree from the cache
        SharedPreferences cachePrefs = getSharedPreferences("cache", Context.MODE_PRIVATE);
        SharedPreferences.Editor cacheEditor = cachePrefs.edit();
        cacheEditor.remove("selected_document_tree");
        cacheEditor.commit();

    }


    @Override
    protected void onStart() {
        super.onStart();

        // Start listening to the bus
        BusProvider.getInstance().register(this);

        // Register installation with the server if needed
        checkRegistration();


    }

    @Override
    protected void onStop() {
        // Stop listening to the bus
        BusProvider.getInstance().unregister(this);

        super.onStop();
    }

    @Subscribe
    public void installationRegistered(ServerEvent e) {

        SharedPreferences.Editor prefsEdit = registerPrefs.edit();
        prefsEdit.putBoolean("registered", true);
        prefsEdit.commit();
    }

    @Subscribe
    public void installationNotRegistered(ErrorEvent e) {

        SharedPreferences.Editor prefsEdit = registerPrefs.edit();
        prefsEdit.putBoolean("registered", false);
        prefsEdit.commit();
    }

    private void checkRegistration() {
        // Defaults to false, so a fresh install or a failed earlier attempt leads to
        // registerInstallation.
        if (registerPrefs.getBoolean("registered", false)) {

            proceedToMain();

        } else {

            // Register installation
            registerInstallation();
        }
    }

    private void proceedToMain() {
        // Check for permission before redirecting to the next activity
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!hasPermissions(this, permissions)) {
                // Uses request code 1; the answer comes back in onRequestPermissionsResult, which
                // then opens MainActivity or finishes.
                ActivityCompat.requestPermissions(this, permissions, 1);
            } else {
                Intent mainIntent = new Intent(this, MainActivity.class);
                startActivity(mainIntent);
                // finish removes the splash from the back stack, so Back from MainActivity does
                // not return here.
                finish();
            }
        } else {
            Intent mainIntent = new Intent(this, MainActivity.class);
            startActivity(mainIntent);
            finish();
        }



    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked; a denied or empty result, as with a cancelled dialog,
        // closes the splash without opening MainActivity.
        if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Activity now got permission

            Intent startMainIntent = new Intent(this, MainActivity.class);
            startActivity(startMainIntent);
            finish();

        } else {
            finish();
        }

    }

    /**
     * Returns false at the first permission not granted; below Android M, or with a null context
     * or array, it returns true without checking anything.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    private void registerInstallation() {
        // Throws NumberFormatException if AppConfig.labelId is not a decimal integer.
        int labelId = Integer.parseInt(AppConfig.labelId);

        String manufacturer = "manufacturer";
        // FileUtils.capitalize is called twice; the placeholder "manufacturer" stays only when it
        // returns null.
        if (FileUtils.capitalize(Build.MANUFACTURER) != null) {
            manufacturer = FileUtils.capitalize(Build.MANUFACTURER);
        }

        String model = "model";
        if (FileUtils.capitalize(Build.MODEL) != null) {
            model = FileUtils.capitalize(Build.MODEL);
        }

        int sdkVersion = 0;
        if (Build.VERSION.SDK_INT > 0) {
            sdkVersion = Build.VERSION.SDK_INT;
        }

        String sdkRelease = "release";
        if (Build.VERSION.RELEASE != null) {
            sdkRelease = Build.VERSION.RELEASE;
        }

        String androidId = "n/a";

        if (Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID) != null) {
            androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        String isoLanguage = "n/a";

        if (Locale.getDefault().getISO3Language() != null) {
            isoLanguage = Locale.getDefault().getISO3Language();
        }

        String languageName = "n/a";

        if (Locale.getDefault().getDisplayLanguage() != null) {
            languageName = Locale.getDefault().getDisplayLanguage();
        }

        // The device name joins manufacturer and model with a space, and the OS string joins SDK
        // level and release, so 23 and "6.0" give "23 6.0".
        registerDevice(manufacturer + " " + model,
                sdkVersion + " " + sdkRelease,
                getResources().getString(R.string.version),
                labelId,
                isoLanguage,
                languageName,
                androidId, 1);

        // Moves on without waiting for the server; the reply only updates the registered flag if
        // it arrives while this activity is still subscribed to the bus.
        proceedToMain();
    }

}
