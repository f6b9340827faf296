/*
 * Lists files of one media kind, chosen by the integer "media_type" extra, and lets the user
 * select and delete them. A CleanerPresenter does the loading, selection and deletion, and it
 * reports back through the CleanerView methods here. Row taps, the select-all box and the clean
 * button only forward to the presenter, which answers through showFiles, updateSelection,
 * clearSelectAll, the progress methods and showMessage. requestTreeAccess opens the system
 * folder-tree picker, and a picked tree URI is saved to preferences before the presenter is told
 * to continue.
 */
package valmerel.litecleaner;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import rowanimation.RowAnimationAdapter;

import valmerel.litecleaner.adapters.DividerItemDecoration;
import valmerel.litecleaner.adapters.MediaRowAdapter;
import valmerel.litecleaner.adapters.RecyclerItemClickListener;
import valmerel.litecleaner.cleaner.CleanerPresenter;
import valmerel.litecleaner.cleaner.CleanerPresenterImpl;
import valmerel.litecleaner.cleaner.CleanerView;
import valmerel.litecleaner.dialogs.AccessibilityDialogFragment;

public class MediaActivity extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, CleanerView {

    private static final String TAG = MediaActivity.class.getSimpleName();

    RecyclerView mediaList;
    ProgressBar progressBar;
    CheckBox selectAllCheckBox;
    Button cleanButton;

    /**
     * Created at the end of onCreate and used by every listener and callback below, so it must be
     * set before any of them runs.
     */
    CleanerPresenter presenter;

    /**
     * Stays -1 when the launching intent has no "media_type" extra; it is passed unchanged to the
     * presenter.
     */
    private int mediaType;
    private AccessibilityDialogFragment sdcardDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_view);


        progressBar = (ProgressBar)findViewById(R.id.progressBar2);
        // MULTIPLY tints the spinner's existing drawable with the accent colour rather than
        // replacing it.
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorFeatherBlue), PorterDuff.Mode.MULTIPLY);

        selectAllCheckBox =(CheckBox)findViewById(R.id.checkBox2);
        selectAllCheckBox.setOnCheckedChangeListener(this);

        mediaList = (RecyclerView)findViewById(R.id.listMedia);
        mediaList.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // The adapter position of the tapped row goes to the presenter, which owns the
                // selection state.
                presenter.onItemToggled(position);
            }
        }));
        mediaList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        mediaList.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));

        cleanButton = (Button)findViewById(R.id.buttonCleanMedia);
        cleanButton.setOnClickListener(this);

        Intent intent = getIntent();
        this.mediaType = intent.getIntExtra("media_type", -1);

        // The activity is passed for both of the first two constructor arguments, so the presenter
        // reaches this screen through each of them.
        presenter = new CleanerPresenterImpl(this, this, mediaType);

    }

    @Override
    protected void onResume() {

        super.onResume();

        // Reuses the delete callback to reload, so the list is fetched again on every resume,
        // including the first one after onCreate and the return from the folder picker.
        onDeleteComplete();

    }

    @Override
    public void hideProgress() {
        progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void showFiles(MediaRowAdapter adapter) {

        // A new animation wrapper is built on each call and replaces whatever adapter the list had
        // before.
        RowAnimationAdapter animationAdapter = new RowAnimationAdapter<>(adapter, mediaList);
        mediaList.setAdapter(animationAdapter);

    }

    @Override
    public void onDeleteComplete() {

        presenter.onLoadRequested();

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // Only the select-all box registers this listener, so the id check guards against any
        // other button reaching the presenter.
        if (buttonView.getId() == R.id.checkBox2) {
            presenter.onSelectAllToggled(isChecked);
        }

    }

    @Override
    public void updateSelection() {

        // Ends the progress display after a selection change and redraws the list's drawable
        // state; it does not notify the adapter of data changes.
        hideProgress();
        mediaList.refreshDrawableState();

    }

    @Override
    public void clearSelectAll(boolean clear) {

        // Only unchecks the box. Unchecking a checked box fires onCheckedChanged, which in turn
        // sends onSelectAllToggled(false) to the presenter.
        if (clear) {
            selectAllCheckBox.setChecked(false);
        }

    }

    @Override
    public void showDocumentTreePicker() {

        android.support.v4.app.FragmentManager manager = getSupportFragmentManager();

        // A new dialog instance is created on each request, and the field keeps a reference to the
        // latest one.
        this.sdcardDialog = AccessibilityDialogFragment.newInstance();

        FragmentTransaction transaction = manager.beginTransaction();

        transaction.add(this.sdcardDialog, "sdcard_dialog_fragment");
        // Allowing state loss lets the dialog be added even after the activity has saved its
        // state.
        transaction.commitAllowingStateLoss();

    }

    public void requestTreeAccess() {

        // Request code 1 is the value onActivityResult checks for before it stores the picked
        // tree.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        startActivityForResult(intent, 1);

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

    @Override
    public void showMessage(String text) {

        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick fails this check, so the stored tree is left unchanged and the
        // presenter is not told.
        if (requestCode == 1 &&
                resultCode == Activity.RESULT_OK) {

            Uri uri = data.getData();

            // commit writes synchronously, so the URI is stored before onDocumentTreeProceed runs
            // below.
            SharedPreferences.Editor editor = getSharedPreferences("cache", MODE_PRIVATE).edit();
            editor.putString("selected_document_tree", uri.toString());
            editor.commit();

            presenter.onDocumentTreeProceed();
        }

    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.buttonCleanMedia) {
            Log.e(TAG, "onClick: called" );
            presenter.onDeleteConfirmed();
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

}
