/*
 * Puts files on external storage with and without extensions, headed by a PNG or PDF signature or
 * by plain text, and lets the dashboard scan fill FileUtils.scannedFiles. Stopping the dashboard
 * yields the Extensions start intent. The service, started by hand with that intent, must read the
 * files off the main thread and store one FilesWithoutExtension row holding the total size of the
 * extensionless files with a known header.
 */
package valmerel.litecleaner;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.orm.SugarRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import valmerel.litecleaner.service.Extensions;
import valmerel.litecleaner.sugar_tables.FilesWithoutExtension;
import valmerel.litecleaner.utils.FileUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExtensionsServiceTest {

    /**
     * Writes the header followed by zero bytes up to size, so size must be at least the header
     * length; parent folders are created first.
     */
    private File write(String name, byte[] head, int size) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(head);
        out.write(new byte[size - head.length]);
        out.close();
        return file;
    }

    @Test
    public void leavingDashboardStoresSizeOfSignedExtensionlessFiles() throws Exception {
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'};
        // picture (PNG header, 1000 bytes) and report (PDF header, 300 bytes) have no extension
        // and a known header; notes has no such header, copy.png has an extension, and Old holds
        // only an empty .nomedia. The extra row has a null path and size 0.
        TestDevice.media(
                write("picture", png, 1000),
                write("Old/.nomedia", new byte[0], 0).getParentFile(),
                write("report", "%PDF-1.4\n".getBytes("US-ASCII"), 300),
                write("notes", "shopping list\n".getBytes("US-ASCII"), 50),
                write("copy.png", png, 70)).add(null, 0, "file");
        // A fresh list, so the wait below counts only this scan's five files.
        FileUtils.scannedFiles = new ArrayList<File>();

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        TestDevice.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return FileUtils.scannedFiles.size() == 5;
            }
        });
        main.pause().stop();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(Extensions.class.getName(), started.getComponent().getClassName());
        // The files are looked at off the main thread.
        final Thread[] reader = new Thread[1];
        // This file is never written; its getName records which thread reads the list.
        FileUtils.scannedFiles.add(new File(Environment.getExternalStorageDirectory(), "gone") {
            @Override
            public String getName() {
                reader[0] = Thread.currentThread();
                return super.getName();
            }
        });
        // The service is driven directly with the intent the dashboard sent.
        Robolectric.buildService(Extensions.class, started).create().startCommand(0, 1);
        TestDevice.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return SugarRecord.count(FilesWithoutExtension.class) == 1;
            }
        });
        assertTrue(reader[0] != null && reader[0] != Looper.getMainLooper().getThread());

        List<FilesWithoutExtension> rows = SugarRecord.listAll(FilesWithoutExtension.class);
        assertEquals(1, rows.size());
        // 1000 + 300: only picture and report count.
        assertEquals(1300, rows.get(0).getSize());
        main.destroy();
    }
}
