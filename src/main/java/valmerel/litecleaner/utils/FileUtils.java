/*
 * Static helpers for file names, byte counts and file text, plus two shared file lists,
 * scannedFiles and pendingFiles. getExtension and formatSize work on names and numbers only.
 * getFolderSize walks folders recursively, and readFile loads a whole file as one string.
 */
package valmerel.litecleaner.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class FileUtils {
    private static final String TAG = FileUtils.class.getSimpleName();

    public static String getExtension(File file) {
        String extension = "";
        String fileName = file.getName();

        // A dot at index 0 marks a hidden name, not an extension: ".nomedia" gives "", while
        // "a.tar.gz" gives "gz".
        int dotIndex = fileName.lastIndexOf(".");

        if (dotIndex != -1 && dotIndex != 0) {
            extension = fileName.substring(dotIndex + 1);
        }
        return extension;
    }

    public static String formatSize(long size) {
        String res = "0 Bytes";

        if (size > 0) {
            String[] units = {"Bytes", "KB", "MB", "GB", "TB"};
            // idx is the power of 1024 the size reaches. For 1536, log10(1536)/log10(1024) ≈ 1.06,
            // so idx is 1 and the result reads "1.5 KB".
            int idx = (int) (Math.log10(size) / Math.log10(1024));

            // At most one decimal place, with grouping, so 1023 bytes gives "1,023 Bytes".
            DecimalFormat formatter = new DecimalFormat("#,##0.#");
            double scaledSize = size / Math.pow(1024, idx);

            res = formatter.format(scaledSize) + " " + units[idx];

        }
        return res;
    }

    public static String capitalize(String s) {

        if (s == null || s.length() == 0) {
            return "";
        }

        char first = s.charAt(0);

        if (Character.isUpperCase(first)) {
            return s;

        } else {
            return Character.toUpperCase(first) + s.substring(1);

        }
    }

    /**
     * Returns the bytes a file holds, or a folder's files at every depth.
     */
    public static long getFolderSize(File file) {
        File[] children = file.listFiles();
        // listFiles returns null for a plain file, and also for a folder that cannot be listed. In
        // either case the entry's own length is used.
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += getFolderSize(child);
        }
        return size;
    }

    /**
     * Static lists shared across the app; Extensions iterates scannedFiles from its own worker
     * thread.
     */
    public static ArrayList<File> scannedFiles = new ArrayList<File>();
    public static ArrayList<File> pendingFiles = new ArrayList<File>();

    public static String readFile(File file) throws IOException {
        InputStream is = new FileInputStream(file);
        // Read as windows-1252, where the PNG signature's first byte 0x89 is the "‰" Extensions looks for.
        BufferedReader buf = new BufferedReader(new InputStreamReader(is, "windows-1252"));
        String line;
        StringBuilder sb = new StringBuilder();

        boolean eof = false;

        try {
            while (!eof) {
                // readLine strips line endings and the loop appends lines without them, so the
                // returned text has every line break removed.
                line = buf.readLine();
                if (line == null) eof = true;
                else sb.append(line);
            }
        } finally {
            // Both are closed in finally, so they close even when a read throws.
            buf.close();
            is.close();
        }

        return sb.toString();
    }

}
