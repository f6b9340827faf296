/*
 * Sets battery, memory, storage and media on the Robolectric device, opens the dashboard and
 * checks the figures its background scans show, the coloured storage bar, the screens its tiles
 * open, and the service started when it is left. A second dashboard then shows that the saved
 * figures appear while a held media scan runs.
 */
package valmerel.litecleaner;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.BatteryManager;
import android.os.Environment;
import android.view.View;

import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.CountDownLatch;

import valmerel.litecleaner.service.Extensions;
import valmerel.litecleaner.utils.FileUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static valmerel.litecleaner.TestDevice.*;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    @Test
    public void dashboardScansSavesShowsFromCacheAndOpensOptions() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 4 GiB in total with 1 GiB available: the RAM tile shows 75% used.
        memory.totalMem = 4L << 30;
        memory.availMem = 1L << 30;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        // Units of 1/89 of the free space: free is 22.25 % of the 400 units.
        Environment.getExternalStorageDirectory().mkdirs();
        // u is chosen so that free space is 89u; media and the app add 311u used, so the total is
        // 400u, and 311 / 400 = 77.75% rounds to the 78% shown.
        long u = Environment.getExternalStorageDirectory().getFreeSpace() / 89;
        installApp("com.example.notes", 2 * u);
        TestDevice.Media media = media();
        media.add("/sdcard/song.mp3", 50 * u, "audio");
        media.add("/sdcard/photo.jpg", 90 * u, "images");
        media.add("/sdcard/film.mkv", 130 * u, "video");
        media.add("/sdcard/book.pdf", 39 * u, "file");

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        idleUntilShown(main, R.id.textViewShowRAMStatus, "75%");
        idleUntilShown(main, R.id.textViewShowBatteryStatus, "80%");
        idleUntilShown(main, R.id.textViewStoragePercentage, "78%");
        assertTrue(text(main, R.id.textViewStorageInfoPresented).startsWith(FileUtils.formatSize(311 * u) + " / "));
        assertEquals(78f, ((CircularProgressBar) main.findViewById(R.id.view)).getProgress(), 0f);
        assertEquals("1", text(main, R.id.textViewShowAppsStatus));
        // Music, images, videos, apps (raised to 1 %), other, free (less 1 %): parts of 97.
        final View bar = main.findViewById(R.id.progressBar);
        final StringBuilder drawn = new StringBuilder();
        bar.draw(new Canvas() {
            @Override
            public void drawRect(float left, float top, float right, float bottom, Paint paint) {
                // Each rectangle's width is scaled to 97 parts of the bar and rounded, and its
                // colour is printed without the alpha byte.
                drawn.append(Math.round((right - left) * 97 / bar.getWidth())).append(String.format(" #%06X, ", paint.getColor() & 0xFFFFFF));
            }
        });
        // Out of 400 units on 97 parts: 50 gives 12.1, 90 gives 21.8, 130 gives 31.5, the app's 2
        // gives 0.5 raised to 1, and 39 gives 9.5 drawn as 9; with free at 21, the parts fill all
        // 97.
        assertEquals("12 #E91E63, 22 #4CAF50, 32 #FFC107, 1 #00BCD4, 9 #3F51B5, 21 #FFFFFF, ", drawn.toString());

        // Each pair is a tile id and the act extra that the TransitionActivity intent must carry.
        for (int[] option : new int[][]{{R.id.imageViewRAM, 2}, {R.id.imageViewApps, 4}, {R.id.imageViewBattery, 3}, {R.id.viewStorage, 1}}) {
            main.findViewById(option[0]).performClick();
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(TransitionActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(option[1], next.getIntExtra("act", -1));
        }
        controller.pause().stop();
        // Stopping the dashboard starts the Extensions service.
        assertEquals(Extensions.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());

        // Next visit: the saved figures show while the new scan (without the film) is held.
        media.rows.remove(2);
        // A fresh latch holds the next scan, so the check on the new screen runs before that scan
        // can finish.
        media.gate = new CountDownLatch(1);
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("78%", text(again, R.id.textViewStoragePercentage));
        media.gate.countDown();
        // Once the latch is released, the scan without the film replaces the saved 78% with 67%.
        idleUntilShown(again, R.id.textViewStoragePercentage, "67%");
    }
}
