/*
 * Shows a full-screen image on the primary colour for about five seconds, then stops itself.
 * onCreate adds the overlay through the WindowManager and posts a delayed task that calls stopSelf
 * and removes the view. onDestroy cancels that task if it has not run yet and removes the view
 * again. Any exception from that second removal is ignored.
 */
package valmerel.litecleaner.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;

import valmerel.litecleaner.R;

public class CleaningService extends Service {

    private WindowManager windowManager;
    private ImageView overlayView;
    private Handler handler;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) this.getSystemService(WINDOW_SERVICE);

        overlayView = new ImageView(this);
        overlayView.setImageResource(R.drawable.background_splash);
        overlayView.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

        // MATCH_PARENT in both directions fills the screen, and FLAG_NOT_FOCUSABLE leaves key
        // input with the windows underneath. TRANSLUCENT gives the window a pixel format with an
        // alpha channel.
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT
        );

        params.gravity = Gravity.FILL_VERTICAL;
        params.x = 0;
        params.y = 100;

        windowManager.addView(overlayView, params);

        // The Handler binds to the main looper because onCreate runs on the main thread, so the
        // removal runs on the UI thread; onDestroy drops it if it has not run yet.
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                CleaningService.this.stopSelf();
                if (overlayView != null) windowManager.removeView(overlayView);
            }

        }, 5000);
    }

    @Override
    public void onDestroy() {
        // A null token removes every pending callback and message on this handler, so the timed
        // removal cannot run on a destroyed service.
        handler.removeCallbacksAndMessages(null);

        // When the timed task has already removed the view, removeView throws here, and the empty
        // catch absorbs that.
        try {
            if (overlayView != null) windowManager.removeView(overlayView);

        } catch (Exception e) {

        }

        super.onDestroy();
    }
}
