/*
 * Lists media files for one mode, tracks which of them are selected, and deletes the selected ones
 * in the background. loadFiles runs LoadFilesTask, which queries MediaFileScanner off the main
 * thread and then stores a new MediaRowAdapter in the shared adapter field and hands it to the
 * callback. The selection methods and DeleteFilesTask all read and change that adapter's items, so
 * they depend on a load having finished. Paths under the external storage root are deleted with
 * File.delete, and other paths through a document tree URI kept in the "cache" preferences. Each
 * successful delete also removes the file's MediaStore row.
 */
package valmerel.litecleaner.cleaner;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.List;

import valmerel.litecleaner.adapters.MediaRowAdapter;
import valmerel.litecleaner.models.CacheFile;
import valmerel.litecleaner.utils.MediaFileScanner;

public class CacheCleanerModel implements CacheModel {

    private static final String TAG = CacheCleanerModel.class.getSimpleName();

    private CacheModelCallback callback;
    private Context context;

    public MediaRowAdapter adapter;

    /**
     * Set true by selectAll and false when toggleItem deselects an item; selectAll(false) clears
     * the items only while it is true, so after one item is deselected, unchecking select-all
     * keeps the other selections.
     */
    private boolean selectionChanged;
    private int mode;

    private LoadFilesTask loadTask;
    /**
     * The "cache" preferences, where "selected_document_tree" holds a tree URI string or the
     * sentinel "empty" when no tree is stored.
     */
    private final SharedPreferences prefs;

    public CacheCleanerModel(CacheModelCallback callback, Context context, int mode) {
        this.callback = callback;
        this.context = context;
        this.mode = mode;
        prefs = context.getSharedPreferences("cache", Context.MODE_PRIVATE);
    }

    @Override
    public void loadFiles() {
        // A fresh task is made on each call because an AsyncTask instance can execute only once.
        loadTask = new LoadFilesTask(context, mode);
        loadTask.execute();
    }

    @Override
    public void deleteSelected() {
        // Before loadFiles has finished adapter is still null; that, like an empty list, only
        // refreshes the selection instead of starting a task.
        if (adapter != null && adapter.getItems().size() > 0) {
            new DeleteFilesTask().execute();
        } else {
            callback.onSelectionChanged(true);
        }
    }

    @Override
    public void selectAll(boolean isChecked) {
        if (adapter != null) {
            List<CacheFile> items = adapter.getItems();
            if (isChecked) {
                for (int i = 0; i < items.size(); i++) {
                    items.get(i).setSelected(true);
                    adapter.notifyDataSetChanged();
                }
            } else {
                if (selectionChanged) {
                    for (int i = 0; i < items.size(); i++) {
                        items.get(i).setSelected(false);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
            // Set after either branch, so a second selectAll(false) in a row does clear the items.
            selectionChanged = true;
        }
        // Called even when adapter is null, and always with true whatever the selection is.
        callback.onSelectionChanged(true);
    }

    @Override
    public void toggleItem(int position) {
        if (adapter != null) {
            // NO_POSITION is -1, so only non-negative positions change an item; the position must
            // also be below the item count.
            if (position > RecyclerView.NO_POSITION) {
                if (adapter.getItems().get(position).isSelected()) {
                    adapter.getItems().get(position).setSelected(false);
                    // Resets the flag so that a following selectAll(false) leaves the remaining
                    // selected items alone.
                    selectionChanged = false;
                } else {
                    adapter.getItems().get(position).setSelected(true);
                }
            }
        }
        adapter.notifyDataSetChanged();
        callback.onItemSelectionToggled(true);
    }

    @Override
    public void logDeletion() {
        // Only reads and logs the stored tree; nothing is deleted here.
        String documentTree = prefs.getString("selected_document_tree", "empty");
        Log.d(TAG, "documentTree : model proceed with deletion - " + documentTree);
    }

    private class LoadFilesTask extends AsyncTask<Void, Void, List<CacheFile>> {

        Context context;
        int mode;

        LoadFilesTask(Context context, int mode) {
            this.context = context;
            this.mode = mode;
        }

        @Override
        protected List<CacheFile> doInBackground(Void... params) {
            return loadItems(params);
        }

        @Override
        protected void onPostExecute(List<CacheFile> cacheFiles) {
            onItemsLoaded(cacheFiles);
        }

        protected List<CacheFile> loadItems(final Void... params) {
            return MediaFileScanner.queryMediaFiles(context, mode);
        }

        protected void onItemsLoaded(List<CacheFile> items) {
            super.onPostExecute(items);
            // Replaces any earlier adapter, so selections made on a previous list are dropped.
            adapter = new MediaRowAdapter(items, mode);
            callback.onFilesLoaded(adapter);
        }
    }

    private class DeleteFilesTask extends AsyncTask<Void, Void, Void> {

        /**
         * Written on the background thread in doInBackground and read in onPostExecute on the main
         * thread. allDeleted goes false when a direct File.delete fails, and treeAccessible goes
         * false when a tree delete fails or no tree root could be built.
         */
        private volatile boolean allDeleted = true;
        private volatile boolean treeAccessible = true;
        /**
         * Set when a file needs the document tree but none is stored; the presenter then shows no
         * result message.
         */
        private volatile boolean treeNotSelected = false;
        private volatile long currentMediaId = -1;

        @Override
        protected Void doInBackground(Void... params) {
            return deleteSelectedFiles(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            notifyDeleted(result);
        }

        protected Void deleteSelectedFiles(Void... params) {
            // remove selected files
            if (adapter != null) {

                String documentTree = prefs.getString("selected_document_tree", "empty");
                Uri documentRoot = null;
                // documentRoot is built only on Lollipop and later when a tree is stored; below
                // Lollipop every file takes the direct File path, so a null root is not used
                // there.
                if (!documentTree.equals("empty")) {
                    Uri treeUri = Uri.parse(documentTree);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        String documentId = DocumentsContract.getTreeDocumentId(treeUri);
                        documentRoot = DocumentsContract.buildDocumentUriUsingTree(treeUri, documentId);
                    }
                }
                String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
                for (int i = 0; i < adapter.getItems().size(); i++) {
                    CacheFile item = adapter.getItems().get(i);
                    if (item.isSelected()) {
                        String path = item.getPath();
                        currentMediaId = item.getMediaId();
                        // A substring test, not a prefix test. Example: with rootPath
                        // "/storage/emulated/0", "/storage/emulated/0/DCIM/a.jpg" is deleted
                        // directly, while "/storage/1234-5678/DCIM/a.jpg" goes through the
                        // document tree.
                        if (path.contains(rootPath) || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                            File file = new File(path);
                            boolean deleted = file.delete();
                            if (deleted) {
                                deleteMediaStoreRow(currentMediaId);
                            } else {
                                allDeleted = false;
                            }
                        } else {
                            if (documentTree.equals("empty")) {
                                // Runs on this background thread, once for each file that needs
                                // the tree, so one delete run can call it several times.
                                callback.onDocumentTreeNeeded();
                                treeNotSelected = true;
                            } else if (documentRoot != null) {
                                boolean fileDeleted = deleteFile(path, documentRoot);
                                if (fileDeleted) {
                                    deleteMediaStoreRow(currentMediaId);
                                } else {
                                    treeAccessible = false;
                                }
                            } else {
                                treeAccessible = false;
                            }
                        }
                    }
                }
                // Clearing the stored tree makes the next deleteSelected see "empty" and ask for a
                // new tree. commit writes synchronously, which is fine off the main thread.
                if (!treeAccessible) {
                    SharedPreferences.Editor edit = context.getSharedPreferences("cache", Context.MODE_PRIVATE).edit();
                    edit.putString("selected_document_tree", "empty");
                    edit.commit();
                }
            }
            return null;
        }

        protected void notifyDeleted(Void param) {
            super.onPostExecute(param);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            callback.onDeleteFinished(allDeleted, treeAccessible, treeNotSelected);
        }
    }

    /**
     * On Lollipop and later, it finds the document under the granted tree and deletes it through
     * DocumentsContract. A missing document, a false result or a FileNotFoundException all return
     * false.
     */
    private boolean deleteFile(String filePath, Uri documentRoot) {
        // after getting access, use a lower level API / document contract to delete the file
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return new File(filePath).delete();
        }
        Uri documentUri = findDocument(filePath, documentRoot);
        if (documentUri != null) {
            Log.e(TAG, "findAndDelete: file found");
            try {
                if (DocumentsContract.deleteDocument(context.getContentResolver(), documentUri)) {
                    Log.e(TAG, "findAndDelete: file deleted");
                    return true;
                } else {
                    Log.e(TAG, "findAndDelete: file not deleted");
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "findAndDelete: file not found");
        }
        return false;
    }

    /**
     * Splits the path on "/" and skips the first three parts, then descends one child per
     * remaining part. Example: "/storage/1234-5678/DCIM/a.jpg" gives ["", "storage", "1234-5678",
     * "DCIM", "a.jpg"], so it looks up "DCIM" under the tree root and then "a.jpg" under DCIM.
     * Once a name is not found, treeUri becomes null, the rest of the loop does nothing, and null
     * is returned.
     */
    private Uri findDocument(String filePath, Uri treeUri) {
        String[] pathParts = filePath.split("\\/");
        for (int j = 3; j < pathParts.length; j++) {
            if (treeUri != null) {
                // Each level runs one query that lists every child by display name.
                HashMap<String, Uri> children = listChildDocuments(context, treeUri);
                Uri documentUri = children.get(pathParts[j]);
                if (documentUri != null) {
                    Log.e(TAG, "findDocument: " + pathParts[j] + " " + documentUri);
                }
                treeUri = documentUri;
            }
        }
        return treeUri;
    }

    private int deleteMediaStoreRow(long mediaId) {
        // Targets the files table, which holds the rows of every mode the list can be loaded with.
        Uri contentUri = ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), mediaId);
        // Returns the number of rows removed; callers ignore it.
        return context.getContentResolver().delete(contentUri, null, null);
    }

    private HashMap<String, Uri> listChildDocuments(Context context, Uri treeUri) {

        final ContentResolver resolver = context.getContentResolver();
        final Uri childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(treeUri,
                DocumentsContract.getDocumentId(treeUri));

        final HashMap<String, Uri> results = new HashMap<>();

        Cursor c = null;
        try {
            c = resolver.query(childrenUri, new String[]{
                    DocumentsContract.Document.COLUMN_DOCUMENT_ID,
                    DocumentsContract.Document.COLUMN_DISPLAY_NAME
            }, null, null, null);
            // If query returns null, moveToNext throws inside the try and the catch returns the
            // empty map.
            while (c.moveToNext()) {
                final Uri childUri = DocumentsContract.buildDocumentUriUsingTree(treeUri, c.getString(0));
                // Keyed by display name (column 1) and mapped to a URI built from the document id
                // (column 0); when two children share a name, the later one wins.
                results.put(c.getString(1), childUri);
            }
        } catch (Exception e) {
            Log.w(TAG, "Failed query: " + e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return results;
    }
}
