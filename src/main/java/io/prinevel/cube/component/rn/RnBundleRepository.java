package io.prinevel.cube.component.rn;

import com.obveren.core.utils.FileUtils;
import com.obveren.core.utils.Logger;

import java.io.File;

/**
 * Fetches the React Native bundle from RN_BASE_URL and unzips it into RnBundleLoader's folder. The new
 * bundle replaces the old one only once it is unzipped whole, so a failed fetch or a bad zip leaves the
 * old bundle in place.
 */
public class RnBundleRepository {
    private static final String TAG = "RnBundleRepository";
    /**
     * Appended to each name so two fetches in the same millisecond still get different files.
     */
    private static int downloads;

    /**
     * @param force fetch even when a bundle is already there; otherwise only a missing bundle is fetched
     */
    public static void refresh(boolean force) {
        File root = RnBundleLoader.getRootDir();
        final String url = RnBundleLoader.getBundleUrl();
        if (root == null || url == null) {
            Logger.e(TAG, "no bundle server or folder: " + url);
            return;
        }
        // Without force, only a missing bundle starts a fetch.
        if (!force && RnBundleLoader.getBundleFile().exists()) {
            return;
        }
        root.mkdirs();
        // A name of its own for each fetch: downloadFile takes an existing file as already fetched.
        final String name = RnBundleLoader.BUNDLE_NAME + "-" + System.currentTimeMillis() + "-" + (++downloads);
        // For example, index-<millis>-1.zip is unzipped into the sibling folder index-<millis>-1.
        final File zip = new File(root, name + ".zip");
        FileUtils.downloadFile(url, zip, new FileUtils.DownloadCallback() {
            @Override
            public void onSuccess() {
                install(zip, new File(zip.getParentFile(), name));
            }

            @Override
            public void onFailure() {
                zip.delete();
                Logger.e(TAG, "fetch failed: " + url);
            }
        });
    }

    /**
     * Unzips into a folder of its own, then puts it in the place of the bundle in use.
     */
    private static synchronized void install(File zip, File unzipped) {
        try {
            if (!FileUtils.unzip(zip, unzipped)) {
                Logger.e(TAG, "cannot unzip " + zip.getName());
                return;
            }
            // Checked before the old folder is removed, so a zip without the bundle file leaves
            // the bundle in use untouched.
            if (!new File(unzipped, RnBundleLoader.BUNDLE_FILE).isFile()) {
                Logger.e(TAG, "no " + RnBundleLoader.BUNDLE_FILE + " in " + zip.getName());
                FileUtils.deleteRecursively(unzipped);
                return;
            }
            File bundleDir = new File(zip.getParentFile(), RnBundleLoader.BUNDLE_NAME);
            // The old folder is removed first so that the name is free for renameTo.
            FileUtils.deleteRecursively(bundleDir);
            if (!unzipped.renameTo(bundleDir)) {
                Logger.e(TAG, "cannot move " + unzipped + " to " + bundleDir);
                FileUtils.deleteRecursively(unzipped);
            }
        } finally {
            // The zip is deleted whether the install worked or not.
            zip.delete();
        }
    }
}
