/*
 * Display target that receives an integer value to show.
 */
package valmerel.litecleaner.settings;

public interface ValueView {
    void showValue(int value);
}
