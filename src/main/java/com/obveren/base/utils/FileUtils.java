package com.obveren.base.utils;

import java.io.File;
import java.util.Locale;

public class FileUtils {

    /**
     * 文件大小(MB), two decimals, e.g. "1.25"; at least "0.01" for a file with content, "0.00" for a missing or empty one.
     */
    public static String getFileSizeMb(File file) {
        long bytes = file == null ? 0 : file.length();
        // For example, 1,310,720 bytes gives "1.25", and 100 bytes (about 0.0001 MB) is raised to
        // "0.01".
        return String.format(Locale.US, "%.2f", bytes == 0 ? 0 : Math.max(0.01, bytes / 1024.0 / 1024.0));
    }
}
