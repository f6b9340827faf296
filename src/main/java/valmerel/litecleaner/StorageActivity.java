/*
 * Storage breakdown screen: it measures how much external storage music, images, videos, installed
 * user apps and other files take, and shows the split as a segmented bar, a used/total text and a
 * tappable category list. Each onResume either starts a live scan with a 100 ms on-screen refresh
 * loop, or first shows sizes cached in the "cache" preferences and then rescans. ScanStorageTask
 * sums MediaStore file sizes and APK sizes into volatile fields on a worker thread and recomputes
 * percentages as it goes, while the main thread reads those fields to redraw. When a scan
 * completes, sizes are saved back to the cache and the list is built or refreshed; onPause cancels
 * the scan and stops the refresh loop.
 */
package valmerel.litecleaner;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rowanimation.RowAnimationAdapter;

import valmerel.litecleaner.adapters.DividerItemDecoration;
import valmerel.litecleaner.adapters.RecyclerItemClickListener;
import valmerel.litecleaner.adapters.StorageCategoryAdapter;
import valmerel.litecleaner.common.BaseActivity;
import valmerel.litecleaner.models.ChartSegment;
import valmerel.litecleaner.models.CustomSeekBar;
import valmerel.litecleaner.settings.Refreshable;
import valmerel.litecleaner.settings.ValuePresenter;
import valmerel.litecleaner.settings.ValueView;
import valmerel.litecleaner.utils.FileUtils;
import valmerel.litecleaner.utils.GeneralUtils;
import valmerel.litecleaner.utils.MediaFileScanner;

public class StorageActivity extends BaseActivity implements ValueView {

    /**
     * Refreshed on every onResume; the matching ValueView callback showValue does nothing here.
     */
    Refreshable presenter;

    /**
     * Both arrays use the list order music, images, videos, apps, other, which the scan result
     * labels and the click handler follow.
     */
    String[] categoryNames = null;
    Drawable[] categoryIcons = null;

    private PackageManager packageManager;
    /**
     * Read once in onCreate; every scan walks this snapshot, so apps installed later are only
     * counted once onCreate runs again.
     */
    private List<ApplicationInfo> installedApps;
    /**
     * Created on the main thread in onResume, so refreshRunnable runs there; finishScan relies on
     * it being set.
     */
    private Handler handler;
    private SharedPreferences cachePrefs;

    // Category list data
    public RecyclerView categoryList;
    StorageCategoryAdapter categoryAdapter;
    private TextView junkSizeText;
    private TextView freeSizeText;
    private ProgressBar progressBar;
    public CustomSeekBar seekBar;

    private View rootView;
    /**
     * Byte counts written by the scan thread and read on the main thread, hence volatile; after
     * each recompute totalSize is free space plus the five categories.
     */
    private volatile long totalSize, freeSize, musicSize, imagesSize, appsSize, videosSize, otherSize;
    /**
     * Whole-number percentages, truncated and then raised to at least 1 for each category, that
     * feed the chart segments.
     */
    private volatile float musicPercent = 0, imagesPercent = 0, videosPercent = 0, appsPercent = 0, otherPercent = 0, freePercent = 0;

    // Chart data
    private ArrayList<ChartSegment> chartSegments;
    private ChartSegment segment;

    private static final String TAG = StorageActivity.class.getSimpleName();

    /**
     * Created on the first finished scan and then refilled in place, since the adapter keeps a
     * reference to this same array.
     */
    private String[] sizeLabels;

    ScanStorageTask scanTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fade transition
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);

        // Inflates into the frame provided by BaseActivity; all later view lookups go through
        // rootView.
        rootView = getLayoutInflater().inflate(R.layout.activity_storage, contentFrame);

        currentScreen = 1;

        presenter = new ValuePresenter(this);

        // Get the category names and category icons
        categoryNames = new String[]{
                getResources().getString(R.string.music),
                getResources().getString(R.string.images),
                getResources().getString(R.string.videos),
                getResources().getString(R.string.apps),
                getResources().getString(R.string.other)
        };

        categoryIcons = new Drawable[]{
                getResources().getDrawable(R.drawable.icon_music),
                getResources().getDrawable(R.drawable.icon_images),
                getResources().getDrawable(R.drawable.icon_videos),
                getResources().getDrawable(R.drawable.icon_apps),
                getResources().getDrawable(R.drawable.icon_other)
        };

        categoryList = (RecyclerView) rootView.findViewById(R.id.listViewStorageCategories);
        categoryList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        categoryList.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        junkSizeText = (TextView) rootView.findViewById(R.id.textViewJunkSize);
        freeSizeText = (TextView) rootView.findViewById(R.id.textViewStorageFree);

        // Used for getting applications installed
        packageManager = getPackageManager();
        installedApps = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);

        // Setup progress bar and chart view
        progressBar = (ProgressBar) rootView.findViewById(R.id.v1);
        seekBar = (CustomSeekBar) rootView.findViewById(R.id.progressBar);

        // Load ads if enabled
        adView = (AdView) findViewById(R.id.adView);
        if (AppConfig.AdGate.isAdsEnabled()) {
            // Set ads up

            adView.loadAd(GeneralUtils.createAdRequest());
        } else {
            // Hide the view
            adView.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Ad Management
        if(adView != null) adView.resume();

        currentScreen = 1;
        selectedScreen = 1;

        presenter.refresh();

        cachePrefs = getSharedPreferences("cache", Context.MODE_PRIVATE);

        // Get leftover space
        freeSize = cachePrefs.getLong("free_size", 0);

        handler = new Handler();

        freeSizeText.setText(R.string.start_values);
        junkSizeText.setText("0%");

        // Set the progress bar background
        Drawable bg = getResources().getDrawable(R.drawable.background);
        // Shows the full progress bar and hides the chart until the first updateProgressText call
        // swaps them.
        progressBar.setProgressDrawable(bg);
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(100);
        seekBar.setVisibility(View.INVISIBLE);

        // Read cached total and free size
        totalSize = cachePrefs.getLong("total_size", 0);
        freeSize = cachePrefs.getLong("free_size", 0);

        // Check if there is any data from previous recording in cache
        Boolean wasStorageCacheSaved = cachePrefs.getBoolean("is_storage_cache_saved", false);
        // Without cached sizes, a live scan starts after a 300 ms delay on a background thread;
        // the start is posted back to the UI thread, where AsyncTask.execute and the Handler loop
        // have to begin.
        if (!wasStorageCacheSaved) {

            new Thread(new Runnable() {
                public void run() {
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    StorageActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            startRefresh();

                            scanTask = new ScanStorageTask();
                            scanTask.execute();

                        }
                    });

                }
            }).start();
        } else {
            // Get sizes from cache
            musicSize = cachePrefs.getLong("music_count", 0);
            imagesSize = cachePrefs.getLong("images_count", 0);
            videosSize = cachePrefs.getLong("videos_count", 0);
            otherSize = cachePrefs.getLong("other_count", 0);
            appsSize = cachePrefs.getLong("apps_count", 0);

            // The cached sizes are shown at once; the rescan below runs without the 100 ms refresh
            // loop, so the display changes only when it finishes.
            computePercentages();
            updateProgressText();

            // Rescan the storage to refresh the cached values
            scanTask = new ScanStorageTask();
            scanTask.execute();

        }


    }

    @Override
    public void back(View view) {
        finish();
    }

    @Override
    public void showValue(int value) {

    }

    @Override
    protected void onPause() {

        // Ad Management
        if(adView != null) adView.pause();

        if (scanTask != null) {
            // Cancelling makes both scan loops stop at their next isCancelled check; the partial
            // sums stay in the fields but are not saved.
            scanTask.cancel(true);
        }

        // Finish scan without saving unfinished scan to cache
        finishScan(false);

        super.onPause();
    }

    private void setupCategoryList() {

        // The first call creates the adapter wrapped in the row animation adapter and registers
        // the click listener; later calls only notify, since sizeLabels has been refilled in
        // place.
        boolean firstSetup = categoryAdapter == null;
        if (categoryAdapter == null) {
            categoryAdapter = new StorageCategoryAdapter(categoryNames, categoryIcons, sizeLabels);

            RowAnimationAdapter wrapper = new RowAnimationAdapter<>(categoryAdapter, categoryList);
            categoryList.setAdapter(wrapper);

        } else {
            categoryAdapter.notifyDataSetChanged();
        }

        seekBar.setVisibility(View.VISIBLE);

        buildChartSegments();

        // Add click events once
        if (firstSetup) {
            // Positions follow categoryNames: 0 to 2 open MediaActivity with media_type 1 to 3, 4
            // (other) opens it with media_type 4, and 3 (apps) opens AppsActivity.
            categoryList.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    Intent intent = new Intent(StorageActivity.this, MediaActivity.class);
                    if (position == 0) {
                        intent.putExtra("media_type", 1);
                        startActivity(intent);
                    } else if (position == 1) {
                        intent.putExtra("media_type", 2);
                        startActivity(intent);
                    } else if (position == 2) {
                        intent.putExtra("media_type", 3);
                        startActivity(intent);
                    } else if (position == 4) {
                        intent.putExtra("media_type", 4);
                        startActivity(intent);
                    } else if (position == 3) {
                        startActivity(new Intent(StorageActivity.this, AppsActivity.class));
                    }
                }
            }));
        }
    }

    @Override
    public void onDestroy() {

        // Ad Management
        if(adView != null) adView.destroy();

        super.onDestroy();

        // Removes any pending refresh callbacks once the activity is gone; sizes are not saved.
        finishScan(false);
    }

    /**
     * Runs on the handler's main thread every 100 ms; the finally reposts even if
     * updateProgressText throws, so the loop ends only through removeCallbacks in finishScan or
     * onPostExecute.
     */
    Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                updateProgressText();
            } finally {
                handler.postDelayed(refreshRunnable, 100);
            }
        }
    };

    void startRefresh() {
        seekBar.setProgress(100);
        // One direct run starts the loop immediately, and that run then reposts itself.
        refreshRunnable.run();
    }

    void finishScan(boolean saveToCache) {
        // Stop refreshing; optionally recompute and save the sizes to cache
        handler.removeCallbacks(refreshRunnable);

        // Only a completed scan passes true: percentages are recomputed on the main thread from
        // the final sizes, shown, and the five category sizes written to the cache.
        if (saveToCache) {
            computePercentages();
            updateProgressText();
            saveSizes();
        }

    }

    /**
     * Rebuilds the total from free space plus the five categories and truncates each share to a
     * whole percent. Example: free 50, music 30, images 15, videos 4.5, apps 0.4 and other 0.1
     * (total 100) give 50, 30, 15, 4, 0 and 0; apps and other are raised to 1 and free drops to
     * 48, so the six segments sum to 99, since truncation can leave the total under 100.
     */
    private void computePercentages() {
        totalSize = freeSize + musicSize + imagesSize + videosSize + appsSize + otherSize;

        // Calculate all percentages
        freePercent = (int) (((double) freeSize / (double) totalSize) * 100);

        musicPercent = (int) (((double) musicSize / (double) totalSize) * 100);
        videosPercent = (int) (((double) videosSize / (double) totalSize) * 100);
        imagesPercent = (int) (((double) imagesSize / (double) totalSize) * 100);
        appsPercent = (int) (((double) appsSize / (double) totalSize) * 100);
        otherPercent = (int) (((double) otherSize / (double) totalSize) * 100);

        // Give each category at least 1%, taken from the free share
        if (musicPercent < 1) {
            musicPercent = 1;
            freePercent -= 1;
        }
        if (imagesPercent < 1) {
            imagesPercent = 1;
            freePercent -= 1;
        }
        if (videosPercent < 1) {
            videosPercent = 1;
            freePercent -= 1;
        }
        if (appsPercent < 1) {
            appsPercent = 1;
            freePercent -= 1;
        }
        if (otherPercent < 1) {
            otherPercent = 1;
            freePercent -= 1;
        }
    }

    /**
     * Writes the five category byte counts under the *_count keys that onResume reads back when
     * is_storage_cache_saved is true; commit writes synchronously.
     */
    private void saveSizes() {
        SharedPreferences.Editor prefsEdit = cachePrefs.edit();
        prefsEdit.putLong("music_count", musicSize);
        prefsEdit.putLong("images_count", imagesSize);
        prefsEdit.putLong("videos_count", videosSize);
        prefsEdit.putLong("other_count", otherSize);
        prefsEdit.putLong("apps_count", appsSize);

        prefsEdit.commit();
    }

    /**
     * Builds six segments in drawing order music, images, videos, apps, other and free, each
     * pairing the current percentage with its color, and hands the new list to the seek bar.
     */
    private void buildChartSegments() {
        // Fill in information for each segment
        chartSegments = new ArrayList<ChartSegment>();


        // A new object for each segment, since the list holds references and one shared object
        // would make every entry the same.
        segment = new ChartSegment();
        segment.percent = musicPercent;
        segment.color = getResources().getColor(R.color.colorPink);
        chartSegments.add(segment);

        segment = new ChartSegment();
        segment.percent = imagesPercent;
        segment.color = getResources().getColor(R.color.colorGreen);
        chartSegments.add(segment);

        segment = new ChartSegment();
        segment.percent = videosPercent;
        segment.color = getResources().getColor(R.color.colorYellow);
        chartSegments.add(segment);

        segment = new ChartSegment();
        segment.percent = appsPercent;
        segment.color = getResources().getColor(R.color.colorAccent);
        chartSegments.add(segment);

        segment = new ChartSegment();
        segment.percent = otherPercent;
        segment.color = getResources().getColor(R.color.colorOtherBlue);
        chartSegments.add(segment);

        segment = new ChartSegment();
        segment.percent = freePercent;
        segment.color = getResources().getColor(R.color.colorTextWhite);
        chartSegments.add(segment);

        seekBar.setSegments(chartSegments);
        seekBar.invalidate(); // Redraw the chart
    }

    private void updateProgressText() {
        // Posted to the UI thread because views may only be changed there; when already on it, the
        // runnable runs inline.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.INVISIBLE);
                seekBar.setVisibility(View.VISIBLE);

                // Used share of the total, rounded: total 64 and free 16 give 100 - 25 = 75. Text
                // and chart change only for 1 to 99; 0, 100 or a zero total (NaN rounds to 0)
                // leave the previous display.
                long usedPercent = Math.round(100.0 - ((double) freeSize / totalSize) * 100);
                if (usedPercent < 100 && usedPercent > 0) {
                    freeSizeText.setText(FileUtils.formatSize(totalSize - freeSize) + " / " + FileUtils.formatSize(totalSize));
                    junkSizeText.setText(usedPercent + "%");

                    buildChartSegments(); // Update the chart
                }

            }
        });
    }


    /*
     AsyncTask to scan the storage
     */
    class ScanStorageTask extends AsyncTask<Void, Long, String[]> {

        @Override
        protected String[] doInBackground(Void... params) {

            // Sizes restart at zero, so each scan counts from scratch and the refresh loop shows
            // the sums growing from zero.
            musicSize = 0;
            imagesSize = 0;
            videosSize = 0;
            otherSize = 0;
            appsSize = 0;


            Cursor cursor = null;

            // Queries every file row MediaStore has for external storage, reading only the path
            // and the byte size.
            Uri localMediaFileUri = MediaStore.Files.getContentUri("external");

            String[] projection = {
                    MediaStore.Files.FileColumns.DATA,
                    MediaStore.Files.FileColumns.SIZE
            };

            if (localMediaFileUri != null) {
                cursor = getContentResolver().query(localMediaFileUri, projection, null, null, null);
            }

            if (cursor != null) {
                // Labels the if block so that break result leaves the row loop and still reaches
                // cursor.close below.
                result:
                if (cursor.moveToFirst()) {
                    do {
                        // Cancellation is checked once per row; after onPause the loop stops and
                        // the cursor is still closed.
                        if (!isCancelled()) {

                            // Add the file's size to its category
                            if (MediaFileScanner.isAudioFile(StorageActivity.this, cursor)) {
                                musicSize += cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE));

                            } else if (MediaFileScanner.isImageFile(StorageActivity.this, cursor)) {
                                imagesSize += cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE));

                            } else if (MediaFileScanner.isVideoFile(StorageActivity.this, cursor)) {
                                videosSize += cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE));

                            } else if (MediaFileScanner.isOtherFile(StorageActivity.this, cursor)) {
                                otherSize += cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE));
                            }

                            // Recomputes the live percentages after each row so the 100 ms refresh
                            // loop shows the bar filling.
                            updateTotals();

                            if (!cursor.moveToNext()) break result;

                        } else {
                            break result;
                        }
                    } while (true);
                }

                cursor.close();

            }

            // Sum the sizes of all user apps
            for (ApplicationInfo app : installedApps) {
                if (!isCancelled()) {

                    // Skip system applications and the current application

                    if ((app.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 1) {
                        File applicationFile = new File(app.sourceDir);
                        // FLAG_SYSTEM is the bit value 1, so the masked result equals 1 exactly
                        // for system apps, which are skipped.
                        if ((app.flags & ApplicationInfo.FLAG_SYSTEM) != 1) {
                            // Leaves out this app itself, matched against the package_name string
                            // resource.
                            if (!app.packageName.equals(getString(R.string.package_name))) {
                                // Counts only the APK file at sourceDir; File.length gives 0 if
                                // the file cannot be read.
                                appsSize += applicationFile.length();

                                updateTotals();
                            }
                        }
                    }
                } else {
                    break;
                }

            }

            // Labels follow the adapter order music, images, videos, apps, other, while the sums
            // above are built with apps last.
            return new String[]{
                    FileUtils.formatSize(musicSize),
                    FileUtils.formatSize(imagesSize),
                    FileUtils.formatSize(videosSize),
                    FileUtils.formatSize(appsSize),
                    FileUtils.formatSize(otherSize)
            };
        }

        @Override
        protected void onPostExecute(String[] result) {
            super.onPostExecute(result);

            if(isCancelled()) {
                handler.removeCallbacks(refreshRunnable);

            } else {

                // Stops the live loop, recomputes with the minimum-1% rule, updates the text and
                // saves the sizes before the list is shown.
                finishScan(true);

                // The result is copied into the array the adapter holds, so later scans show too.
                if (sizeLabels == null) {
                    sizeLabels = new String[result.length];
                }
                System.arraycopy(result, 0, sizeLabels, 0, result.length);

                setupCategoryList();
            }



        }

        /**
         * Uses the same arithmetic as computePercentages but runs on the worker thread after each
         * counted file, writing the volatile percentage fields that refreshRunnable reads.
         */
        private void updateTotals() {
            totalSize = freeSize + musicSize + imagesSize + videosSize + appsSize + otherSize;

            // Calculate 'live' percentages
            freePercent = (int) (((double) freeSize / (double) totalSize) * 100);

            musicPercent = (int) (((double) musicSize / (double) totalSize) * 100);
            videosPercent = (int) (((double) videosSize / (double) totalSize) * 100);
            imagesPercent = (int) (((double) imagesSize / (double) totalSize) * 100);
            appsPercent = (int) (((double) appsSize / (double) totalSize) * 100);
            otherPercent = (int) (((double) otherSize / (double) totalSize) * 100);

            // Give each category at least 1%, taken from the free share
            if (musicPercent < 1) {
                musicPercent = 1;
                freePercent -= 1;
            }
            if (imagesPercent < 1) {
                imagesPercent = 1;
                freePercent -= 1;
            }
            if (videosPercent < 1) {
                videosPercent = 1;
                freePercent -= 1;
            }
            if (appsPercent < 1) {
                appsPercent = 1;
                freePercent -= 1;
            }
            if (otherPercent < 1) {
                otherPercent = 1;
                freePercent -= 1;
            }
        }
    }

}
