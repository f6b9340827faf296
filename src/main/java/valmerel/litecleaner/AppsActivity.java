/*
 * Lists installed apps with their size, install date and icon, and lets the user tick rows and
 * uninstall the ticked ones. Every resume, and every return from an uninstall request, starts a
 * LoadAppsTask. That task walks the package manager's list off the main thread and publishes a
 * running count and total APK size to the two header views. It then builds a fresh AppRowAdapter
 * and wraps it in a RowAnimationAdapter for the RecyclerView. The uninstall button and the row tap
 * listener both read the shared adapter field, so they act on the most recently finished load.
 */
package valmerel.litecleaner;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import rowanimation.RowAnimationAdapter;

import valmerel.litecleaner.adapters.AppRowAdapter;
import valmerel.litecleaner.adapters.DividerItemDecoration;
import valmerel.litecleaner.adapters.RecyclerItemClickListener;
import valmerel.litecleaner.common.BaseActivity;
import valmerel.litecleaner.models.AppInfo;
import valmerel.litecleaner.utils.FileUtils;
import valmerel.litecleaner.utils.GeneralUtils;

public class AppsActivity extends BaseActivity {
	private static final String TAG = AppsActivity.class.getSimpleName();

	public RecyclerView recyclerView;
	public AppRowAdapter adapter;
	public TextView appCountView;
	public TextView overallSizeView;
	public LinearLayout linearLayout;

	View rootView;
	boolean refreshNeeded = true;
	RecyclerItemClickListener itemClickListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		// Screen number 4 is set here and again in onResume, where selectedScreen gets the same
		// value.
		currentScreen = 4;
		rootView = getLayoutInflater().inflate(R.layout.activity_apps,
				contentFrame);
		this.recyclerView = (RecyclerView) this.rootView
				.findViewById(R.id.recyclerViewAppsManager);
		LinearLayoutManager layoutManager = new LinearLayoutManager(
				getApplicationContext());
		this.recyclerView.setLayoutManager(layoutManager);
		this.recyclerView.addItemDecoration(new DividerItemDecoration(this,
				LinearLayoutManager.VERTICAL));
		appCountView = (TextView) rootView
				.findViewById(R.id.textViewJunkSize);
		overallSizeView = (TextView) rootView
				.findViewById(R.id.textViewOverallSize);
		linearLayout = (LinearLayout) rootView.findViewById(R.id.lin1);
		Button uninstallBtn = (Button) rootView
				.findViewById(R.id.buttonUninstall);
		// One ACTION_DELETE intent starts per selected app, all with request code 1, so
		// onActivityResult reloads the list after each one returns. Before the first load
		// finishes, adapter is null and the tap does nothing.
		uninstallBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (adapter != null) {
					List<AppInfo> apps = adapter.getApps();
					for (int i = 0; i < apps.size(); i++) {
						AppInfo app = apps.get(i);
						String packageName = app.getPackageName();
						if (app.isSelected()) {
							Uri packageURI = Uri.parse("package:"
									+ packageName);
							Intent uninstallIntent = new Intent(
									Intent.ACTION_DELETE, packageURI);
							startActivityForResult(uninstallIntent, 1);
						}
					}

				}

			}
		});
		/*
		 * Check we have to show ads
		 */

		adView = (AdView) findViewById(R.id.adView);

		// With ads disabled the banner is hidden and never given a request; adView is still assigned,
		// so the lifecycle calls below run either way.
		if (AppConfig.AdGate.isAdsEnabled())
			adView.loadAd(GeneralUtils.createAdRequest());
		else
			adView.setVisibility(View.GONE);

	}

	@Override
	protected void onResume() {
		super.onResume();

		if (adView != null)
			adView.resume();
		currentScreen = 4;
		selectedScreen = 4;
		// A new task runs on every resume, so the list and totals are rebuilt each time the screen
		// comes back to the front.
		new LoadAppsTask(this).execute();

	}

	@Override
	protected void onPause() {
		if (adView != null)
			adView.pause();

		super.onPause();
	}

	// Called before the activity is destroyed.
	@Override
	protected void onDestroy() {
		if (adView != null)

			adView.destroy();
		super.onDestroy();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1, the one used for uninstall intents, triggers a reload; other
		// results just pass to the superclass.
		if (requestCode == 1)
			new LoadAppsTask(this).execute();
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onStop() {
		// Finishing on stop means leaving the screen destroys it, so returning goes through
		// onCreate again.
		finish();
		super.onStop();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

	}

	@Override
	public void back(View v) {
		finish();
	}

	// Loads the installed user apps in the background
	class LoadAppsTask extends AsyncTask<Void, Long, List<AppInfo>> {
		private Context context;
		/**
		 * count and totalSize build up across the loop and are read by both the progress updates
		 * and onPostExecute; each new task starts them at zero.
		 */
		int count = 0;
		long totalSize = 0;

		public LoadAppsTask(Context context) {
			this.context = context;
		}

		/**
		 * progress[0] is the app count and progress[1] the running byte total. For example, after
		 * APKs of 3,000,000 and 1,500,000 bytes, it shows 2 and the formatted 4,500,000.
		 */
		protected void onProgressUpdate(Long... progress) {
			super.onProgressUpdate(progress);

			appCountView.setText(String.valueOf(progress[0]));
			overallSizeView.setText(FileUtils
					.formatSize(progress[1]));

		}

		protected List<AppInfo> doInBackground(Void... params) {
			// getPackageManager and getString here come from the enclosing activity, not from the
			// context field.
			final PackageManager packageManager = getPackageManager();
			List<ApplicationInfo> packages = packageManager
					.getInstalledApplications(PackageManager.GET_GIDS);
			List<AppInfo> apps = new ArrayList<>();
			// A new SimpleDateFormat is made for each run and used only on this background thread.
			DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");

			for (ApplicationInfo packageInfo : packages) {
				// Null while getPackageInfo fails (the app was just removed); the date then stays
				// empty.
				Date date = null;

				// Along with the flag tests, the app's own package, as named by the package_name
				// string, is left out of both the list and the totals.
				if (((packageInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 1)
						&& ((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 1)
						&& !(packageInfo.packageName
								.equals(getString(R.string.package_name)))) {
					count++;
					File apkFile = new File(packageInfo.sourceDir);

					// Only the base APK at sourceDir is measured, and the same length feeds both
					// the running total and the row's formatted size.
					totalSize += apkFile.length();
					publishProgress(new Long[] { (long) count, totalSize });

					AppInfo app = new AppInfo();
					app.setName(packageManager
							.getApplicationLabel(packageInfo).toString());

					try {
						date = new Date(packageManager.getPackageInfo(
								packageInfo.packageName, 0).firstInstallTime);
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
					app.setSize(FileUtils.formatSize(apkFile
							.length()));
					app.setPackageName(packageInfo.packageName);
					app.setInstallDate(date == null ? "" : dateFormat.format(date));
					app.setIcon(packageManager
							.getApplicationIcon(packageInfo));
					apps.add(app);

				}

			}
			return apps;
		}

		/**
		 * This runs on the main thread, so it may touch views; the final count and total overwrite
		 * whatever the last progress update showed.
		 */
		protected void onPostExecute(final List<AppInfo> apps) {
			super.onPostExecute(apps);
			overallSizeView.setText(FileUtils
					.formatSize(totalSize));
			appCountView.setText(Integer.toString(count));
			// Each load replaces the adapter field with one over the new AppInfo objects built by
			// this run.
			adapter = new AppRowAdapter(apps);

			RowAnimationAdapter animationAdapter = new RowAnimationAdapter<>(
					adapter, recyclerView);
			recyclerView.setAdapter(animationAdapter); // requires *wrapped*
														// adapter

			// The tap listener reads the adapter field, so the first load's one serves every
			// reload; another would toggle each tap once more.
			if (itemClickListener != null)
				return;
			recyclerView
					.addOnItemTouchListener(itemClickListener = new RecyclerItemClickListener(
							context,
							new RecyclerItemClickListener.OnItemClickListener() {
								@Override
								public void onItemClick(View view, int position) {
									// NO_POSITION is -1, so any real row index passes. The tap
									// flips that row's selected flag, and notifyDataSetChanged
									// redraws the whole list.
									if (adapter != null && position > RecyclerView.NO_POSITION) {

										List<AppInfo> apps = adapter.getApps();

										if (!apps.get(position).isSelected()) {
											apps.get(position)
													.setSelected(true);

										} else {
											apps.get(position).setSelected(
													false);
											refreshNeeded = false;
										}
										adapter.notifyDataSetChanged();

									}

								}
							}));

		}
	}

}
