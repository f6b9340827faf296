package valmerel.litecleaner;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.provider.MediaStore.Files.FileColumns;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the screen tests put on the device and do to it. */
public final class TestDevice {

    public static File file(File file, long size) throws Exception {
        file.getParentFile().mkdirs();
        RandomAccessFile sparse = new RandomAccessFile(file, "rw");
        sparse.setLength(size);
        sparse.close();
        return file;
    }

    public static void installApp(String packageName, long apkSize) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.sourceDir = file(new File(RuntimeEnvironment.getApplication().getCacheDir(), packageName + ".apk"), apkSize).getPath();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Runs the main looper, with time passing, until done is true. */
    public static void idleUntil(Callable<Boolean> done) throws Exception {
        boolean met = done.call();
        for (int i = 0; i < 300 && !met; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            met = done.call();
        }
        assertTrue(met);
    }

    public static void idleUntilShown(final Activity activity, final int id, final String text) throws Exception {
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return text(activity, id).equals(text);
            }
        });
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Taps a row as a finger does: on its checkbox, or on its left part. */
    public static void tapRow(RecyclerView list, int position, boolean onCheckBox) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        View box = row.findViewById(R.id.checkBoxUninstall);
        float x = row.getX() + (onCheckBox ? box.getLeft() + box.getWidth() / 2f : row.getWidth() / 4f);
        float y = row.getY() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The media tables, with a "file" row (path, size) for each file or folder given. */
    public static Media media(File... files) {
        Media media = Robolectric.setupContentProvider(Media.class, "media");
        for (File file : files) {
            media.add(file.getPath(), file.isFile() ? file.length() : 0, "file");
        }
        return media;
    }

    /** MediaStore's tables, each row in "file" and one other; with a root, a card's documents. */
    public static class Media extends ContentProvider {
        private static final List<String> COLUMNS = Arrays.asList(FileColumns.DATA, FileColumns.SIZE, "table", FileColumns._ID);
        public final List<Object[]> rows = new ArrayList<Object[]>();
        public volatile CountDownLatch gate = new CountDownLatch(0);
        public volatile Cursor last;
        public File root;
        private long ids;

        public void add(String path, long size, String table) {
            rows.add(new Object[]{path, size, table, ++ids});
        }

        private File file(String documentId) {
            return new File(root, documentId.substring(documentId.indexOf(':') + 1));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            if (root != null) {
                String parent = DocumentsContract.getDocumentId(uri);
                for (String name : file(parent).list()) {
                    cursor.addRow(new Object[]{parent + (parent.endsWith(":") ? "" : "/") + name, name});
                }
                return cursor;
            }
            try {
                gate.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            synchronized (this) {
                for (Object[] row : rows) {
                    MatrixCursor.RowBuilder builder = cursor.newRow();
                    for (String column : projection) {
                        builder.add(COLUMNS.contains(column) ? row[COLUMNS.indexOf(column)] : 0L);
                    }
                }
            }
            return last = cursor;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            file(DocumentsContract.getDocumentId((Uri) extras.getParcelable(DocumentsContract.EXTRA_URI))).delete();
            return null;
        }

        @Override
        public synchronized int delete(Uri uri, String selection, String[] args) {
            String table = uri.getPathSegments().get(1);
            for (Object[] row : rows) {
                if ((Long) row[3] == ContentUris.parseId(uri) && (table.equals("file") || table.equals(row[2]))) {
                    rows.remove(row);
                    return 1;
                }
            }
            return 0;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
