/*
 * Scans the device for junk and shows it in four expandable categories: app cache, residual files,
 * ad files and downloads. onCreate builds the views and the categories, and every onResume resets
 * the totals and item lists and plays a 500 ms bar animation. When the animation ends, a repeating
 * 100 ms size refresh starts along with two AsyncTasks: one asks each listed app's cache size
 * through a reflected PackageManager call, the other walks MediaStore file rows and sorts paths
 * into categories. Both scans write the shared totals and category lists, and a latch with a count
 * of two stops the refresh once both have reported. The clean button is enabled after the file
 * scan and passes the chosen items to CleanerActivity.
 */
package valmerel.litecleaner;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import valmerel.litecleaner.adapters.CategoryListAdapter;
import valmerel.litecleaner.common.BaseActivity;
import valmerel.litecleaner.database.CacheDatabaseHelper;
import valmerel.litecleaner.models.AppCategory;
import valmerel.litecleaner.models.AppInfo;
import valmerel.litecleaner.scan.ScanView;
import valmerel.litecleaner.utils.FileUtils;
import valmerel.litecleaner.utils.MediaFileScanner;

/**
 * Implements ScanView itself, so the scan start and completion calls routed through callback come
 * back to methods in this class.
 */
public class JunkActivity extends BaseActivity implements ScanView {
    /**
     * Used to log output on the console
     */
    private static final String TAG = JunkActivity.class.getName();
    /**
     * Kept so onPause can cancel whichever scan is still running.
     */
    private CacheSizeTask cacheTask;
    private MediaFileScanTask fileTask;
    private ExpandableListView categoriesList;
    /**
     * Filtered copy of installedApplications that CacheSizeTask walks; its size is the number of
     * stats callbacks checkAllScanned waits for.
     */
    private ArrayList<ApplicationInfo> installedApps;
    private CategoryListAdapter categoryAdapter;
    /**
     * Handle to getPackageSizeInfo, which is not part of the public PackageManager API and is
     * looked up by reflection in onCreate; it stays null if that lookup throws.
     */
    private Method packageSizeMethod;
    /**
     * This counter is incremented by the {@link CacheSizeTask CacheSizeTask} callback.
     * <p/>
     * Counts the number or packages scanned for the junk clean
     */
    private volatile long scannedCount;

    /**
     * {@link #onScanFinished()} counts down this latch and when it reaches 0 both scans
     * have finished, so the periodic UI update is stopped
     */
    private CountDownLatch latch;

    /**
     * Used to periodically update the UI so when calculating for example the size of each
     * used package the UI dont refresh ecery millisecond making it flicker
     */
    private Handler handler;

    /**
     * Set in {@link #startRepeating()}
     */
    private int updateDelay;

    /**
     * The button that triggers the cleaning of the junk files
     */
    private Button cleanButton;

    /**
     * Callback that starts the scans and is told when scanning is done
     */
    ScanView callback;


    /**
     * Stores references to applications wrapped in {@link AppCategory AppCategory} objects
     * used for {@link CategoryListAdapter CategoryListAdapter} to properly bind the information
     * in {@link JunkActivity JunkActivity}
     */
    private List<AppCategory> categories = new ArrayList<>();

    /**
     * Also held in categories at positions 0 to 3 in this order, which onResume relies on when it
     * collapses groups by index.
     */
    private AppCategory cacheCategory;
    private AppCategory residualCategory;
    private AppCategory adCategory;
    private AppCategory downloadCategory;

    /**
     * Preferences holding whether the junk data was already loaded
     */
    private SharedPreferences cachePrefs;

    /**
     * Displays the total cache or junk size for individual cache/junk files
     */
    TextView sizeText;
    /**
     * A loading indicator, shown while the scan for junk is running
     */
    ProgressBar progressBar;
    /**
     * Shows the cache deletion message
     */
    TextView settingsLink;
    PackageManager packageMan;
    SharedPreferences prefs;
    /**
     * Every application returned by the package manager; only the filtered installedApps is
     * scanned.
     */
    List<ApplicationInfo> installedApplications;
    View rootView;
    View barView;
    /**
     * Set false in onCreate and true at the start of each onResume.
     */
    volatile boolean scanning;
    

    /**
     * The folowing arrays are used to store the data that is to be deleted once the
     * clean button is clicked
     */
    private ArrayList<AppInfo> downloadItems = null;
    /**
     * Assigned from each category's getItems() at the end of MediaFileScanTask.doInBackground;
     * cleanJunk reads them.
     */
    private ArrayList<AppInfo> adItems = null;
    private ArrayList<AppInfo> residualItems = null;

    /**
     * Total sizes in bytes for the cache, ad, residual and download junk
     */
    volatile long cacheTotal;
    /**
     * These three are written on the file-scan thread and read on the UI thread by updateJunkSize
     * and cleanJunk.
     */
    long adTotal;
    long residualTotal;
    long downloadTotal;

    /**
     * Sets the user info reported to Crashlytics
     */
    private void configureCrashlytics() {
        // Fixed identifier, email and name values are attached to Crashlytics reports from this
        // process.
        Crashlytics.setUserIdentifier("OtherActivity");
        Crashlytics.setUserEmail("tester@mail.example");
        Crashlytics.setUserName("Sample Tester");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Fabric is started before configureCrashlytics so the user setters act on a running
        // Crashlytics kit.
        io.fabric.sdk.android.Fabric.with(this, new Crashlytics());
        configureCrashlytics();

        packageMan = getPackageManager();

        try {
            // Looks up getPackageSizeInfo(String, IPackageStatsObserver); a failure only prints or
            // drops the exception and leaves packageSizeMethod null.
            packageSizeMethod = packageMan.getClass()
                    .getMethod("getPackageSizeInfo", String.class,
                            android.content.pm.IPackageStatsObserver.class);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (Exception e) {
        }

        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        // currentScreen and noticeVisibility are inherited from BaseActivity; the screen index
        // depends on whether the pro version is active.
        currentScreen = ShieldApp.isAppPro() ? 8 : 9;
        scanning = false;
        noticeVisibility = View.INVISIBLE;
        prefs = getSharedPreferences("service", MODE_PRIVATE);
        // Inflates the layout into BaseActivity's contentFrame; the views below are looked up from
        // that returned root.
        rootView = getLayoutInflater().inflate(R.layout.activity_junk, contentFrame);
        cleanButton = (Button) rootView.findViewById(R.id.buttonCleanJunkFiles);
        // Stays disabled until setFileScanDone(true), so cleanJunk never runs before the file
        // lists exist.
        cleanButton.setEnabled(false);
        // The animation listener and MediaFileScanTask call through callback, which here points
        // back at this activity.
        callback = JunkActivity.this;
        cachePrefs = getSharedPreferences("cache", MODE_PRIVATE);
        sizeText = (TextView) rootView.findViewById(R.id.textViewJunkSize);
        barView = rootView.findViewById(R.id.linear1);
        categoriesList = (ExpandableListView) rootView.findViewById(R.id.expandableListViewJunkCategories);
        progressBar = (ProgressBar)rootView.findViewById(R.id.progressBar);


        // Must finish before the adapter is built below, because the adapter receives the
        // categories list that this call fills.
        initCategories();

        settingsLink = (TextView) findViewById(R.id.goToSettingsJunk);
        Spannable wordtoSpan = new SpannableString(getString(R.string.delete_cache_message));
        // The span runs from character 107 up to 126 of the message, so setSpan only accepts a
        // delete_cache_message string of at least 126 characters.
        wordtoSpan.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 107, 126, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        settingsLink.setText(wordtoSpan);

        settingsLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the system internal storage settings screen.
                startActivity(new Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS));
            }
        });
        categoryAdapter = new CategoryListAdapter(categories);
        categoriesList.setAdapter(categoryAdapter);

        categoriesList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
                // Refreshes the adapter on every group tap; returning false lets the list still
                // perform its default expand or collapse.
                categoryAdapter.notifyDataSetChanged();
                return false;
            }
        });
        categoriesList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int i) {
            }
        });
        categoriesList.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int i) {
            }
        });
        categoriesList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int i, int i1, long l) {
                return false;
            }
        });

        // Reassigns prefs from the "service" file to the "accessi" file; "notify" is written as
        // the string "true" only when the key is absent, so a stored value is never overwritten.
        prefs = getSharedPreferences("accessi", MODE_PRIVATE);
        if(!prefs.contains("notify")) {
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString("notify","true");
            edit.apply();
        }

    }

    @Override
    protected void onResume() {

        super.onResume();
        // selectedScreen is inherited from BaseActivity and is set to this screen on each return
        // to it.
        selectedScreen = currentScreen;
        progressBar.setVisibility(View.VISIBLE);
        noticeVisibility = View.INVISIBLE;
        hintVisibility = View.INVISIBLE;
        scanning = true;
        installedApplications = packageMan.getInstalledApplications(PackageManager.GET_META_DATA);
        installedApps = new ArrayList<>();
        for (ApplicationInfo packageInfo : installedApplications) {
            // Apps whose FLAG_SYSTEM bit is set are left out, and the remaining count is how many
            // cache callbacks the latch waits for.
            if ((packageInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 1 &&
                    (packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 1)
                installedApps.add(packageInfo);
        }

        // Two count-downs release this latch: one from checkAllScanned() when every package's
        // cache stats have arrived, and one from setFileScanDone(true) after the media file scan. Only
        // when both have happened is the periodic refresh stopped and a final size shown.
        latch = new CountDownLatch(2);

        // Group positions 0 to 3 match the order in which initCategories inserts cache, residual,
        // ad and download categories.
        categoriesList.collapseGroup(0);
        categoriesList.collapseGroup(1);
        categoriesList.collapseGroup(2);
        categoriesList.collapseGroup(3);

        //Zero the global sizes
        cacheTotal = 0;
        // Every resume rescans from zero; CacheSizeTask also zeroes cacheTotal and scannedCount
        // when it starts.
        adTotal = 0;
        residualTotal = 0;
        downloadTotal = 0;

        cacheCategory.setSize("0MB");
        residualCategory.setSize("0MB");
        adCategory.setSize("0MB");
        downloadCategory.setSize("0MB");
        // Cleared so a second resume does not list the same entries twice on top of the earlier
        // scan's items.
        cacheCategory.getItems().clear();
        residualCategory.getItems().clear();
        adCategory.getItems().clear();
        downloadCategory.getItems().clear();

        // Created on the main thread, so updateRunnable and its reposts run there and may touch
        // views.
        handler = new Handler();

        int color1 = getResources().getColor(R.color.colorGreen);
        int color2 = getResources().getColor(R.color.colorAccent);

        // Widens the bar from its current measured width to the full screen width in pixels.
        ValueAnimator anim = ValueAnimator.ofInt(barView.getMeasuredWidth(),
                getApplicationContext().getResources().getDisplayMetrics().widthPixels);

        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int val = (Integer) valueAnimator.getAnimatedValue();
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) barView.getLayoutParams();
                layoutParams.width = val;
                barView.setLayoutParams(layoutParams);
            }
        });

        // Fades the bar colour from green to the accent colour while the width grows.
        ValueAnimator colorAnim = ValueAnimator.ofObject(new ArgbEvaluator(), color1, color2);
        colorAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                barView.setBackgroundColor((Integer) animator.getAnimatedValue());
            }

        });
        AnimatorSet animator = new AnimatorSet();
        animator.playTogether(anim, colorAnim);
        // Both animators share the 500 ms duration, so they finish together.
        animator.setDuration(500);
        animator.start();
        // The listener is added after start() but still gets onAnimationEnd, which fires only when
        // the 500 ms run completes.
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {

                // When the stored flag is set, the saved junk rows are only written to the log;
                // the cursor is closed right away and the scan below does not use it.
                if (cachePrefs.getBoolean("is_junk_loaded_junk", false)) {
                    //Dump the stored junk entries to the log
                    CacheDatabaseHelper mDb = CacheDatabaseHelper.getInstance(JunkActivity.this);

                    Cursor junkCursor = mDb.queryJunkFiles();
                    DatabaseUtils.dumpCursor(junkCursor);
                    junkCursor.close();

                }
                //Start periodically refreshing the total junk size
                startRepeating();
                //Start the cache scan and the file scan
                callback.startCacheScan();
                // Both tasks use AsyncTask.execute and so share its default serial executor; the
                // file scan starts after CacheSizeTask.doInBackground returns, which happens once
                // all size requests have been sent, not when their results arrive.
                callback.startFileScan();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    @Override
    public void startCacheScan() {

        // A new task is created each time because an AsyncTask instance can be executed only once.
        cacheTask = new CacheSizeTask();
        cacheTask.execute();
    }

    @Override
    public void startFileScan() {

        fileTask = new MediaFileScanTask();
        fileTask.execute();
    }

    @Override
    public void setFileScanDone(boolean done) {

        if (done) {
            // Reached from onPostExecute on the main thread, so the button can be enabled
            // directly; this counts as the file scan's single latch tick.
            cleanButton.setEnabled(true);
            //The file scan is complete
            onScanFinished();
        }
    }


    /**
     * The first refresh runs at once on the calling thread, the main thread via onAnimationEnd;
     * each run then reposts itself every updateDelay milliseconds.
     */
    void startRepeating() {
        //Number of milliseconds to wait between sizeText.setText on cache scan
        updateDelay = 100;
        // Start periodically updating
        updateRunnable.run();
    }

    /**
     * removeCallbacks drops the pending repost, ending the loop; with completed true a last
     * refresh is sent through runOnUiThread because checkAllScanned can reach this from a binder
     * thread.
     */
    void stopRepeatingTask(boolean completed) {
        // Stop the periodic update and perform a final updateView if on UI Thread
        handler.removeCallbacks(updateRunnable);
        if (completed) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateJunkSize();
                }
            });
        }
    }

    /**
     * Ticks the latch once, on the callback whose count equals the number of scanned apps: with 40
     * apps, the 40th callback ticks it. Calls are serialized by the lock in the observer, so
     * equality is hit only once per scan.
     */
    private boolean checkAllScanned() {

        if (scannedCount == installedApps.size()) {
            onScanFinished();
            return true;
        }
        return false;
    }

    /**
     * Counts down the latch and stops the periodic update once both scans are done.
     */
    private void onScanFinished() {

        // With the starting count of two, the first scan to finish leaves 1 and only logs; the
        // second brings it to 0 and stops the refresh with a final update, whichever order they
        // finish in.
        latch.countDown();
        if (latch.getCount() == 0) {
            stopRepeatingTask(true);
            Log.d(TAG, "onScanFinished(): latch 0, calling stopRepeatingTask");
        } else {
            Log.d(TAG, "onScanFinished(): latch not 0, awaiting");
        }
    }


    /**
     * The repost sits in finally, so a failing update does not end the refresh loop; only
     * removeCallbacks in stopRepeatingTask ends it.
     */
    Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                updateJunkSize();
            } finally {
                handler.postDelayed(updateRunnable, updateDelay);
            }
        }
    };

    private void updateJunkSize() {
        // Sums the four byte totals, written by the background scans, and refreshes the list so
        // each category's setSize text shows.
        sizeText.setText(FileUtils.formatSize((cacheTotal + residualTotal + downloadTotal + adTotal)));
        categoryAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onPause() {

        // Both tasks are cancelled and the refresh stopped without a final update; onResume later
        // resets everything and starts fresh scans.
        if (null != cacheTask) {
            cacheTask.cancel(true);
        }
        if (null != fileTask) {
            fileTask.cancel(true);
        }
        stopRepeatingTask(false);
        super.onPause();
    }

    @Override
    protected void onDestroy() {

        // Removes any still-pending refresh so the handler posts nothing after the activity is
        // destroyed.
        stopRepeatingTask(false);
        super.onDestroy();
    }

    /**
     * Click handler of the clean button, passes the selected junk to {@link CleanerActivity}
     *
     * @param view
     */
    public void cleanJunk(View view) {

        // Converts cache bytes to whole mebibytes with Math.round: 1,572,864 bytes is 1.5 and
        // becomes 2, and 5,242,880 bytes becomes 5.
        int cacheSizeMb = (int) Math.round((double) cacheTotal / 1048576.00);
        Intent intent = new Intent(JunkActivity.this, CleanerActivity.class);

        // Only a flag and the cache size in MB are sent for cache junk; the per-app cache items
        // are not passed on.
        if(cacheCategory.isChecked()) {
            intent.putExtra("clean", true);
            intent.putExtra("ram_size", cacheSizeMb);
        }

       // A checked category sends its whole list under "apps1"; otherwise only the items checked
       // one by one are sent, and the extra is left out when none are.
       if(residualCategory.isChecked()) {
            // residualItems, adItems and downloadItems stay null until MediaFileScanTask finishes.
            // The clean button is enabled only from setFileScanDone(true), which runs after that, so
            // all three lists are set by the time it can be clicked.
            if(residualItems.size() > 0) {
                intent.putParcelableArrayListExtra("apps1", residualItems);
            }
        } else {
            if(residualItems.size() > 0) {
                ArrayList<AppInfo> appInfoList = new ArrayList<>();
                for(AppInfo appInfo : residualItems) {
                    if(appInfo.isChecked()) appInfoList.add(appInfo);
                }
                if(appInfoList.size() != 0) {
                    intent.putParcelableArrayListExtra("apps1", appInfoList);
                }
            }
        }

        // Ad items follow the same rule as residual items under the key "apps2".
        if(adCategory.isChecked()) {
            if(adItems.size() > 0) {
                intent.putParcelableArrayListExtra("apps2", adItems);
            }
        } else {
            if(adItems.size() > 0) {
                ArrayList<AppInfo> appInfoList = new ArrayList<>();
                for(AppInfo appInfo : adItems) {
                    if(appInfo.isChecked()) appInfoList.add(appInfo);
                }
                if(appInfoList.size() != 0) {
                    intent.putParcelableArrayListExtra("apps2", appInfoList);
                }
            }
        }

        // Download items go under "apps3"; this category starts unchecked, so by default only
        // individually checked downloads are sent.
        if(downloadCategory.isChecked()) {
            if(downloadItems.size() > 0) {
                intent.putParcelableArrayListExtra("apps3", downloadItems);
            }
        } else {
            if(downloadItems.size() > 0) {
                ArrayList<AppInfo> appInfoList = new ArrayList<>();
                for(AppInfo appInfo : downloadItems) {
                    if(appInfo.isChecked()) appInfoList.add(appInfo);
                }
                if(appInfoList.size() != 0) {
                    intent.putParcelableArrayListExtra("apps3", appInfoList);
                }
            }
        }

       // CleanerActivity receives only the extras chosen above, possibly none of them.
       startActivity(intent);
    }

    @Override
    public void back(View view) {
        // Closes the screen; onPause then cancels any running scan.
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Creates the four junk categories on a background thread
     */
    private void initCategories() {

        // The four categories are created on a separate thread. onResume() calls setSize on them
        // and collapses groups 0 to 3, so this thread is waited for here.
        Thread th = new Thread() {
            // Runs on a daemon thread, and initCategories waits on join, so this code behaves as
            // if it ran inline in onCreate.
            public void run() {
                super.run();

                // Each category starts checked, except downloads, with a "0MB" size; add at
                // explicit positions fixes the cache, residual, ad, download order.
                cacheCategory = new AppCategory();
                cacheCategory.setName(getResources().getString(R.string.cache_junk));
                cacheCategory.setChecked(true);
                cacheCategory.setSize("0MB");
                categories.add(0, cacheCategory);

                residualCategory = new AppCategory();
                residualCategory.setName(getResources().getString(R.string.residual_junk_files));
                residualCategory.setChecked(true);
                residualCategory.setSize("0MB");
                categories.add(1, residualCategory);

                adCategory = new AppCategory();
                adCategory.setName(getResources().getString(R.string.ad_junk));
                adCategory.setChecked(true);
                adCategory.setSize("0MB");
                categories.add(2, adCategory);

                downloadCategory = new AppCategory();
                downloadCategory.setName(getResources().getString(R.string.downloads));
                downloadCategory.setChecked(false);
                downloadCategory.setSize("0MB");
                categories.add(3, downloadCategory);
            }
        };
        // Daemon status keeps the thread from holding the process open, and join blocks until all
        // four categories exist; an interrupt is only printed.
        th.setDaemon(true);
        th.start();
        try {
            th.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Collects the cache size of every installed app through getPackageSizeInfo
     */
    class CacheSizeTask extends AsyncTask<Void, Long, List<AppInfo>> {

        /**
         * The loop only sends asynchronous size requests; results arrive later in
         * onGetStatsCompleted, and the returned list is never filled.
         */
        @Override
        protected List<AppInfo> doInBackground(final Void... params) {


            final ArrayList<AppInfo> list = new ArrayList<>();
            cacheTotal = 0;
            scannedCount = 0;
            for (final ApplicationInfo app : installedApps) {
                if (!isCancelled()) {
                    try {
                        // Calls getPackageSizeInfo on the package manager with this app's package
                        // name and a fresh observer stub; a failing call is printed or ignored and
                        // this app then sends no callback.
                        packageSizeMethod.invoke(packageMan, app.packageName,
                                new android.content.pm.IPackageStatsObserver.Stub() {
                                    @Override
                                    public void onGetStatsCompleted(final PackageStats pStats, boolean succeeded) {
                                        final AppInfo appInfo = new AppInfo();
                                        // Callbacks can arrive on several binder threads at
                                        // once; taken one at a time, no count or size is lost
                                        // and the latch is counted down once.
                                        synchronized (JunkActivity.this) {
                                            // The count and total change under the activity lock,
                                            // so concurrent callbacks each add exactly once.
                                            scannedCount++;
                                            cacheTotal += pStats.cacheSize;

                                            appInfo.setName(packageMan.getApplicationLabel(app).toString());
                                            appInfo.setIcon(app.loadIcon(packageMan));
                                            appInfo.setSize(FileUtils.formatSize(pStats.cacheSize));

                                            // An app whose cache formats as "0 Bytes" is still
                                            // counted in scannedCount but gets no entry in the
                                            // cache category.
                                            if(!"0 Bytes".equals(appInfo.getSize())) {
                                            cacheCategory.addItem(appInfo);
                                            }

                                            //Send the cache sizes found also add the cacheSize to get the global size
                                            publishProgress(cacheTotal, cacheTotal);

                                            //Once every package is scanned, count down the latch
                                            checkAllScanned();
                                        }
                                    }
                                });
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (java.lang.reflect.InvocationTargetException e) {
                        e.printStackTrace();
                    } catch (Exception ignored) {
                    }
                }else{
                    // On cancellation the total is zeroed and no further requests are sent, though
                    // callbacks for requests already sent can still arrive and add to it.
                    cacheTotal = 0;
                    break;
                }
            }
            return list;
        }

        @Override
        protected void onProgressUpdate(Long... progress) {
            // Reads the cacheTotal field instead of the progress arguments, so the label shows the
            // latest total even if updates are merged.
            super.onProgressUpdate(progress);
            //Update the cache total size
            cacheCategory.setSize(FileUtils.formatSize(cacheTotal));
        }

        // Called once the background activity has completed
        @Override
        protected void onPostExecute(List<AppInfo> result) {
            // Nothing is done here; the end of the cache scan is detected by checkAllScanned, not
            // by this task finishing.
            super.onPostExecute(result);
        }
    }

    /**
     * Walks every file row of the external MediaStore and sorts each path into the residual, ad or
     * download category while summing their sizes.
     */
    class MediaFileScanTask extends AsyncTask<Void, Long, List<AppInfo>> {

        /**
         * This method updates the category sizes for residual,ad and download items.
         * <p/>
         * residualCategory
         * adCategory
         * downloadCategory
         */
        @Override
        protected void onProgressUpdate(Long... progress) {

            super.onProgressUpdate(progress);

            // Argument order is residual, ad, download, matching every publishProgress call in
            // doInBackground.
            residualCategory.setSize(FileUtils.formatSize(progress[0]));
            adCategory.setSize(FileUtils.formatSize(progress[1]));
            downloadCategory.setSize(FileUtils.formatSize(progress[2]));
        }

        @Override
        protected List<AppInfo> doInBackground(Void... params) {

            // Only each row's path and size are requested, with no selection or sort order.
            Uri fileUri = MediaStore.Files.getContentUri("external");
            Cursor cursor = null;
            String[] projection = new String[]{MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.SIZE};
            try {
                if (fileUri != null) {
                    cursor = getContentResolver().query(fileUri, projection, null, null, null);
                }
                // A null or empty cursor skips the loop, but the category lists and sizes are
                // still assigned below.
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        if (isCancelled()) {
                            Log.e(TAG, "doInBackground: cancelled");
                            break;
                        }

                        final String path = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
                        final int fileSize = cursor.getInt(cursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE));
                        // The tests run in order and the first match wins, so a path falls into at
                        // most one category. An empty folder is listed as residual but adds no
                        // size and publishes no progress.
                        if(MediaFileScanner.isEmptyFolder(JunkActivity.this,path,fileSize)) {
                            File emptyFolder = new File(path);
                            AppInfo appInfo = new AppInfo();
                            // The shown name is the last 15 characters of the absolute path:
                            // "/sdcard/Download/report.pdf" becomes "load/report.pdf".
                            appInfo.setName(emptyFolder.getAbsolutePath().substring(emptyFolder.getAbsolutePath().length() - 15));
                            appInfo.setPath(emptyFolder.getAbsolutePath());
                            appInfo.setIcon(getResources().getDrawable(R.drawable.icon_apps));
                            residualCategory.addItem(appInfo);
                        } else if(MediaFileScanner.isResidualFolder(JunkActivity.this, path)) {
                            File residualDirectory = new File(path);
                            AppInfo appInfo = new AppInfo();
                            appInfo.setName(residualDirectory.getAbsolutePath().substring(residualDirectory.getAbsolutePath().length() -15));
                            appInfo.setPath(residualDirectory.getAbsolutePath());
                            appInfo.setIcon(getResources().getDrawable(R.drawable.icon_residual));
                            residualCategory.addItem(appInfo);

                            // A residual folder counts the size FileUtils reports for its whole
                            // folder, not the SIZE value from the cursor.
                            residualTotal += FileUtils.getFolderSize(residualDirectory);
                            publishProgress(residualTotal,adTotal,downloadTotal);
                        } else if(MediaFileScanner.isAdFolder(JunkActivity.this, path)) {
                            File adDirectory = new File(path);
                            AppInfo appInfo = new AppInfo();
                            appInfo.setName(adDirectory.getAbsolutePath().substring(adDirectory.getAbsolutePath().length() - 15));
                            appInfo.setPath(adDirectory.getAbsolutePath());
                            appInfo.setIcon(getResources().getDrawable(R.drawable.icon_residual));
                            adCategory.addItem(appInfo);

                            // Ad folders are measured the same way as residual folders and added
                            // to adTotal.
                            adTotal += FileUtils.getFolderSize(adDirectory);
                            publishProgress(residualTotal,adTotal,downloadTotal);
                        } else if(MediaFileScanner.isDownloadFile(JunkActivity.this, path)) {

                            File downloadFile = new File(path);
                            AppInfo appInfo = new AppInfo();
                            appInfo.setName(downloadFile.getAbsolutePath().substring(downloadFile.getAbsolutePath().length() -15));
                            appInfo.setPath(downloadFile.getAbsolutePath());
                            appInfo.setIcon(getResources().getDrawable(R.drawable.icon_junk_files));
                            downloadCategory.addItem(appInfo);

                            // Download files add File.length(), so the integer size read from the
                            // cursor is used only by the empty-folder test.
                            downloadTotal += downloadFile.length();
                            publishProgress(residualTotal,adTotal,downloadTotal);

                        }
                    } while (cursor.moveToNext());
                }

                //we need to transmit the data even if the task is canceled by the user
                residualCategory.setSize(FileUtils.formatSize(residualTotal));
                // These fields are set on the background thread before onPostExecute enables the
                // clean button.
                residualItems = residualCategory.getItems();
                adCategory.setSize(FileUtils.formatSize(adTotal));
                adItems = adCategory.getItems();
                downloadCategory.setSize(FileUtils.formatSize(downloadTotal));
                downloadItems = downloadCategory.getItems();

                // The returned list goes to onPostExecute, which passes it only to super.
                return downloadItems;

            } finally {
                // The cursor is closed on every exit from the try, including a cancelled break or
                // a thrown exception.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        // Called once the background activity has completed
        @Override
        protected void onPostExecute(List<AppInfo> appInfos) {
            super.onPostExecute(appInfos);
            // The loader hides when the file scan ends, even if cache callbacks are still
            // arriving.
            progressBar.setVisibility(View.GONE);
            categoryAdapter.notifyDataSetChanged();
            // AsyncTask calls onPostExecute only when the task was not cancelled, so a scan
            // stopped in onPause never enables the button or ticks the latch.
            callback.setFileScanDone(true);
        }
    }

}
