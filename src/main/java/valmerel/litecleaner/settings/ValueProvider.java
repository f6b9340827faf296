/*
 * Source of an integer value delivered through a callback rather than returned.
 */
package valmerel.litecleaner.settings;

public interface ValueProvider {

    void requestValue(ValueCallback valueCallback);

    public interface ValueCallback {
        void onValueReceived(int value);
    }
}
