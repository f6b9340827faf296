/*
 * Actions a cleaner screen forwards to its presenter, from loading files to confirming deletion.
 */
package valmerel.litecleaner.cleaner;

public interface CleanerPresenter {

    void onLoadRequested();

    void onDeleteConfirmed();

    void onSelectAllToggled(boolean isChecked);

    void onItemToggled(int position);

    void onDocumentTreeProceed();

}
