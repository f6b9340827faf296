/*
 * On each refresh, fetches the storage usage percent from DefaultValueProvider and shows it on the
 * view. Because the provider calls back synchronously, the value is shown before refresh returns.
 */
package valmerel.litecleaner.settings;

public class ValuePresenter implements ValueProvider.ValueCallback, Refreshable {

    ValueView view;
    ValueProvider provider;

    public ValuePresenter(ValueView valueView) {
        view = valueView;
        provider = new DefaultValueProvider();
    }

    @Override
    public void refresh() {
        provider.requestValue(this);
    }

    @Override
    public void onValueReceived(int value) {
        if (view != null) {
            view.showValue(value);
        }
    }
}
