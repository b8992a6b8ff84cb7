/*
 * Keeps one process-wide Properties cache backed by config.txt in the "tlkj" folder at the root of
 * external storage. The first accessor call loads the file; after that every read comes from
 * memory, and every put or remove writes the whole set back to disk through saveProperties.
 * Booleans are stored as the strings "true" and "false". Helpers also create and list files in
 * subfolders of the same folder, export a map to any file and merge another properties file into
 * the cache.
 */
package com.obveren.base.utils.config;

import android.os.Environment;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.obveren.core.utils.Logger;
import com.obveren.core.utils.exception.ExceptionReporter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * <pre>
 *  自定义的apk配置工具类
 * </pre>
 *
 */
public class LocalConfig {
    /**
     * Null until the first getProperties call, then shared by all static methods.
     */
    private static Properties properties;

    /**
     * Returns defValue when the key is absent, including when the file could not be loaded, since
     * getProperties still hands back an empty set.
     */
    public static String getString(String key, String defValue) {
        return getProperties().getProperty(key, defValue);
    }

    public static String getString(String key) {
        return getString(key, null);
    }

    /**
     * Properties is a Hashtable, so a null key or value throws NullPointerException; use remove to
     * drop a key.
     */
    public static void putString(String key, String value) {
        getProperties().put(key, value);
        saveProperties();
    }

    public static void remove(String key) {
        getProperties().remove(key);
        saveProperties();
    }

    public static boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    /**
     * Only the exact lowercase strings "true" and "false" override the default; "TRUE", "1" or a
     * missing key all return defValue.
     */
    public static boolean getBoolean(String key, boolean defValue) {
        if ("true".equals(getString(key))) {
            defValue = true;
        } else if ("false".equals(getString(key))) {
            defValue = false;
        }
        return defValue;
    }

    public static void putBoolean(String key, boolean value) {
        putString(key, String.valueOf(value));
    }

    /**
     * If loading throws, the empty instance is already assigned, so later calls do not retry
     * loading; they work from memory, and the next save writes only the in-memory entries.
     */
    private static Properties getProperties() {
        try {
            if (properties == null) {
                properties = new Properties();
                File configFile = getConfigFile();
                properties.load(new FileInputStream(configFile));
            }
        } catch (Exception e) {
            Logger.e("配置文件不存在");
        }
        return properties;
    }

    /**
     * 生成配置文件路径
     */
    @NonNull
    private static File getConfigFile() throws IOException {
        // The folder and an empty file are created here, so load finds a file on first run;
        // createNewFile throws IOException when it cannot create one.
        final File sdcard = Environment.getExternalStorageDirectory();
        File file = new File(sdcard, "tlkj");
        file.mkdirs();
        file = new File(file, "config.txt");
        if (!file.exists()) {
            file.createNewFile();
        }
        return file;
    }

    @NonNull
    public static File createFile(String dir, String fileName) throws IOException {
        File file = getSubDirectory(dir);
        file.mkdirs();
        file = new File(file, fileName);
        if (!file.exists()) {
            file.createNewFile();
        }
        return file;
    }

    /**
     * Reads the file on disk, not the cache, and adds a blank line after each line: "a=1" then
     * "b=2" become "a=1\n\nb=2\n\n". Properties.store also writes a leading date comment, which
     * appears here too.
     */
    public static String readAll() {
        StringBuilder sb = new StringBuilder();
        try {
            File file = getConfigFile();
            FileInputStream fis = new FileInputStream(file);
            InputStreamReader isr = new InputStreamReader(fis);
            BufferedReader br = new BufferedReader(isr);
            String line = br.readLine();
            while (line != null) {
                sb.append(line).append("\n\n");
                line = br.readLine();
            }
            fis.close();
        } catch (Exception e) {
            ExceptionReporter.report(e);
        }
        return sb.toString();
    }

    /**
     * Returns an empty list instead of null when the folder cannot be listed.
     */
    public static List<File> listFiles(String dir) {
        File file = getSubDirectory(dir);
        File[] files = file.listFiles();
        if (files == null) {
            files = new File[0];
        }
        List<File> fileList = new ArrayList<>(files.length);
        Collections.addAll(fileList, files);
        return fileList;
    }

    /**
     * The parameter shadows the static field, so only the given file is written and the cache is
     * untouched.
     */
    public static void saveMap(HashMap<String, String> properties, File file) throws IOException {
        Properties p = new Properties();
        p.putAll(properties);
        p.store(new FileOutputStream(file), null);
    }

    public static void loadFrom(File file) {
        try {
            Properties p = new Properties();
            p.load(new FileInputStream(file));
            Set<Map.Entry<Object, Object>> entries = p.entrySet();
            for (Map.Entry<Object, Object> entry : entries) {
                // Entries with empty values are skipped, so an imported blank never wipes an
                // existing value; every other entry overwrites the cached one.
                if (!TextUtils.isEmpty(String.valueOf(entry.getValue()))) {
                    getProperties().put(entry.getKey(), entry.getValue());
                }
            }
            saveProperties();
        } catch (Exception e) {
            ExceptionReporter.report(e);
        }
    }

    /**
     * store rewrites the whole file each time; failures are reported and swallowed, so the cache
     * can be ahead of the disk.
     */
    private static void saveProperties() {
        try {
            getProperties().store(new FileOutputStream(getConfigFile()), null);
        } catch (Exception e) {
            ExceptionReporter.report(e);
        }
    }

    private static File getConfigDirectory() {
        File sdcard = Environment.getExternalStorageDirectory();
        File configDir = new File(sdcard, "tlkj");
        if (!configDir.exists()) {
            configDir.mkdirs();
        }
        return configDir;
    }

    private static File getSubDirectory(String dirName) {
        File configDir = getConfigDirectory();
        File file = new File(configDir, dirName);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * Empties memory only; the file keeps its entries until the next put or remove saves the
     * emptied set.
     */
    public static void clear() {
        getProperties().clear();
    }

    /**
     * getConfigFile creates the file if needed just before it is deleted; the cache stays filled,
     * so the next save writes it back.
     */
    public static void deleteConfigFile() {
        try {
            File configFile = getConfigFile();
            configFile.delete();
        } catch (Exception e) {
            ExceptionReporter.report(e);
        }
    }
}
