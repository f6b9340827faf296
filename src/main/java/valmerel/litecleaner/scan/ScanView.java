package valmerel.litecleaner.scan;

/**
 * View for a scan screen: starts the cache scan and the file scan, and is told when the file scan
 * is done.
 */
public interface ScanView {

    void setFileScanDone(boolean done);

    void startCacheScan();

    void startFileScan();

}
