/*
 * Builds an external-storage layout of app data folders, an ad cache, an empty folder and a
 * download, with one installed app whose PackageStats report a cache size. It walks that layout
 * through the junk flow: the side menu opens the junk screen, its scan groups the junk, the chosen
 * groups go to the cleaner screen, and the cleaning service deletes them. A second test checks the
 * MediaFileScanner rule for each category one path at a time.
 */
package valmerel.litecleaner;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import valmerel.litecleaner.service.CleaningService;
import valmerel.litecleaner.utils.MediaFileScanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JunkCleanTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final File storage = Environment.getExternalStorageDirectory();
    private final File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

    private File folder(String path) {
        File folder = new File(storage, path);
        folder.mkdirs();
        return folder;
    }

    /**
     * Registers the package as installed on the shadow package manager, together with a
     * PackageStats whose cacheSize the junk scan reports as cache.
     */
    private void install(String packageName, long cacheSize) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED;
        PackageStats stats = new PackageStats(packageName);
        stats.cacheSize = cacheSize;
        shadowOf(app.getPackageManager()).addPackage(info, stats);
    }

    @Test
    public void scanHandsSelectionToCleanerWhichDeletesIt() throws Exception {
        // 3 << 20 is 3,145,728 bytes, shown as 3 MB in the first group.
        install("com.example.notes", 3 << 20);
        File kept = folder("Android/data/com.example.notes");
        // com.example.gone is not installed, so its data folder with a 1,000-byte file is left
        // over; the notes folder belongs to an installed app and stays.
        TestDevice.file(new File(storage, "Android/data/com.example.gone/files/a.dat"), 1000);
        File gone = folder("Android/data/com.example.gone");
        File empty = folder("Old");
        File music = folder("Music");
        TestDevice.file(new File(storage, ".adcache/banner.tmp"), 500);
        File ads = folder(".adcache");
        File download = TestDevice.file(new File(downloads, "setup.apk"), 2000);
        TestDevice.media(kept, gone, empty, music, ads, download);

        // The side menu's last item opens the junk screen, which then highlights that item.
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Position and id 9 are the side menu's last item.
        NavigationTest.menu(settings).performItemClick(null, 9, 9);
        Intent opened = shadowOf(settings).getNextStartedActivity();
        assertEquals(JunkActivity.class.getName(), opened.getComponent().getClassName());
        ActivityController<JunkActivity> screen = Robolectric.buildActivity(JunkActivity.class, opened).setup();
        final JunkActivity junk = screen.get();
        assertEquals(9, NavigationTest.menu(junk).getCheckedItemPosition());
        NavigationTest.menu(junk).performItemClick(null, 0, 0);
        assertEquals(MainActivity.class.getName(), shadowOf(junk).getNextStartedActivity().getComponent().getClassName());

        Callable<Boolean> scanned = new Callable<Boolean>() {
            public Boolean call() {
                return junk.findViewById(R.id.progressBar).getVisibility() == View.GONE;
            }
        };
        TestDevice.idleUntil(scanned);
        // Returning to the screen scans again, into emptied categories.
        screen.pause().resume();
        // Waits for the second scan to hide the progress bar; the counts below show each entry
        // once, not doubled.
        TestDevice.idleUntil(scanned);
        ExpandableListView list = (ExpandableListView) junk.findViewById(R.id.expandableListViewJunkCategories);
        ExpandableListAdapter categories = list.getExpandableListAdapter();
        // Groups in order: the notes app's 3 MB cache, 1,000 bytes over two entries, the 500-byte
        // ad cache, and the 2,000-byte setup.apk shown as 2 KB; Music does not appear.
        String[] sizes = {"3 MB", "1,000 Bytes", "500 Bytes", "2 KB"};
        int[] counts = {1, 2, 1, 1};
        for (int i = 0; i < 4; i++) {
            assertEquals(counts[i], categories.getChildrenCount(i));
            assertEquals(sizes[i], ((TextView) categories.getGroupView(i, false, null, list).findViewById(R.id.categorySize)).getText());
        }

        junk.findViewById(R.id.goToSettingsJunk).performClick();
        // The settings link opens the system's internal storage settings.
        assertEquals(Settings.ACTION_INTERNAL_STORAGE_SETTINGS, shadowOf(junk).getNextStartedActivity().getAction());

        // Downloads start unchecked; the user checks them, then cleans.
        categories.getGroupView(3, false, null, list).findViewById(R.id.checkBox).performClick();
        junk.findViewById(R.id.buttonCleanJunkFiles).performClick();
        Intent handed = shadowOf(junk).getNextStartedActivity();
        assertEquals(CleanerActivity.class.getName(), handed.getComponent().getClassName());
        assertEquals(3, handed.getIntExtra("ram_size", 0));

        ActivityController<CleanerActivity> cleaner = Robolectric.buildActivity(CleanerActivity.class, handed).setup();
        final TextView freed = (TextView) cleaner.get().findViewById(R.id.textViewFreed);
        // Setting up the cleaner screen starts CleaningService, which does the deleting.
        assertEquals(CleaningService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        TestDevice.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return freed.getText().length() > 0;
            }
        });
        // 1,000 + 500 + 2,000 = 3,500 bytes, or 3.4 KB; the 3 MB cache is not deleted but pointed
        // to under Settings > Storage.
        assertEquals("Freed 3.4 KB\nCache junk of 3 MB: clear it in Settings > Storage", freed.getText().toString());
        // The leftover folder, Old, the ad cache and the checked download are gone; the installed
        // app's folder and Music remain.
        assertFalse(gone.exists() || empty.exists() || ads.exists() || download.exists());
        assertTrue(kept.exists() && music.exists());

        // The overlay stopped before its five seconds are up is removed once.
        Robolectric.buildService(CleaningService.class).create().destroy();
        // Six seconds of looper time run the overlay's five-second timer after the service has
        // already been destroyed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
    }

    @Test
    public void junkRulesPerCategory() throws Exception {
        // Installed with no cache, so only com.example.notes counts as present.
        install("com.example.notes", 0);
        // residual: leftover folders of apps no longer installed
        assertTrue(MediaFileScanner.isResidualFolder(app, folder("Android/data/com.example.gone").getPath()));
        assertFalse(MediaFileScanner.isResidualFolder(app, folder("Android/data/com.example.notes").getPath()));
        // The package name alone is not enough: the folder must be under Android/data.
        assertFalse(MediaFileScanner.isResidualFolder(app, folder("com.example.gone").getPath()));
        // ad: ad-cache folders
        assertTrue(MediaFileScanner.isAdFolder(app, folder("Android/data/com.example.notes/ads").getPath()));
        // A folder named ads counts; a name that merely contains ads does not, nor does a file
        // named .adcache.
        assertFalse(MediaFileScanner.isAdFolder(app, folder("Downloads of ads").getPath()));
        assertFalse(MediaFileScanner.isAdFolder(app, TestDevice.file(new File(storage, "ads/.adcache"), 10).getPath()));
        // download: files in the Download folder
        assertTrue(MediaFileScanner.isDownloadFile(app, TestDevice.file(new File(downloads, "old/a.zip"), 10).getPath()));
        assertFalse(MediaFileScanner.isDownloadFile(app, TestDevice.file(new File(storage, "Documents/a.zip"), 10).getPath()));
        // A folder under Download does not count, only the files in it.
        assertFalse(MediaFileScanner.isDownloadFile(app, new File(downloads, "old").getPath()));
        // empty folders, but not the standard ones
        assertTrue(MediaFileScanner.isEmptyFolder(app, folder("Old").getPath(), 0));
        // Pictures is a standard folder, so it is not reported even though it is empty.
        assertFalse(MediaFileScanner.isEmptyFolder(app, folder("Pictures").getPath(), 0));
    }
}
