/*
 * Shows how much memory the listed apps use and lets the user jump to an app's system details
 * screen to stop it. onStart reads used and total RAM on a worker thread and starts a
 * ProcessLoadTask. That task gathers running apps before Android N or recent apps from N on,
 * publishes a running memory total, then builds the list. onStop cancels the task. The task writes
 * totalBytes, processes and processAdapter, which the row's end-button handler reads. On first
 * creation from N on, a dialog asks for usage access when it has not been granted.
 */
package valmerel.litecleaner;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdView;
import com.jaredrummler.android.processes.AndroidProcesses;
import com.jaredrummler.android.processes.models.AndroidAppProcess;

import java.util.ArrayList;
import java.util.List;

import rowanimation.RowAnimationAdapter;

import valmerel.litecleaner.adapters.DividerItemDecoration;
import valmerel.litecleaner.adapters.RamProcessAdapter;
import valmerel.litecleaner.common.BaseActivity;
import valmerel.litecleaner.dialogs.UsageAccessDialogFragment;
import valmerel.litecleaner.models.AppInfo;
import valmerel.litecleaner.sugar_tables.KillProcess;
import valmerel.litecleaner.sugar_tables.RAMOpened;
import valmerel.litecleaner.utils.AppProcessUtils;
import valmerel.litecleaner.utils.FileUtils;
import valmerel.litecleaner.utils.GeneralUtils;
import valmerel.litecleaner.utils.SystemInfo;

public class RAMActivity extends BaseActivity {

    private final String TAG = RAMActivity.class.getSimpleName();

    private RecyclerView processList;
    private RamProcessAdapter processAdapter;

    private List<AppInfo> processes;

    private TextView memoryUsedText;
    private TextView ramStatusText;
    TextView appsRunningText;
    private ActivityManager activityManager;
    /**
     * Set to 1 on each resume and to 0 once an end click has matched a running process.
     */
    int listReady = 0;
    /**
     * Reset to 0 on each resume and set to 1 when an end click records a kill.
     */
    int processKilled = 0;

    /**
     * Running sum of the loaded apps' memory sizes in bytes. It is written on the task's worker
     * thread and then shown by showResults.
     */
    long totalBytes;

    View layoutView;

    private UsageAccessDialogFragment usageDialog;

    private SharedPreferences prefs;

    private ProcessLoadTask loadTask;

    /**
     * Attaches a fixed user identifier, email and name to Crashlytics reports sent from this
     * screen.
     */
    private void configureCrashlytics() {

        Crashlytics.setUserIdentifier("OtherActivity");
        Crashlytics.setUserEmail("developer@mail.example");
        Crashlytics.setUserName("Sample Cleaner");

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crashlytics is started through Fabric before the setters in configureCrashlytics run, so
        // that they apply to a running kit.
        io.fabric.sdk.android.Fabric.with(this, new Crashlytics());
        configureCrashlytics();
        overridePendingTransition(R.anim.fadein,R.anim.fadeout);

        // currentScreen and selectedScreen belong to BaseActivity; this screen uses the value 2
        // for both.
        currentScreen = 2;

        // Inflating with contentFrame as root attaches the layout and returns contentFrame itself,
        // so the lookups below search inside the inflated content.
        layoutView = getLayoutInflater().inflate(R.layout.activity_ram, contentFrame);

        activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        processList = (RecyclerView) layoutView.findViewById(R.id.recyclerViewRAM);
        memoryUsedText = (TextView) layoutView.findViewById(R.id.textViewJunkSize);
        ramStatusText = (TextView) layoutView.findViewById(R.id.textViewRAMStatus);
        appsRunningText = (TextView) layoutView.findViewById(R.id.textViewAppsRunning);

        processList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        processList.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));

        prefs = getSharedPreferences("accessi", MODE_PRIVATE);

        // Seeds "notify" with the string "true" only when the key is missing, so a value stored
        // later is not overwritten.
        if (!prefs.contains("notify")) {

            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("notify", "true");
            editor.apply();

        }

        // The check is made only from N on, the same versions for which loadProcesses uses
        // getRecentApps.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            if (!hasUsageStatsPermission()) {

                showUsageAccessDialog();

            }

        }

        adView  = (AdView) findViewById(R.id.adView);
        // Loads an ad only when the ad gate is on; otherwise the view is removed from layout with
        // GONE.
        if (AppConfig.AdGate.isAdsEnabled()) {
            adView.loadAd(GeneralUtils.createAdRequest());
        } else {
            adView.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onResume() {

        super.onResume();
        if (adView != null) {
            adView.resume();
        }

        currentScreen = 2;
        selectedScreen = 2;

        // Each resume clears the kill flag and marks the list ready again.
        processKilled = 0;
        listReady = 1;
        // The load started in onStart sums into totalBytes itself, so it is not reset under it.
        if (loadTask.getStatus() != AsyncTask.Status.RUNNING) {
            // Resetting here clears the total left by a finished or cancelled earlier load.
            totalBytes = 0;
        }

    }





    @Override
    protected void onStart() {
        super.onStart();

        // Runs independently of the process load, so the RAM text and the process total can appear
        // in either order.
        updateMemoryStatus();

        // A fresh task is made on each start because an AsyncTask instance can be executed only
        // once.
        loadTask = new ProcessLoadTask(this);
        loadTask.execute();

    }

    @Override
    public void back(View v) {
        Intent intent = new Intent(RAMActivity.this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(RAMActivity.this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onStop() {
        // A cancelled task never calls onPostExecute, so showResults is skipped if the screen
        // stops mid-load.
        loadTask.cancel(true);

        if (listReady == 0) {

        }

        super.onStop();
    }

    @Override
    protected void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }


    private void updateMemoryStatus() {

        new Thread() {
            public void run(){
                // read the memory figures using the utility class.
                final double usedMemory =(SystemInfo.getMemoryStats(RAMActivity.this)[1]);
                // Index 1 of the stats array is read as used memory and index 0 as total memory;
                // each read makes a separate call.
                final double totalMemory =(SystemInfo.getMemoryStats(RAMActivity.this)[0]);

                // update the UI on the main thread.
                RAMActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        String status;

                        // bytes to GB conversion.
                        status = String.format("%.2f",usedMemory/(1024*1024*1024))+" GB / "+String.format("%.2f",totalMemory/(1024*1024*1024))+" GB";
                        // For example, 1610612736 used and 3221225472 total bytes give "1.50 GB /
                        // 3.00 GB".
                        ramStatusText.setText(status);
                    }
                });
            }
        }.start();
    }


    /**
     * Does nothing when no fragment carries the given tag.
     */
    public void removeFragment(String fragTag) {

        Fragment frag = getSupportFragmentManager().findFragmentByTag(fragTag);
        if (frag != null) {
            getSupportFragmentManager().beginTransaction().remove(frag).commit();
        }
    }


    private void showUsageAccessDialog() {

        android.support.v4.app.FragmentManager manager = getSupportFragmentManager();

        // The dialog is shown under the tag "usage_access_dialog_fragment", and the field keeps a
        // reference to it.
        this.usageDialog = UsageAccessDialogFragment.newInstance(4);

        this.usageDialog.show(manager, "usage_access_dialog_fragment");

    }

    private boolean hasUsageStatsPermission() {

        boolean granted = false;
        try {
            PackageManager packageManager = this.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(getPackageName(), 0);
            AppOpsManager appOpsManager = (AppOpsManager) this.getSystemService(Context.APP_OPS_SERVICE);

            // checkOpNoThrow returns a mode instead of throwing; only MODE_ALLOWED counts as
            // granted, so MODE_DEFAULT or MODE_IGNORED give false.
            int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, applicationInfo.uid,
                    applicationInfo.packageName);
            granted = mode == AppOpsManager.MODE_ALLOWED;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package cannot be looked up, usage access is treated as not granted.
            return false;
        }
        return granted;
    }

    /**
     * Drops the dialog reference, then opens the system usage-access settings page.
     */
    public void openUsageAccessSettings() {

        if (this.usageDialog != null) {
            this.usageDialog = null;
        }

        Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
        startActivity(intent);

    }

    /**
     * Loads the app list off the main thread, reports the running memory total after each app, and
     * installs the list adapter in showResults on the main thread.
     */
    class ProcessLoadTask extends AsyncTask<Void, Long, List<AppInfo>> {

        private Context context;

        /**
         * Counts the apps summed in loadProcesses; showResults displays the count next to the
         * localized "processes active" text.
         */
        int processCount = 0;

        protected List<AppInfo> doInBackground(Void... loader) {
            return loadProcesses(loader);
        }

        protected void onPostExecute(List<AppInfo> result) {
            showResults(result);
        }

        /**
         * Called on the main thread with each value published by loadProcesses.
         */
        protected void onProgressUpdate(Long... memoryBytes) {
            updateProgress(memoryBytes);
        }

        public ProcessLoadTask(Context context) {
            this.context = context;
        }

        protected void updateProgress(Long... memoryBytes) {

            super.onProgressUpdate(memoryBytes);
            // Only the first value is shown, which is the latest running total.
            memoryUsedText.setText(FileUtils.formatSize(memoryBytes[0]));

        }

        protected List<AppInfo> loadProcesses(Void... loader) {

            // Reset at the start so each load sums from zero.
            totalBytes = 0;
            List<AppInfo> apps = new ArrayList<>();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {

                apps = AppProcessUtils.getRunningApps(RAMActivity.this);
            } else {

                apps = AppProcessUtils.getRecentApps(RAMActivity.this);

            }

            // For example, apps of 100 MB and 50 MB publish 100 MB and then 150 MB, and
            // processCount ends at 2.
            for (AppInfo app : apps) {

                totalBytes = totalBytes + app.getMemorySize();
                processCount++;
                publishProgress(totalBytes);

            }

            // The list is kept in the activity field as well as returned to onPostExecute.
            processes = apps;
            return processes;

        }

        protected void showResults(List<AppInfo> result) {

            super.onPostExecute(result);

            appsRunningText.setText(processCount + " " + getResources().getString(R.string.processes_active));
            // Each load builds a new adapter, and the end-click handler below reads its rows.
            processAdapter = new RamProcessAdapter(result);
            processList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
            RowAnimationAdapter animationAdapter = new RowAnimationAdapter<>(processAdapter, processList);
            processList.setAdapter(animationAdapter);

            // An end click finds the clicked app among the running processes and records a kill;
            // the loop breaks at the first package match.
            processAdapter.setOnEndClickListener(new RamProcessAdapter.OnEndClickListener() {
                @Override
                public void onEndClick(int position, View v) {
                    // From N on this branch opens the app's details screen (not for this app
                    // itself), then the process lookup below still runs.
                    AppInfo info = processAdapter.getItems().get(position);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                            && !info.getPackageName().equals(getString(R.string.package_name))) {

                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.parse("package:" + info.getPackageName()));
                        startActivity(intent);

                    }

                    // Takes a snapshot of the processes running now, which can differ from the
                    // list loaded earlier.
                    List<AndroidAppProcess> runningProcesses = AndroidProcesses.getRunningAppProcesses();

                    if (processAdapter != null) {

                        AppInfo app = processAdapter.getItems().get(position);

                        Log.e(TAG, "onItemClick: " + app.getPackageName());


                        for (AndroidAppProcess process : runningProcesses) {
                            if (process.getPackageName().equals(app.getPackageName())) {

                                // The app's own package shows a toast and stops the loop before
                                // any records are written.
                                if (process.getPackageName().equals(getString(R.string.package_name))) {

                                    Toast.makeText(getApplicationContext(), "You can't kill this process!", Toast.LENGTH_LONG).show();
                                    break;
                                }

                                processKilled = 1;

                                // Each of the KillProcess and RAMOpened tables is emptied and then
                                // given a single row built with 0.
                                KillProcess.deleteAll(KillProcess.class);
                                KillProcess kill = new KillProcess(0);
                                kill.save();

                                RAMOpened.deleteAll(RAMOpened.class);
                                RAMOpened opened = new RAMOpened(0);
                                opened.save();

                                // Opens the app's details screen after 300 ms rather than
                                // immediately; from N on the branch above opened it already.
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                                    // Before N, the details screen for the matched package opens
                                    // 300 ms after the records are saved.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {

                                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                            intent.setData(Uri.parse("package:" + app.getPackageName()));
                                            startActivity(intent);


                                        }
                                    }, 300);
                                }

                                listReady = 0;

                                // Stops at the first process with a matching package, so an app
                                // with several processes is handled once.
                                break;

                            }
                        }
                    }
                }
            });

            // Shows the final sum, the same as the last progress value; an empty list shows the
            // formatted size of 0.
            memoryUsedText.setText(FileUtils.formatSize(totalBytes));

        }

    }

}
