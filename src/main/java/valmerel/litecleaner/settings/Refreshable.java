/*
 * Something that can be asked to fetch and show its data again.
 */
package valmerel.litecleaner.settings;

public interface Refreshable {
    void refresh();
}
