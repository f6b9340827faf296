package valmerel.litecleaner.scan;

/**
 * View for a scan screen; loading state is toggled through setLoading and hideLoading, and
 * showEmpty covers the no-results case.
 */
public interface ScanView {

    void setLoading(boolean value);

    void hideLoading();

    void showEmpty();

}
