package valmerel.litecleaner.cleaner;

import valmerel.litecleaner.adapters.MediaRowAdapter;

/**
 * Model behind the cleaner screen; results come back through CacheModelCallback rather than return
 * values, since loading and deleting run off the main thread.
 */
public interface CacheModel {

    void loadFiles();

    void toggleItem(int position);

    void selectAll(boolean isChecked);

    void deleteSelected();

    void logDeletion();

    /**
     * Every callback here is invoked on the main thread, from onPostExecute or from the calling
     * method, except onDocumentTreeNeeded, which the delete task calls from its background thread.
     */
    public interface CacheModelCallback {
        void onDocumentTreeNeeded();

        void onFilesLoaded(MediaRowAdapter adapter);

        void onSelectionChanged(boolean someFilesSelected);

        void onDeleteFinished(boolean allDeleted, boolean treeAccessible, boolean treeNotSelected);

        void onItemSelectionToggled(boolean isSomeFilesSelected);
    }

}
