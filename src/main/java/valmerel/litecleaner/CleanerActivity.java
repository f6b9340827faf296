package valmerel.litecleaner;

import android.support.v7.app.AppCompatActivity;

/**
 * No code or layout is attached to this activity.
 */
public class CleanerActivity extends AppCompatActivity {

}
