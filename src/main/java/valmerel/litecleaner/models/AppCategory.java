package valmerel.litecleaner.models;

import java.util.ArrayList;

/**
 * A junk category with its items; checking it selects all of them.
 */
public class AppCategory {

    private String name;
    /**
     * setChecked changes only this flag, not the items' own flags.
     */
    private boolean checked;
    /** Total size as shown, e.g. "12 MB". */
    private String size;
    private final ArrayList<AppInfo> items = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void addItem(AppInfo item) {
        items.add(item);
    }

    /**
     * This is the list itself, so changing it changes the category.
     */
    public ArrayList<AppInfo> getItems() {
        return items;
    }
}
