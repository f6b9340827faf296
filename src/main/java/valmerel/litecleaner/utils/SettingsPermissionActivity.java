/*
 * Opens MainActivity after first offering the write-system-settings permission where it applies.
 * On API 23 and later without that permission, it sends the user to the system screen for this
 * package and waits for the result. Otherwise, and on older versions, it opens MainActivity at
 * once. Every path finishes this activity after starting MainActivity, so it does not stay on the
 * back stack.
 */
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

        // Settings.System.canWrite exists only from API 23, so older versions skip to the block
        // below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean canWriteSettings = Settings.System.canWrite(getApplicationContext());

            if (!canWriteSettings) {
                Intent intentToSetting = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" +
                        getPackageName()));
                // MainActivity opens from onActivityResult, once the user is back from the
                // settings screen.
                startActivityForResult(intentToSetting, 0);
                return;
            } else {
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                finish();
                // This return keeps the fallback below from starting MainActivity a second time.
                return;
            }
        }

        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The settings screen always answers RESULT_CANCELED; granted or not, MainActivity opens.
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }
}
