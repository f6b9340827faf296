/*
 * Sugar ORM record for one byte count, where Extensions saves its total for extensionless files.
 */
package valmerel.litecleaner.sugar_tables;

import com.orm.SugarRecord;

public class FilesWithoutExtension extends SugarRecord {
    public long size;

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
