/*
 * Supplies the current storage usage percent from SystemInfo, passing it to the callback before
 * requestValue returns.
 */
package valmerel.litecleaner.settings;

import valmerel.litecleaner.utils.SystemInfo;

public class DefaultValueProvider implements ValueProvider {

    @Override
    public void requestValue(ValueCallback valueCallback) {
        int value = SystemInfo.getStorageUsagePercent();
        valueCallback.onValueReceived(value);
    }
}
