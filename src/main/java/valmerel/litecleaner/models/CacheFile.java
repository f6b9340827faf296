/*
 * Holds one MediaStore file for a deletion list: its row id, path, byte size and checked flag. The
 * size is kept twice. The long drives sorting and getFormattedSize, while the text set through
 * setSizeText is what getSize returns. setSize does not update the text, so whoever fills the
 * object must set both.
 */
package valmerel.litecleaner.models;

import android.graphics.drawable.Drawable;

import valmerel.litecleaner.utils.FileUtils;

/**
 * A MediaStore file listed for deletion. Sorting puts the largest file first.
 */
public class CacheFile implements Comparable<CacheFile> {

    /** MediaStore row id. */
    private long id;
    private String name;
    private String path;
    /** Size in bytes. */
    private long size;
    /** The byte count as a decimal string. */
    private String sizeText;
    private Drawable icon;
    private long dateAdded;
    private boolean hasThumbnail;
    private boolean checked;

    @Override
    public int compareTo(CacheFile other) {
        // The arguments are swapped so sorting gives descending size, e.g. 5000 before 200.
        return Long.compare(other.size, size);
    }

    public long getMediaId() {
        return id;
    }

    public void setMediaId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSize(long size) {
        this.size = size;
    }

    /** The byte count as a decimal string, e.g. "1572864". */
    public String getSize() {
        // Returns the separately stored text, not the long. It stays null if only setSize was
        // called.
        return sizeText;
    }

    public void setSizeText(String sizeText) {
        this.sizeText = sizeText;
    }

    public String getFormattedSize() {
        // Formatted from the byte count on each call, so it always follows the latest setSize.
        return FileUtils.formatSize(size);
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    public void setHasThumbnail(boolean hasThumbnail) {
        this.hasThumbnail = hasThumbnail;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /** Same state as isChecked. */
    public boolean isSelected() {
        return checked;
    }

    public void setSelected(boolean selected) {
        this.checked = selected;
    }
}
