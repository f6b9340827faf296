/*
 * Screen operations the presenter drives: the file list, messages, progress, select-all state and
 * the document tree picker.
 */
package valmerel.litecleaner.cleaner;

import valmerel.litecleaner.adapters.MediaRowAdapter;

public interface CleanerView {

    void showFiles(MediaRowAdapter adapter);

    void showMessage(String message);

    void clearSelectAll(boolean clear);

    void hideProgress();

    void showProgress();

    void onDeleteComplete();

    void updateSelection();

    void showDocumentTreePicker();

}
