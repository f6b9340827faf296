package valmerel.litecleaner.utils;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;

import valmerel.litecleaner.MainActivity;
import valmerel.litecleaner.R;

public class SettingsPermissionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTheme(R.style.SplashTheme);

        // On API 23 and later, writing system settings needs a separate user grant; older versions
        // go straight to MainActivity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean currentAPIVersion = Settings.System.canWrite(getApplicationContext());

            if (!currentAPIVersion) {
                Intent intentToSetting = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" +
                        getPackageName()));
                // The settings screen opens, but the code below also starts MainActivity and
                // finishes right away without waiting for the result.
                startActivityForResult(intentToSetting, 0);
            } else {
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                finish();
                return;
            }
        }

        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();

    }
}
