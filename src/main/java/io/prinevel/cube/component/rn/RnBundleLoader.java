package io.prinevel.cube.component.rn;

import android.app.Application;
import android.text.TextUtils;

import com.obveren.base.utils.config.ConfigKeys;
import com.obveren.base.utils.config.LocalConfig;

import java.io.File;

/**
 * Where the React Native bundle lives: the app's files folder "rn", which holds the unzipped bundle
 * "index" (its index.android.bundle is what the hosts run). It comes from the server that the local
 * setting RN_BASE_URL names, as RN_BASE_URL + "index.zip".
 */
public class RnBundleLoader {
    public static final String BUNDLE_NAME = "index";
    public static final String BUNDLE_FILE = "index.android.bundle";

    /**
     * Set by init. It is static, so the process has one bundle folder.
     */
    private static File rootDir;

    public static void init(Application app) {
        // The bundle ends up at files/rn/index/index.android.bundle.
        rootDir = new File(app.getFilesDir(), "rn");
        rootDir.mkdirs();
    }

    /**
     * The folder that holds the bundles; null before init.
     */
    public static File getRootDir() {
        return rootDir;
    }

    /**
     * The JS bundle the hosts run; it exists once a bundle was fetched.
     */
    public static File getBundleFile() {
        // Before init, rootDir is null and this is the relative path index/index.android.bundle.
        return new File(new File(rootDir, BUNDLE_NAME), BUNDLE_FILE);
    }

    /**
     * The URL of the bundle's zip, or null while RN_BASE_URL is not set (no bundle server is known).
     * Read at each call, so a changed setting takes effect at the next refresh.
     */
    public static String getBundleUrl() {
        String baseUrl = LocalConfig.getString(ConfigKeys.RN_BASE_URL);
        if (TextUtils.isEmpty(baseUrl)) {
            return null;
        }
        // A base of a/b or a/b/ gives a/b/index.zip.
        return (baseUrl.endsWith("/") ? baseUrl : baseUrl + "/") + BUNDLE_NAME + ".zip";
    }
}
