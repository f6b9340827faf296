/*
 * Runs the main dashboard screen, which shows how device storage splits into music, images,
 * videos, apps, other and free space, animated RAM, battery and app-count figures, and tiles that
 * open other screens. onResume rebuilds state, starts three counter threads and, after a 300 ms
 * pause, a Handler loop that redraws the storage views every 100 ms. If the "cache" preferences
 * hold no saved figures, a StorageScanTask fills the shared volatile size fields while the loop
 * draws them. If figures are saved, they are drawn once and a fresh scan runs unseen. When a scan
 * completes, its figures are saved and drawn one last time. Between onStart and onStop the
 * activity is registered on the Otto bus for registration and support-number replies.
 */
package valmerel.litecleaner;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import valmerel.litecleaner.common.BaseActivity;
import valmerel.litecleaner.communication.BusProvider;
import valmerel.litecleaner.communication.Communicator;
import valmerel.litecleaner.communication.ErrorEvent;
import valmerel.litecleaner.communication.PhoneErrorEvent;
import valmerel.litecleaner.communication.PhoneEvent;
import valmerel.litecleaner.communication.ServerEvent;
import valmerel.litecleaner.models.ChartSegment;
import valmerel.litecleaner.models.CustomSeekBar;
import valmerel.litecleaner.service.Extensions;
import valmerel.litecleaner.utils.BatteryInfo;
import valmerel.litecleaner.utils.FileUtils;
import valmerel.litecleaner.utils.GeneralUtils;
import valmerel.litecleaner.utils.MediaFileScanner;
import valmerel.litecleaner.utils.SystemInfo;

/**
 * This is the main screen
 * activity_main.xml is the main layout file
 * Animations are contained in this class
 */
public class MainActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Set to 1 by optionClick and back to 0 by loadInitialState on every resume.
     */
    int selectedOption=0;

    private CircularProgressBar circularProgress;
    private static final String TAG = MainActivity.class.getName();
    private CustomSeekBar storageSeekBar;
    private SharedPreferences servicePrefs;
    private SharedPreferences cachePrefs;
    private View contentView;
    private Handler uiHandler;
    private long refreshDelay;
    private ProgressBar loadingBar;

    /**
     * Held so onPause can cancel the running scan; replaced by each call to startStorageScan or
     * loadSavedStorage.
     */
    private StorageScanTask storageTask;

    private ArrayList<ChartSegment> chartSegments;
    private TextView storageInfoText,junkStatusText,appsStatusText,ramStatusText,batteryStatusText,storagePercentText;
    private ImageView ramIcon,appsIcon,junkIcon,batteryIcon;

    /**
     * totalSize is rebuilt by computePercentages as the sum of free space and every category, so
     * it is only as complete as the scan so far; onPause zeroes it.
     */
    private long totalSize;
    private long freeSize;
    /**
     * The size and percent fields are written by the scan's background thread and read on the UI
     * thread by the refresh loop, hence volatile.
     */
    private volatile long musicSize;
    private volatile long imagesSize;
    private volatile long videosSize;
    private volatile long otherSize;
    private volatile long appsSize;
    private volatile long pendingCount;
    private volatile long pendingBytes;
    private volatile float musicPercent=0f;
    private volatile float imagesPercent=0f;
    private volatile float videosPercent=0f;
    private volatile float appsPercent=0f;
    private volatile float otherPercent=0f;
    private volatile float freePercent=0f;
    private PackageManager packageManager;
    private List<ApplicationInfo> installedApps;
    private List<ApplicationInfo> userApps;
    private CountDownLatch startLatch;
    private CountDownLatch readyLatch;
    private boolean scanning;
    private ChartSegment segment;
    /**
     * Gate for updateStorageUi: while false, the refresh loop runs but draws nothing.
     */
    private boolean drawStorage;


    /**
     * Stays null when PackageManager has no public getPackageSizeInfo(String,
     * IPackageStatsObserver) method.
     */
    Method packageSizeInfoMethod = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        packageManager =getPackageManager();

        // The lookup goes through reflection because the method is not part of the public
        // PackageManager API; either kind of failure leaves the field null and onCreate carries
        // on.
        try {
            packageSizeInfoMethod = packageManager.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (Exception e) {
            // other reflection failures are ignored
        }
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);

        currentScreen=0;

        // The layout is inflated into the inherited contentFrame, and every view lookup below goes
        // through the result. adView, currentScreen and menuState are not declared here and come
        // from the superclass.
        contentView = getLayoutInflater().inflate(R.layout.activity_main, contentFrame);

        loadingBar=(ProgressBar)contentView.findViewById(R.id.v1);
        storageSeekBar = ((CustomSeekBar) contentView.findViewById(R.id.progressBar));
        storagePercentText =(TextView)contentView.findViewById(R.id.textViewStoragePercentage);
        storageInfoText =(TextView)contentView.findViewById(R.id.textViewStorageInfoPresented);
        ramStatusText =(TextView)contentView.findViewById(R.id.textViewShowRAMStatus);
        batteryStatusText =(TextView)contentView.findViewById(R.id.textViewShowBatteryStatus);
        junkStatusText =(TextView)contentView.findViewById(R.id.textViewShowJunkStatus);
        appsStatusText =(TextView)contentView.findViewById(R.id.textViewShowAppsStatus);
        ramIcon = (ImageView) contentView.findViewById(R.id.imageViewRAM);
        appsIcon =(ImageView) contentView.findViewById(R.id.imageViewApps);
        batteryIcon=(ImageView)contentView.findViewById(R.id.imageViewBattery);
        junkIcon=(ImageView)contentView.findViewById(R.id.imageViewJunk);
        circularProgress = (CircularProgressBar) contentView.findViewById(R.id.view);

        adView = (AdView)findViewById(R.id.adView);

        // Check ad configuration
        if (AppConfig.AdGate.isAdsEnabled()) {
            // Request an ad
            adView.loadAd(GeneralUtils.createAdRequest());
        }
        else {
            // Not using ads
            adView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The "notify" key acts as a first-run marker: once it is written, later starts skip the
        // alarm setup. The alarm is therefore scheduled only once per install, unless these
        // preferences are cleared.
        servicePrefs =getSharedPreferences("service", MODE_PRIVATE);
        if(!servicePrefs.contains("notify")){
            SharedPreferences.Editor editor = servicePrefs.edit();
            editor.putString("notify","true");
            editor.apply();

            // From now on AlarmReceiver checks every hour whether to start ShieldService.
            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            // The first alarm fires at the current time, then roughly hourly. Because the delivery
            // is inexact, the system may batch or shift it, and RTC_WAKEUP lets it wake the
            // device.
            alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), AlarmManager.INTERVAL_HOUR,
                    PendingIntent.getBroadcast(this, 0, new Intent(this, AlarmReceiver.class), 0));
        }

        // Registration and support number replies arrive on the bus while this screen is shown.
        BusProvider.getInstance().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if(adView!=null)
            adView.resume();
        // Must run first: it creates uiHandler, cachePrefs and userApps, which the refresh loop,
        // the cache check below and the app counter all read.
        loadInitialState();
        resetViews();

        // The three counter threads run alongside the storage work and touch only their own
        // TextViews.
        startStatusAnimations();

        // The refresh loop starts about 300 ms after resume, on the UI thread, so it posts through
        // the uiHandler created in loadInitialState.
        new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                runOnUiThread(new Runnable() {
                    public void run() {
                        startRefreshLoop();
                    }
                });
            }
        }).start();

        // The choice rests on one flag, which only saveStorageCache sets. The first resume scans
        // while the loop draws partial totals; later resumes show the cached figures and rescan
        // quietly.
        if (!cachePrefs.getBoolean("is_storage_cache_saved", false)) {

            startStorageScan();
        }
        else {
            loadSavedStorage();
        }
    }


    @Override
    protected void onStop() {
        // Paired with the register call in onStart, so bus events reach this screen only while it
        // is started.
        BusProvider.getInstance().unregister(this);
        // The Extensions service is started each time the screen stops, after the scan may have
        // filled FileUtils.scannedFiles.
        startService(new Intent(this, Extensions.class));
        super.onStop();
    }

    @Subscribe
    public void installationRegistered(ServerEvent event) {
        // commit writes synchronously, so the flag is on disk before the handler returns.
        // installationNotRegistered writes the same key as false.
        SharedPreferences pref  = getSharedPreferences("register", MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putBoolean("registered",true);
        edit.commit();
    }

    @Subscribe
    public void installationNotRegistered(ErrorEvent event) {
        SharedPreferences pref  = getSharedPreferences("register", MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putBoolean("registered",false);
        edit.commit();
    }

    @Override
    protected void onPause() {
        if(adView!=null)
            adView.pause();
        // Cancelling makes the scan loops stop at their next isCancelled check. AsyncTask then
        // skips onPostExecute, so a cancelled scan neither saves the cache nor makes the final
        // draw.
        if(storageTask != null) {
            storageTask.cancel(true);
        }
        // false means no last redraw: the handler callbacks are simply removed.
        cancelRefresh(false);

        // With totalSize at 0, updateStorageUi's percentage comes out as 0 and leaves the views
        // alone until computePercentages rebuilds the total.
        totalSize=0;

        super.onPause();
    }

    @Override
    public void onDestroy() {
        cancelRefresh(false);

        if(adView!=null)
            adView.destroy();
        super.onDestroy();
    }

    /**
     * Resets the period to 100 ms and runs one pass at once; each pass then reschedules itself on
     * uiHandler.
     */
    void startRefreshLoop() {
        refreshDelay = 100;
        refreshRunnable.run();
    }

    /**
     * Removing the callbacks ends the self-posting chain. With lastUpdate true, the percentages
     * are recomputed and the storage views are drawn once more, so the final figures appear even
     * though the loop has stopped.
     */
    void cancelRefresh(boolean lastUpdate) {
        uiHandler.removeCallbacks(refreshRunnable);

        if(lastUpdate) {
            computePercentages();

            runOnUiThread(new Runnable() {
                public void run() {
                    updateStorageUi();
                }
            });
        }
    }

    /**
     * Called from onPostExecute once the scan has finished and its results are saved.
     */
    private void finishLoading() {
        cancelRefresh(true);
    }

    /**
     * Stores the raw sizes, not the percentages; loadSavedStorage reads the same keys back and
     * recomputes the percentages from them.
     */
    private void saveStorageCache(){

        SharedPreferences.Editor editor = cachePrefs.edit();

        editor.putLong("total_size", totalSize);
        editor.putLong("free_size", freeSize);
        // Used-space percentage, rounded. For example, free 60 of total 100 gives round(100 - 60)
        // = 40.
        editor.putLong("percent",
                Math.round(100 - (((double)freeSize / (double) totalSize) * 100)));
        editor.putLong("music_count", musicSize);
        editor.putLong("images_count", imagesSize);
        editor.putLong("videos_count", videosSize);
        editor.putLong("other_count", otherSize);
        editor.putLong("apps_count", appsSize);

        editor.putBoolean("is_storage_cache_saved", true);

        editor.commit();
    }

    /**
     * Each percentage is truncated to a whole number before being stored in its float. Any
     * category under 1% is raised to 1%, and that point comes out of free space, so the six
     * segments never sum to more than 100.
     */
    private void computePercentages(){
        totalSize = freeSize + musicSize + imagesSize + videosSize + appsSize + otherSize;

        // Worked case: free 60, music 10, images 20, videos 5, apps 5, other 0 gives total 100,
        // then 10, 60, 20, 5, 5 and 0. Other is raised to 1 and free drops to 59. If totalSize is
        // 0, each ratio is NaN, the int cast gives 0, every category becomes 1 and free becomes
        // -5.
        musicPercent = (int)(((double) musicSize / (double) totalSize) * 100);
        freePercent = (int)(((double) freeSize / (double) totalSize) * 100);
        videosPercent = (int)(((double) videosSize / (double) totalSize) * 100);
        imagesPercent = (int)(((double) imagesSize / (double) totalSize) * 100);
        appsPercent = (int)(((double) appsSize / (double) totalSize) * 100);
        otherPercent = (int)(((double) otherSize / (double) totalSize) * 100);

        // Assign a minimum of 1% size for each segment to make it visible
        if(musicPercent<1f){
            musicPercent=1f;
            freePercent=freePercent-1f;
        }
        if(imagesPercent<1f){
            imagesPercent=1f;
            freePercent=freePercent-1f;
        }
        if(videosPercent<1f){
            videosPercent=1f;
            freePercent=freePercent-1f;
        }
        if(appsPercent<1f){
            appsPercent=1f;
            freePercent=freePercent-1f;
        }
        if(otherPercent<1f){
            otherPercent=1f;
            freePercent=freePercent-1f;
        }
    }

    /**
     * Runs on uiHandler's thread and redraws the storage views each refreshDelay milliseconds
     * until cancelRefresh removes it.
     */
    Runnable refreshRunnable = new Runnable() {

        @Override
        public void run()  {
            try {
                updateStorageUi();
            }
            finally {
                // In the finally block, so the next pass is posted even when updateStorageUi
                // throws.
                uiHandler.postDelayed(refreshRunnable, refreshDelay);
            }
        }
    };

    /**
     * Safe to call from any thread because the work is posted to the UI thread. It reads whatever
     * sizes and percentages the scan has produced so far.
     */
    private void updateStorageUi(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (drawStorage){
                    loadingBar.setVisibility(View.INVISIBLE);
                    storageSeekBar.setVisibility(View.VISIBLE);
                    storageSeekBar.setProgress(100);

                    // Used-space percentage. When totalSize is 0, the ratio is NaN and Math.round
                    // gives 0, so the check below skips the update.
                    long storagePercent = Math.round( 100 - (((double)freeSize / (double)totalSize)*100));

                    // Only values strictly between 0 and 100 update the text, dial and chart; 0 or
                    // 100 leaves the previous display in place.
                    if(storagePercent < 100 && storagePercent > 0){
                        storageInfoText.setText(FileUtils.formatSize(totalSize-freeSize)+" / "+FileUtils.formatSize(totalSize));
                        junkStatusText.setText(FileUtils.formatSize(freeSize));
                        storagePercentText.setText(storagePercent+"%");
                        circularProgress.setProgress(storagePercent);

                        updateChart();

                    }
                }
            }

        });
    }

    /**
     * Shared click handler for the dashboard tiles. It resets all four icons, highlights the
     * tapped one and opens TransitionActivity with an "act" code: RAM 2, battery 3, apps 4, junk
     * and the storage views 1, anything else 0.
     */
    public void optionClick(View view){

        selectedOption=1;

        int id=view.getId();
        int action =1;

        ramIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_icon_main_ram));
        batteryIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_icon_main_battery));
        junkIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_icon_storage_status));
        appsIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_icon_main_apps));

        switch (id){
            case R.id.imageViewJunk:
                junkIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_icon_storage_status2));
                break;

            case R.id.viewStorage:
            case R.id.storagePercentView:
            case R.id.textViewStorageInfoPresented:
                // Tapping the storage area saves only the current total and free sizes, not the
                // category sizes or the saved flag.
                SharedPreferences.Editor editor = cachePrefs.edit();

                editor.putLong("total_size", totalSize);
                editor.putLong("free_size", freeSize);

                editor.commit();

                break;
            case R.id.imageViewRAM:
                ramIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_icon_main_ram2));
                action=2;

                break;
            case R.id.imageViewApps:
                appsIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_icon_main_apps2));
                action=4;

                break;
            case R.id.imageViewBattery:
                batteryIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_icon_main_battery2));
                action=3;
                break;
            default:
                action=0;
                break;
        }

        Intent transitionIntent = new Intent(this, TransitionActivity.class);
        transitionIntent.putExtra("act",action);
        startActivity(transitionIntent);
    }

    /**
     * Starts three independent threads. Each one counts a figure up on screen, one step every 15
     * ms, posting every step to the UI thread.
     */
    private void startStatusAnimations(){
        new Thread() {
            public void run() {

                int count=0;

                // One step per user app, so 40 apps take about 600 ms. userApps must already be
                // filled by loadInitialState.
                for (ApplicationInfo app : userApps) {

                    final int next =++count;

                    try {
                        // Update the results TextView
                        runOnUiThread(new Runnable() {
                            public void run() {

                                appsStatusText.setText(""+next);
                            }
                        });
                        sleep(15);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }

                // Posts the final count once more after the loop has finished.
                final int total=count;

                runOnUiThread(new Runnable() {
                    public void run() {

                        appsStatusText.setText(""+total);
                    }
                });
            }
        }.start();

        new Thread() {
            public void run() {
                // getMemoryStats is called twice here, once for stat [0] and once for stat [2].
                double total=SystemInfo.getMemoryStats(MainActivity.this)[0];

                // The target is 100 minus the ratio of stat [2] to stat [0], as a percentage. The
                // loop shows 0 up to the target itself.
                int current = (int) (100 - (SystemInfo.getMemoryStats(MainActivity.this)[2] / total) * 100);

                // Worked case: if stat [2] is a quarter of stat [0], the target is 75, giving 76
                // updates (0 to 75) over about 1.1 s.
                for (int i = 0; i <= current; i++) {

                    try {
                        final int finalI = i;

                        // Update the results TextView
                        runOnUiThread(new Runnable() {
                            public void run() {

                                ramStatusText.setText(finalI + "%");
                            }
                        });
                        sleep(15);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
            }
        }.start();

        new Thread() {
            public void run() {

                // Counts from 0 up to the battery level rounded to a whole number. The level is
                // read again on each loop test.
                for (int i = 0; i <= Math.round(BatteryInfo.getBatteryLevel(MainActivity.this)); i++) {

                    try {
                        final int finalI = i;

                        // Update the results TextView
                        runOnUiThread(new Runnable() {
                            public void run() {

                                batteryStatusText.setText(finalI + "%");
                            }
                        });
                        sleep(15);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
            }
        }.start();
    }

    /**
     * Runs on every resume: it re-reads free space, clears the per-visit counters and selections,
     * and rebuilds the app list and the Handler used by the refresh loop.
     */
    private void loadInitialState(){
        freeSize = Environment.getExternalStorageDirectory().getFreeSpace();
        currentScreen = 0;
        menuState = 0;
        pendingCount =0;
        pendingBytes=0;
        selectedOption=0;
        scanning = true;

        cachePrefs = getSharedPreferences("cache", MODE_PRIVATE);

        // GET_META_DATA asks for each app's meta-data bundle as well.
        installedApps =packageManager.getInstalledApplications(PackageManager.GET_META_DATA);

        userApps = new ArrayList<ApplicationInfo>();

        // userApps is the list both the app counter and the storage scan walk. Apps carrying
        // FLAG_SYSTEM (bit value 1) are left out, and so is the package whose name matches
        // R.string.package_name.
        for (ApplicationInfo applicationInfo : installedApps) {
            if ((applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 1
                    && (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 1
                    && !applicationInfo.packageName.equals(getString(R.string.package_name))) {
                userApps.add(applicationInfo);
            }
        }
        uiHandler = new Handler();
        // Both latches start at a count of 2; this method rebuilds them on every resume.
        readyLatch = new CountDownLatch(2);

        startLatch = new CountDownLatch(2);
    }

    /**
     * Puts the storage area back into its loading look: default icons, a hidden chart, 0% text and
     * dial, and a full loading bar.
     */
    private void resetViews(){
        ramIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_icon_main_ram));
        batteryIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_icon_main_battery));
        junkIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_icon_storage_status));
        appsIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_icon_main_apps));

        storageSeekBar.setVisibility(View.INVISIBLE);
        storagePercentText.setText("0%");
        circularProgress.setProgress(0);

        Drawable drawable = getResources().getDrawable(R.drawable.background);
        loadingBar.setProgressDrawable(drawable);
        loadingBar.setVisibility(View.VISIBLE);
        loadingBar.setProgress(100);

        storageSeekBar.setVisibility(View.INVISIBLE);

    }

    /**
     * Used only when no cached figures exist; the scan runs on the thread pool so it does not
     * queue behind other AsyncTasks.
     */
    private void startStorageScan(){
        // On a first run drawStorage is true from the start, so the refresh loop draws the partial
        // totals while the scan is still counting.
        drawStorage=true;

        storageTask = new StorageScanTask();

        storageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Background pass that rebuilds all category sizes from scratch. It first adds up user-app APK
     * lengths, then walks the MediaStore files table, publishing progress after every app and
     * every file.
     */
    class StorageScanTask extends AsyncTask<Void, Long, Void> {
        /**
         * Runs on the UI thread. The published value is not used; it only triggers a recompute of
         * the percentages from the shared fields, and the refresh loop draws them.
         */
        protected void onProgressUpdate(Long... bytes) {
            super.onProgressUpdate(bytes);

            computePercentages();
        }

        /**
         * Runs only when the task was not cancelled. The figures are saved first, then drawStorage
         * is set back to true so the final draw shows them; after a cached start it has been false
         * until now.
         */
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            saveStorageCache();

            drawStorage=true;

            finishLoading();
        }

        @Override
        protected Void doInBackground(Void... params) {

            // Free space is re-read here, so a scan reflects free space at scan time rather than
            // at resume.
            freeSize = Environment.getExternalStorageDirectory().getFreeSpace();

            musicSize = 0;
            imagesSize = 0;
            videosSize = 0;
            otherSize = 0;
            appsSize = 0;

            // Scan installed apps
            for (ApplicationInfo app : userApps) {
                // A cancelled scan stops adding app sizes and moves on to the media query, where
                // the first row's check ends the loop as well.
                if (isCancelled()) break;

                File apkFile = new File(app.sourceDir);
                appsSize += apkFile.length();

                // Each published value makes onProgressUpdate recompute the percentages, so the
                // chart grows as APK sizes are added.
                publishProgress(appsSize);
            }

            // The "external" volume covers files of every media type, not just audio, images or
            // video.
            Uri queryUri = MediaStore.Files.getContentUri("external");

            String[] projection = { MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.SIZE };

            Cursor cursor = null;
            // Handed to the Extensions service once the scan is done.
            ArrayList<File> files = new ArrayList<File>();

            try {
                if(queryUri != null) {
                    // No selection or sort order is given, so every row of the table is visited in
                    // the provider's default order.
                    cursor = getContentResolver().query(
                            queryUri,
                            projection,
                            null,
                            null,
                            null
                    );
                }

                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        if (isCancelled()) {
                            break;
                        }

                        // Sizes are read by column name from the two-column projection on every
                        // row.
                        long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE));
                        String path = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
                        if (path != null) {
                            files.add(new File(path));
                        }

                        // The checks run in order and the first match wins: a file counts as
                        // audio, image, video or other, never as two. Rows matching none of them
                        // add no size but are still collected in files.
                        if(MediaFileScanner.isAudioFile(MainActivity.this, cursor)) {
                            musicSize += size;
                        }
                        else if(MediaFileScanner.isImageFile(MainActivity.this, cursor)) {
                            imagesSize += size;
                        }
                        else if(MediaFileScanner.isVideoFile(MainActivity.this, cursor)) {
                            videosSize += size;
                        }
                        else if(MediaFileScanner.isOtherFile(MainActivity.this, cursor)) {
                            otherSize += size;
                        }

                        // Published on every row, whichever category grew, so the loop sees each
                        // file's contribution.
                        publishProgress(otherSize);
                    }
                    while (cursor.moveToNext());
                }
            }
            finally {
                if(cursor != null) {
                    cursor.close();
                }
            }
            // Assigned only after the cursor is closed, including when the scan was cancelled
            // part-way.
            FileUtils.scannedFiles = files;
            return null;
        }


    }
    /**
     * Shows the last saved figures at once, then sets drawStorage to false so the refresh loop
     * stops redrawing until the background scan's onPostExecute sets it back to true. Nothing
     * moves on screen between the cached picture and the final result.
     */
    private void loadSavedStorage(){

        drawStorage=true;

        // Missing keys read as 0, and computePercentages rebuilds totalSize from the parts anyway.
        totalSize = cachePrefs.getLong("total_size",0);
        freeSize =  cachePrefs.getLong("free_size", 0);
        musicSize =  cachePrefs.getLong("music_count", 0);
        imagesSize =  cachePrefs.getLong("images_count", 0);
        videosSize =  cachePrefs.getLong("videos_count", 0);
        otherSize =  cachePrefs.getLong("other_count", 0);
        appsSize =  cachePrefs.getLong("apps_count", 0);

        computePercentages();

        updateStorageUi();

        // Set only after the single draw above has been posted. From here the refresh loop draws
        // nothing until the new scan's onPostExecute sets it back to true.
        drawStorage=false;

        // The rescan keeps the cache current; its results replace the cached picture only at
        // finishLoading.
        storageTask = new StorageScanTask();
        storageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Builds six segments in a fixed order with one colour each: music, images, videos, apps,
     * other and free. A fresh list is made on every call, then the bar is redrawn.
     */
    private void updateChart(){

        chartSegments = new ArrayList<ChartSegment>();
        segment = new ChartSegment();

        segment.percent=musicPercent;
        segment.color=getResources().getColor(R.color.colorPink);
        chartSegments.add(segment);
        segment = new ChartSegment();

        segment.percent=imagesPercent;
        segment.color=getResources().getColor(R.color.colorGreen);
        chartSegments.add(segment);
        segment = new ChartSegment();

        segment.percent=videosPercent;
        segment.color=getResources().getColor(R.color.colorYellow);
        chartSegments.add(segment);
        segment = new ChartSegment();

        segment.percent=appsPercent;
        segment.color=getResources().getColor(R.color.colorAccent);
        chartSegments.add(segment);
        segment = new ChartSegment();

        segment.percent=otherPercent;
        segment.color=getResources().getColor(R.color.colorOtherBlue);
        chartSegments.add(segment);
        segment = new ChartSegment();

        segment.percent=freePercent;
        segment.color=getResources().getColor(R.color.colorTextWhite);
        chartSegments.add(segment);

        storageSeekBar.setSegments(chartSegments);
        storageSeekBar.invalidate();

    }

    /**
     * The support link asks the server for the number of the SIM's country; numberReturned calls it.
     */
    public void callSupport(View view) {
        // The reply comes back on the bus as a PhoneEvent or a PhoneErrorEvent, handled below.
        new Communicator(this).getSupportPhoneNumber();
    }

    @Subscribe
    public void numberNotReturned(PhoneErrorEvent event) {
        Toast.makeText(this, R.string.unable_to_retrieve_number, Toast.LENGTH_SHORT).show();
    }

    @Subscribe
    public void numberReturned(PhoneEvent event) {

        // The number is written to the cache preferences before use, so it is kept under
        // supportPhoneKey.
        String phoneNumber = event.getPhoneResponse().getPhoneNumber();


        SharedPreferences prefs = getSharedPreferences("cache", MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();

        edit.putString(AppConfig.supportPhoneKey, phoneNumber);
        edit.commit();

        // Reading the value back turns a null number into the "na" default, since putString with
        // null removes the key, and that leads to the toast below.
        String number = prefs.getString(AppConfig.supportPhoneKey,"na");

        if(!number.equals("na")) {

            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + number));

            // The call starts only if CALL_PHONE is already granted; otherwise nothing happens and
            // no permission is requested.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                startActivity(intent);
            }
        }
        else{
            Toast.makeText(this, R.string.unable_to_retrieve_number, Toast.LENGTH_SHORT).show();
        }
    }
}
