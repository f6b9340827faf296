/*
 * Sums the sizes of scanned files that have no extension but whose text begins with one of a fixed
 * set of format prefixes, and stores the total as the only FilesWithoutExtension row. Each start
 * request launches a worker thread that runs computeJunkSize under a class-wide lock. The scan
 * reads FileUtils.scannedFiles, replaces the table contents and then stops the service. Binding
 * returns an empty LocalBinder and only logs.
 */
package valmerel.litecleaner.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import valmerel.litecleaner.sugar_tables.FilesWithoutExtension;
import valmerel.litecleaner.utils.FileUtils;

public class Extensions extends Service {
    private static String LOG_TAG = "BoundService";
    private IBinder binder = new LocalBinder();
    private HashMap<String, String> signatures;
    /**
     * Written by the worker thread and reset to 0 at the start of every scan; it is the value
     * saved to the table.
     */
    long totalSize;

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // The files are read on a thread of their own; one scan at a time writes the total.
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (Extensions.class) {
                    computeJunkSize();
                }
            }
        }).start();
    }
    @Override
    public void onCreate() {
        super.onCreate();
        Log.v(LOG_TAG, "in onCreate");

        signatures = new HashMap<>();
        signatures.put("png", "‰PNG");
        signatures.put("pdf", "%PDF");
        signatures.put("rar", "Rar!");
        signatures.put("exe", "MZ");
        signatures.put("bmp", "BM6");
        signatures.put("gif", "GIF");
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.v(LOG_TAG, "in onBind");
        return binder;

    }

    @Override
    public void onRebind(Intent intent) {
        Log.v(LOG_TAG, "in onRebind");
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.v(LOG_TAG, "in onUnbind");

        return true;
    }

    public void computeJunkSize() {
        String fileText = null;

        // If scannedFiles is empty, the loop is skipped and a row with size 0 is still saved.
        totalSize = 0;
        boolean hasSignature;
        String[] signatures = {"‰PNG", "%PDF", "Rar!", "MZ", "BM6", "GIF"};
        for (File file : FileUtils.scannedFiles) {
            // getExtension returns "" for a name with no dot, a name with only a leading dot, or a
            // name ending in a dot, so all three are checked.
            if (FileUtils.getExtension(file).equals("")) {
                hasSignature = false;
                for (String signature : signatures) {
                    try {
                        // The file is read once per prefix, six times in all; a read failure
                        // clears fileText, so no earlier file's text gets tested.
                        fileText = FileUtils.readFile(file);
                    } catch (IOException e) {
                        e.printStackTrace();
                        fileText = null;
                    }
                    // trim() drops leading characters up to and including space before the prefix
                    // test. hasSignature is a flag, so a file matching several prefixes still adds
                    // its length only once. For example, text starting "%PDF-1.4" matches "%PDF".
                    if (fileText != null && fileText.trim().startsWith(signature)) {
                        hasSignature = true;
                    }
                }
                if (hasSignature)
                    totalSize += file.length();
            }
        }
        // Every earlier row is cleared first, so the table holds just this one total.
        FilesWithoutExtension.deleteAll(FilesWithoutExtension.class);
        FilesWithoutExtension filesWithoutExtension = new FilesWithoutExtension();
        filesWithoutExtension.setSize(totalSize);
        filesWithoutExtension.save();
        // The service stops once the total is saved, and a later start request runs a fresh scan.
        stopSelf();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.v(LOG_TAG, "in onDestroy");
    }

    public class LocalBinder extends Binder {

    }
}
