/*
 * Lists files from the MediaStore files table and classifies storage paths as kinds of junk.
 * queryMediaFiles reads path, date added, size and id for each external row. It keeps the rows
 * that the test for the requested section accepts, and wraps each in a CacheFile with that
 * section's icon. The extension tests compare a path's last dot-suffix, dot included and
 * lower-cased, against lists in AppConfig. The folder and download checks use only a path, the
 * file system and, for residual folders, the installed package list.
 */
package valmerel.litecleaner.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import valmerel.litecleaner.AppConfig;
import valmerel.litecleaner.R;
import valmerel.litecleaner.models.CacheFile;

public class MediaFileScanner {

    /**
     * Refilled from the package manager on every isResidualFolder call.
     */
    private static List<ApplicationInfo> installedApps = new ArrayList<>();

    /**
     * sectionType selects the category: 1 audio, 2 images, 3 videos, 4 other. Any other value
     * returns an empty list.
     */
    public static List<CacheFile> queryMediaFiles(Context context, int sectionType) {
        List<CacheFile> mediaFiles = new ArrayList<>();
        Cursor cur = null;

        Uri uri = MediaStore.Files.getContentUri("external");
        // This column order fixes the indexes read below: 0 path, 1 date added, 2 size, 3 id.
        String[] projection = {
                MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.DATE_ADDED,
                MediaStore.Files.FileColumns.SIZE,
                MediaStore.Files.FileColumns._ID
        };

        if (uri != null) {
            // No selection or sort order is passed, so every row of the external files table is
            // read in the provider's default order, and all filtering happens in the loop.
            cur = context.getContentResolver().query(uri, projection, null, null, null);
        }

        // moveToFirst is false for an empty cursor, which skips the loop and returns an empty
        // list.
        if (cur != null && cur.moveToFirst()) {
            do {
                // An exception on one row is swallowed by the catch below, and the loop moves to
                // the next row.
                try {
                    if (sectionType == 1) {
                        if (MediaFileScanner.isAudioFile(context, cur)) {
                            String data = cur.getString(0);
                            long dateAddedMillis = cur.getLong(1);
                            long sizeBytes = cur.getLong(2);
                            long id = cur.getLong(3);

                            CacheFile mediaFile = new CacheFile();
                            // Audio and other files get no thumbnail; the image and video sections
                            // set it to true.
                            mediaFile.setHasThumbnail(false);
                            mediaFile.setMediaId(id);
                            // The name is the text after the last slash, so "/sdcard/Music/a.mp3"
                            // gives "a.mp3". A path with no slash stays whole because lastIndexOf
                            // returns -1.
                            mediaFile.setName(data.substring(data.lastIndexOf("/") + 1));
                            mediaFile.setPath(data);
                            mediaFile.setSize(sizeBytes);
                            // sizeText holds the raw byte count as digits, not a formatted size.
                            mediaFile.setSizeText(Long.toString(sizeBytes));
                            mediaFile.setIcon(context.getResources().getDrawable(R.drawable.icon_music));
                            mediaFile.setDateAdded(dateAddedMillis);

                            if (mediaFile.getFormattedSize() != "0 Bytes") {
                                mediaFiles.add(mediaFile);
                            }
                        }
                    } else if (sectionType == 2) {
                        if (MediaFileScanner.isImageFile(context, cur)) {
                            String data = cur.getString(0);
                            long dateAddedMillis = cur.getLong(1);
                            long sizeBytes = cur.getLong(2);
                            long id = cur.getLong(3);

                            CacheFile mediaFile = new CacheFile();
                            mediaFile.setHasThumbnail(true);
                            mediaFile.setMediaId(id);
                            mediaFile.setName(data.substring(data.lastIndexOf("/") + 1));
                            mediaFile.setPath(data);
                            mediaFile.setSize(sizeBytes);
                            mediaFile.setSizeText(Long.toString(sizeBytes));
                            mediaFile.setIcon(context.getResources().getDrawable(R.drawable.icon_images));
                            mediaFile.setDateAdded(dateAddedMillis);

                            if (mediaFile.getFormattedSize() != "0 Bytes") {
                                mediaFiles.add(mediaFile);
                            }
                        }
                    } else if (sectionType == 3) {
                        // Videos follow the image path except for the icon and the extension list.
                        if (MediaFileScanner.isVideoFile(context, cur)) {
                            String data = cur.getString(0);
                            long dateAddedMillis = cur.getLong(1);
                            long sizeBytes = cur.getLong(2);
                            long id = cur.getLong(3);

                            CacheFile mediaFile = new CacheFile();
                            mediaFile.setHasThumbnail(true);
                            mediaFile.setMediaId(id);
                            mediaFile.setName(data.substring(data.lastIndexOf("/") + 1));
                            mediaFile.setPath(data);
                            mediaFile.setSize(sizeBytes);
                            mediaFile.setSizeText(Long.toString(sizeBytes));
                            mediaFile.setIcon(context.getResources().getDrawable(R.drawable.icon_videos));
                            mediaFile.setDateAdded(dateAddedMillis);

                            if (mediaFile.getFormattedSize() != "0 Bytes") {
                                mediaFiles.add(mediaFile);
                            }
                        }
                    } else if (sectionType == 4) {
                        // Section 4 takes the rows isOtherFile accepts, which include paths whose
                        // suffix is in none of the media lists.
                        if (MediaFileScanner.isOtherFile(context, cur)) {
                            String data = cur.getString(0);
                            long dateAddedMillis = cur.getLong(1);
                            long sizeBytes = cur.getLong(2);
                            long id = cur.getLong(3);

                            CacheFile mediaFile = new CacheFile();
                            mediaFile.setHasThumbnail(false);
                            mediaFile.setMediaId(id);
                            mediaFile.setName(data.substring(data.lastIndexOf("/") + 1));
                            mediaFile.setPath(data);
                            mediaFile.setSize(sizeBytes);
                            mediaFile.setSizeText(Long.toString(sizeBytes));
                            mediaFile.setIcon(context.getResources().getDrawable(R.drawable.icon_other));
                            mediaFile.setDateAdded(dateAddedMillis);
                            if (mediaFile.getFormattedSize() != "0 Bytes") {
                                mediaFiles.add(mediaFile);
                            }
                        }
                    }
                } catch (Exception ignored) {

                }
            } while (cur.moveToNext());
        }
        // The cursor is closed once the rows have been read, whether or not any matched.
        if (cur != null) {
            cur.close();
        }
        return mediaFiles;
    }

    /**
     * Takes the suffix from the last dot in the whole path, dot included. "/x/Song.MP3" becomes
     * ".mp3" after lower-casing, and a dot only in a folder name, as in "/my.dir/file", gives
     * ".dir/file".
     */
    public static boolean isAudioFile(Context context, Cursor cursor) {
        boolean matches = false;
        // The path is looked up by column name, so any cursor whose projection includes DATA
        // works.
        String data = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
        String fileExtension;

        if (data != null && data.contains(".")) {
            fileExtension = data.substring(data.lastIndexOf("."), data.length());
            if (AppConfig.audioExtensions.contains(fileExtension.toLowerCase())) {
                matches = true;
            }
        }
        return matches;
    }

    /**
     * Same suffix test as isAudioFile, checked against AppConfig.imageExtensions.
     */
    public static boolean isImageFile(Context context, Cursor cursor) {
        boolean matches = false;
        String data = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
        String fileExtension;

        if (data != null && data.contains(".")) {
            fileExtension = data.substring(data.lastIndexOf("."), data.length());
            if (AppConfig.imageExtensions.contains(fileExtension.toLowerCase())) {
                matches = true;
            }
        }
        return matches;
    }

    /**
     * Same suffix test as isAudioFile, checked against AppConfig.videoExtensions.
     */
    public static boolean isVideoFile(Context context, Cursor cursor) {
        boolean matches = false;
        String data = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
        String fileExtension;

        if (data != null && data.contains(".")) {
            fileExtension = data.substring(data.lastIndexOf("."), data.length());
            if (AppConfig.videoExtensions.contains(fileExtension.toLowerCase())) {
                matches = true;
            }
        }
        return matches;
    }


    /**
     * Starts from a match and clears it when the suffix is in AppConfig.mediaExtensions. Paths
     * without a dot go through the size and directory branches instead.
     */
    public static boolean isOtherFile(Context context, Cursor cursor) {
        boolean matches = true;
        String data = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
        String fileExtension;

        if (data != null && data.contains(".")) {
            fileExtension = data.substring(data.lastIndexOf("."), data.length());
            if (AppConfig.mediaExtensions.contains(fileExtension.toLowerCase())) {
                matches = false;
            }
        } else if (cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE)) != "0") {
            matches = false;
        } else {
            File file = new File(data);
            if (file == null || file.isDirectory()) {
                matches = false;
            }
        }
        return matches;
    }

    /**
     * Residual junk: a folder in Android/data named for an app that is no longer installed.
     */
    public static boolean isResidualFolder(Context context, String path) {
        File folder = new File(path);
        // Only direct children of Android/data on the primary external storage qualify.
        // File.equals compares path strings, so the folder path must begin with the same prefix
        // getExternalStorageDirectory returns; a path spelled through another alias of that folder
        // does not match.
        if (!folder.isDirectory() || !new File(Environment.getExternalStorageDirectory(), "Android/data").equals(folder.getParentFile())) {
            return false;
        }
        // The installed list is fetched on every call, so checking many folders repeats this
        // query.
        installedApps = context.getPackageManager().getInstalledApplications(0);
        for (ApplicationInfo app : installedApps) {
            // A folder named exactly like an installed package is kept. "com.example.app" is
            // residual only while no package with that name is installed.
            if (app.packageName.equals(folder.getName())) {
                return false;
            }
        }
        return true;
    }

    /**
     * The caller passes the row's size: only zero-size paths with no dot are checked, and a folder
     * with an ignored name is kept even when empty.
     */
    public static boolean isEmptyFolder(Context context, String path, int size) {
        boolean ret = false;

        // A dot anywhere in the path, even in a parent folder, skips the check, so
        // "/sdcard/my.files/empty" returns false.
        if (size == 0 && !path.contains(".")) {
            // isIgnoredName looks only at the last path segment, so any folder named "DCIM" is
            // kept, not just the top-level one.
            if (!isIgnoredName(path)) {
                try {
                    File dir = new File(path);
                    if (dir != null && dir.isDirectory()) {
                        File[] files = dir.listFiles();
                        // If the folder cannot be read, listFiles gives null; the resulting
                        // exception is caught and the result stays false.
                        if (files.length == 0) {
                            ret = true;
                        }
                    }
                } catch (Exception ex) {
                    /** Ignore errors and skip any issues */
                }
            }
        }
        return ret;
    }

    /**
     * Ad junk: an ad-cache folder, named ads or adcache, with or without a leading dot.
     */
    public static boolean isAdFolder(Context context, String path) {
        File folder = new File(path);
        // String.matches needs the whole lower-cased name to match. "Ads" and ".adcache" match;
        // "ads_cache" and "myads" do not.
        return folder.isDirectory() && folder.getName().toLowerCase(Locale.US).matches("\\.?(ads|adcache)");
    }

    /**
     * Download junk: a file in the Download folder.
     */
    public static boolean isDownloadFile(Context context, String path) {
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // The trailing separator stops a sibling such as "Download2" from matching. Files in
        // subfolders of Download also count, because only the prefix is checked. isFile is false
        // for folders and missing paths.
        return new File(path).isFile() && path.startsWith(downloads.getPath() + File.separator);
    }

    /**
     * The standard folders of the shared storage, which are not junk even when empty.
     */
    public static boolean isIgnoredName(String name) {
        // Compares the final name segment, case-sensitively, with "Android" and the standard
        // public folder names: "/sdcard/Music" is ignored, "/sdcard/music" is not.
        return Arrays.asList("Android", Environment.DIRECTORY_ALARMS, Environment.DIRECTORY_DCIM,
                Environment.DIRECTORY_DOCUMENTS, Environment.DIRECTORY_DOWNLOADS, Environment.DIRECTORY_MOVIES,
                Environment.DIRECTORY_MUSIC, Environment.DIRECTORY_NOTIFICATIONS, Environment.DIRECTORY_PICTURES,
                Environment.DIRECTORY_PODCASTS, Environment.DIRECTORY_RINGTONES).contains(new File(name).getName());
    }

}
