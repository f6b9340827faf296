/*
 * Models one list row (an app, a cache entry or a junk file) with display strings, a byte count
 * for sorting and a checked flag. It is Parcelable, so lists of it can travel in an Intent or
 * Bundle. writeToParcel and the Parcel constructor must handle the same fields in the same order.
 * The icon is left out of the parcel, so a copy rebuilt from a parcel has a null icon until
 * setIcon is called again.
 */
package valmerel.litecleaner.models;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * An app, cache entry or junk file shown in a list. The icon is not parcelled. Sorting puts the
 * largest memory size first.
 */
public class AppInfo implements Parcelable, Comparable<AppInfo> {

    private String name;
    private Drawable icon;
    /** Size as shown, e.g. "1.5 MB". */
    private String size;
    private String path;
    private String packageName;
    private String installDate;
    /** Memory in bytes. */
    private long memorySize;
    private boolean checked;

    public AppInfo() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding, removing or reordering
     * a field in one place without the other shifts every later value.
     */
    protected AppInfo(Parcel in) {
        name = in.readString();
        size = in.readString();
        path = in.readString();
        packageName = in.readString();
        installDate = in.readString();
        memorySize = in.readLong();
        // The boolean travels as a byte; any non-zero byte reads back as true.
        checked = in.readByte() != 0;
    }

    /**
     * Parcelable requires this static CREATOR to rebuild single objects and arrays from a parcel.
     */
    public static final Creator<AppInfo> CREATOR = new Creator<AppInfo>() {
        @Override
        public AppInfo createFromParcel(Parcel in) {
            return new AppInfo(in);
        }

        @Override
        public AppInfo[] newArray(int size) {
            return new AppInfo[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(size);
        dest.writeString(path);
        dest.writeString(packageName);
        dest.writeString(installDate);
        dest.writeLong(memorySize);
        dest.writeByte((byte) (checked ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // No file descriptors are parcelled, so there are no special contents to report.
        return 0;
    }

    @Override
    public int compareTo(AppInfo other) {
        // The arguments are swapped to sort in descending order: sizes 100 and 300 sort as 300,
        // 100. Long.compare avoids the overflow a subtraction cast to int could cause.
        return Long.compare(other.memorySize, memorySize);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getInstallDate() {
        return installDate;
    }

    public void setInstallDate(String installDate) {
        this.installDate = installDate;
    }

    public long getMemorySize() {
        return memorySize;
    }

    public void setMemorySize(long memorySize) {
        this.memorySize = memorySize;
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
