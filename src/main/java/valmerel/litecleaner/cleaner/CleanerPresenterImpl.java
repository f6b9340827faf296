/*
 * Connects a CleanerView to a CacheCleanerModel created in the constructor. User actions go from
 * the view to the model, and the model's callbacks come back here and become view calls. Progress
 * is shown before loading and deleting, and is hidden again when onFilesLoaded or onDeleteFinished
 * arrives.
 */
package valmerel.litecleaner.cleaner;

import android.content.Context;
import android.util.Log;

import valmerel.litecleaner.R;
import valmerel.litecleaner.adapters.MediaRowAdapter;

public class CleanerPresenterImpl implements
        CacheModel.CacheModelCallback,
        CleanerPresenter {

    private static final String TAG = CleanerPresenterImpl.class.getSimpleName();

    CleanerView view;
    CacheModel model;
    Context context;
    int mode;

    public CleanerPresenterImpl(CleanerView view, Context context, int mode) {
        this.view = view;
        this.context = context;
        this.mode = mode;
        model = new CacheCleanerModel(this, context, mode);
    }

    /**
     * Called when a delete needs a document tree that has not been picked; opens the picker.
     */
    @Override
    public void onDocumentTreeNeeded() {
        // During one delete run this can be called once for each file that needs the tree.
        view.showDocumentTreePicker();
    }

    @Override
    public void onLoadRequested() {
        if (model != null) {
            view.showProgress();
            model.loadFiles();
        }
    }

    @Override
    public void onDeleteConfirmed() {
        view.showProgress();
        if (model != null) {
            model.deleteSelected();
        }
    }

    @Override
    public void onSelectAllToggled(boolean isChecked) {
        if (model != null) {
            model.selectAll(isChecked);
        }
    }

    @Override
    public void onItemToggled(int position) {
        if (model != null) {
            model.toggleItem(position);
        }
    }

    @Override
    public void onDocumentTreeProceed() {
        Log.d(TAG, "documentTree presenter: proceed with deletion");
        // Only logs the stored tree through the model; it does not start the delete again.
        model.logDeletion();
    }

    @Override
    public void onFilesLoaded(MediaRowAdapter adapter) {
        if (view != null) {
            view.hideProgress();
            view.showFiles(adapter);
        }
    }

    @Override
    public void onDeleteFinished(boolean allDeleted, boolean treeAccessible, boolean treeNotSelected) {
        if (view != null) {
            // When a tree was missing, no message is shown, because the picker was opened instead.
            if (!treeNotSelected) {
                // Example outcomes: all flags fine gives the success message; treeAccessible false
                // gives some_files_not_deleted whatever allDeleted is; otherwise a direct
                // File.delete failed, giving unable_to_delete_files.
                if (allDeleted && treeAccessible) {
                    view.showMessage(context.getString(R.string.files_deleted_successfully));
                } else if (!treeAccessible) {
                    view.showMessage(context.getString(R.string.some_files_not_deleted));
                } else {
                    view.showMessage(context.getString(R.string.unable_to_delete_files));
                }
            }
            view.hideProgress();
            view.onDeleteComplete();
        }
    }

    @Override
    public void onSelectionChanged(boolean someFilesSelected) {
        if (view != null) {
            // The argument is ignored; the view re-reads the selection itself.
            view.updateSelection();
        }
    }

    /**
     * Clears the select-all box whenever a single item is toggled; the argument is ignored.
     */
    @Override
    public void onItemSelectionToggled(boolean isSomeFilesSelected) {
        if (view != null) {
            view.clearSelectAll(true);
        }
    }

}
