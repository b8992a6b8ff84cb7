package com.obveren.base.utils;

import java.io.File;
import java.util.Locale;

public class FileUtils {

    /**
     * 文件大小(MB), two decimals, e.g. "1.25"; "0.00" for a missing file.
     */
    public static String getFileSizeMb(File file) {
        long bytes = file == null ? 0 : file.length();
        return String.format(Locale.US, "%.2f", bytes / 1024.0 / 1024.0);
    }
}
