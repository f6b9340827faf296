/*
 * Feeds media rows through TestDevice.Media and opens MediaActivity for one media_type, then
 * checks the listed rows, their check boxes and what Clean deletes. open() waits for rows, and
 * shown() reads each row's name, size and check state. clean() waits for both the result toast and
 * a new list adapter, since the list is reloaded after deletion. Other tests hold the media query
 * with a latch, delete a file off primary storage through a granted document tree, and check which
 * type each extension is filed under.
 */
package valmerel.litecleaner;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import valmerel.litecleaner.dialogs.AccessibilityDialogFragment;
import valmerel.litecleaner.models.CacheFile;
import valmerel.litecleaner.utils.MediaFileScanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static valmerel.litecleaner.TestDevice.*;

@RunWith(RobolectricTestRunner.class)
public class MediaCleanerTest {

    /**
     * Created afresh for each test, as JUnit builds a new instance per test method; screen is set
     * by open() or by the test itself.
     */
    private final TestDevice.Media media = media();
    private MediaActivity screen;

    @Test
    public void listsSelectsAndDeletesMusicAndReportsAFailedDelete() throws Exception {
        // 3072 and 5120 bytes show as 3 KB and 5 KB; the photo row is an image, so the music
        // screen (type 1) leaves it out.
        File song = file(new File(Environment.getExternalStorageDirectory(), "song.mp3"), 3072);
        File voice = file(new File(song.getParent(), "voice.wav"), 5120);
        media.add(song.getPath(), 3072, "audio");
        media.add(voice.getPath(), 5120, "audio");
        media.add("/sdcard/photo.jpg", 4096, "images");
        open(1);
        assertEquals("voice.wav 5 KB, song.mp3 3 KB, ", shown());
        ImageView icon = (ImageView) screen.mediaList.getChildAt(0).findViewById(R.id.media_icon);
        assertEquals(R.drawable.icon_music, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // The select-all box checks every row; a second click clears them again.
        screen.selectAllCheckBox.performClick();
        assertEquals("voice.wav 5 KB +, song.mp3 3 KB +, ", shown());
        screen.selectAllCheckBox.performClick();
        tapRow(screen.mediaList, 0, false);
        assertEquals("voice.wav 5 KB +, song.mp3 3 KB, ", shown());
        // After these two taps only the song is checked.
        tapRow(screen.mediaList, 1, true);
        tapRow(screen.mediaList, 0, true);
        assertEquals("voice.wav 5 KB, song.mp3 3 KB +, ", shown());
        clean("Files deleted successfully");
        assertEquals("voice.wav 5 KB, ", shown());
        assertFalse(song.exists());
        // The song's media row is removed as well, leaving the voice and photo rows.
        assertEquals(2, media.rows.size());

        // A file already gone can't be deleted; its row stays.
        voice.delete();
        tapRow(screen.mediaList, 0, false);
        clean("Unable to delete the files");
        assertEquals("voice.wav 5 KB, ", shown());
    }

    @Test
    public void cleanWhileTheListLoadsDeletesNothing() throws Exception {
        File song = file(new File(Environment.getExternalStorageDirectory(), "song.mp3"), 3072);
        media.add(song.getPath(), 3072, "audio");
        // The latch holds the list query, so Clean is pressed while the list is still loading.
        media.gate = new CountDownLatch(1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediaActivity.class).putExtra("media_type", 1);
        screen = Robolectric.buildActivity(MediaActivity.class, intent).setup().get();
        // The latch is released in finally, so a failing click cannot leave the query blocked.
        try {
            screen.cleanButton.performClick();
        } finally {
            media.gate.countDown();
        }
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return screen.mediaList.getChildCount() > 0;
            }
        });
        // Once loaded, the song is listed and still on disk.
        assertEquals("song.mp3 3 KB, ", shown());
        assertTrue(song.exists());
    }

    @Test
    public void fileOffPrimaryStorageIsDeletedThroughThePickedTree() throws Exception {
        // Registers a TestDevice.Media as the external-storage documents provider, with its root
        // set to a folder named ABCD-1234 in the app's cache.
        TestDevice.Media card = Robolectric.setupContentProvider(TestDevice.Media.class, "com.android.externalstorage.documents");
        card.root = new File(RuntimeEnvironment.getApplication().getCacheDir(), "ABCD-1234");
        File photo = file(new File(card.root, "DCIM/photo.jpg"), 2048);
        // The row's path is under /storage/ABCD-1234, off primary storage, so it shows with (SD)
        // and Clean first asks for access.
        media.add("/storage/ABCD-1234/DCIM/photo.jpg", 2048, "images");
        open(2);
        tapRow(screen.mediaList, 0, false);
        assertEquals("photo.jpg (SD) 2 KB +, ", shown());
        screen.cleanButton.performClick();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return screen.getSupportFragmentManager().findFragmentByTag("sdcard_dialog_fragment") instanceof AccessibilityDialogFragment;
            }
        });
        ((AccessibilityDialogFragment) screen.getSupportFragmentManager().findFragmentByTag("sdcard_dialog_fragment")).getDialog()
                .findViewById(R.id.got_it).performClick();
        // Got it starts the folder-tree picker for a result.
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        Uri tree = Uri.parse("content://com.android.externalstorage.documents/tree/ABCD-1234%3A");
        // Returns the card's root tree as the picked one; the screen keeps its URI in the cache
        // preferences under selected_document_tree.
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(tree));
        assertEquals(tree.toString(), screen.getSharedPreferences("cache", 0).getString("selected_document_tree", null));

        // With the tree stored, the next Clean deletes the photo through the provider and drops
        // its media row.
        tapRow(screen.mediaList, 0, false);
        clean("Files deleted successfully");
        assertFalse(photo.exists());
        assertTrue(media.rows.isEmpty());
    }

    @Test
    public void categoryIsChosenByExtension() {
        // All rows are filed as file, so only the extension picks the type, in any letter case;
        // noext and the zero-byte empty.pdf are listed under no type.
        for (String name : new String[]{"song.MP3", "voice.m4a", "photo.JPEG", "shot.png", "clip.mkv", "book.pdf", "noext"}) {
            media.add("/sdcard/" + name, 1000, "file");
        }
        media.add("/sdcard/empty.pdf", 0, "file");
        String listed = "";
        for (int type = 1; type <= 4; type++) {
            for (CacheFile file : MediaFileScanner.queryMediaFiles(RuntimeEnvironment.getApplication(), type)) {
                listed += type + " " + file.getName() + ", ";
            }
        }
        assertEquals("1 song.MP3, 1 voice.m4a, 2 photo.JPEG, 3 clip.mkv, 4 shot.png, 4 book.pdf, ", listed);
        // The last cursor the query opened has been closed.
        assertTrue(media.last.isClosed());
    }

    private void open(int mediaType) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediaActivity.class).putExtra("media_type", mediaType);
        screen = Robolectric.buildActivity(MediaActivity.class, intent).setup().get();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return screen.mediaList.getChildCount() > 0;
            }
        });
    }

    /** Presses Clean; waits for its message and the reloaded list. */
    private void clean(final String message) throws Exception {
        // The adapter before the click, so the wait can tell when the list has been reloaded with
        // a new one.
        final Object before = screen.mediaList.getAdapter();
        screen.cleanButton.performClick();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return message.equals(ShadowToast.getTextOfLatestToast()) && screen.mediaList.getAdapter() != before;
            }
        });
    }

    /** The rows: name, size and "+" where checked. */
    private String shown() {
        // Half a second of looper time lets posted list updates land before the rows are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        String rows = "";
        for (int i = 0; i < screen.mediaList.getChildCount(); i++) {
            View row = screen.mediaList.getChildAt(i);
            boolean checked = ((CheckBox) row.findViewById(R.id.checkBoxUninstall)).isChecked();
            rows += text(row, R.id.textViewMediaName) + " " + text(row, R.id.textViewMediaSize) + (checked ? " +, " : ", ");
        }
        return rows;
    }
}
