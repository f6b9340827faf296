package valmerel.litecleaner;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static valmerel.litecleaner.TestDevice.*;

@RunWith(RobolectricTestRunner.class)
public class StorageActivityTest {

    private static final long MB = 1 << 20;

    @Test
    public void storageShowsCacheThenScanAndOpensCategories() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("cache", 0).edit().putBoolean("is_storage_cache_saved", true)
                .putLong("free_size", 500 * MB).putLong("music_count", 100 * MB).putLong("images_count", 100 * MB)
                .putLong("videos_count", 100 * MB).putLong("apps_count", 100 * MB).putLong("other_count", 100 * MB).commit();
        installApp("com.example.notes", 5 * MB);
        TestDevice.Media media = media();
        media.add("/sdcard/song.mp3", 2 * MB, "audio");
        media.add("/sdcard/photo.jpg", 3 * MB, "images");
        media.add("/sdcard/film.mkv", 4 * MB, "video");
        media.add("/sdcard/book.pdf", 1 * MB, "file");
        media.gate = new CountDownLatch(1);

        ActivityController<StorageActivity> screen = Robolectric.buildActivity(StorageActivity.class).setup();
        final StorageActivity storage = screen.get();
        assertEquals("50%", text(storage, R.id.textViewJunkSize));
        assertEquals("500 MB / 1,000 MB", text(storage, R.id.textViewStorageFree));
        media.gate.countDown();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return storage.categoryList.getAdapter() != null;
            }
        });
        assertEquals("3%", text(storage, R.id.textViewJunkSize));
        assertEquals("15 MB / 515 MB", text(storage, R.id.textViewStorageFree));
        String[] rows = {"Music 2 MB", "Images 3 MB", "Videos 4 MB", "Apps 5 MB", "Other 1 MB"};
        for (int i = 0; i < rows.length; i++) {
            tapRow(storage.categoryList, i, false);
            View row = storage.categoryList.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(rows[i], text(row, R.id.textViewStorageMediaCategories) + " " + text(row, R.id.textViewStorageMediaCategorySize));
            Intent next = shadowOf(storage).getNextStartedActivity();
            assertEquals((i == 3 ? AppsActivity.class : MediaActivity.class).getName(), next.getComponent().getClassName());
            assertEquals(new int[]{1, 2, 3, -1, 4}[i], next.getIntExtra("media_type", -1));
        }

        // Back from deleting the film, the rescan empties its row.
        media.rows.remove(2);
        screen.pause().resume();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return text(storage.categoryList.findViewHolderForAdapterPosition(2).itemView, R.id.textViewStorageMediaCategorySize).equals("0 Bytes");
            }
        });
    }
}
