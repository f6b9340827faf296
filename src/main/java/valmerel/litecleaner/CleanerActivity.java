package valmerel.litecleaner;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import valmerel.litecleaner.models.AppInfo;
import valmerel.litecleaner.service.CleaningService;
import valmerel.litecleaner.utils.FileUtils;

/**
 * Cleans what JunkActivity hands over: deletes the residual ("apps1"), ad ("apps2") and download
 * ("apps3") files while the CleaningService overlay shows, then shows the space freed. The cache
 * junk ("clean", "ram_size" in MB) is only reported: the system storage settings clear it.
 */
public class CleanerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cleaner);
        startService(new Intent(this, CleaningService.class));
        new CleanTask().execute();
    }

    /**
     * Deletes a file, or a folder with its contents, and returns the bytes freed.
     */
    private static long delete(File file) {
        long freed = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                freed += delete(child);
            }
        }
        long size = file.isFile() ? file.length() : 0;
        return file.delete() ? freed + size : freed;
    }

    class CleanTask extends AsyncTask<Void, Void, Long> {

        @Override
        protected Long doInBackground(Void... params) {
            long freed = 0;
            for (String key : new String[]{"apps1", "apps2", "apps3"}) {
                ArrayList<AppInfo> items = getIntent().getParcelableArrayListExtra(key);
                if (items != null) {
                    for (AppInfo item : items) {
                        freed += delete(new File(item.getPath()));
                    }
                }
            }
            return freed;
        }

        @Override
        protected void onPostExecute(Long freed) {
            String report = getString(R.string.junk_freed, FileUtils.formatSize(freed));
            if (getIntent().getBooleanExtra("clean", false)) {
                report += "\n" + getString(R.string.cache_junk_left, getIntent().getIntExtra("ram_size", 0));
            }
            ((TextView) findViewById(R.id.textViewFreed)).setText(report);
        }
    }
}
