/*
 * Handles the package of the saved upgrade: it lives in the app's files folder under upgrade,
 * named by version. startDownload fetches the package on a background thread into a .part file and
 * renames it to its final name once complete. installApk hands the finished file to the system
 * installer, and a skip counter kept in the upgrade preferences decides when to remind again. Each
 * method reads the current info from UpgradeState.
 */
package com.torlenex.upgrade;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 安装包的下载、安装，以及"提醒多次"的提醒规则
 */
class UpgradeGate
{
    /** An install-ready upgrade is offered once, then skipped on this many resumes, then offered again. */
    static final int SKIPS_BETWEEN_REMINDERS = 3;
    /**
     * Preference key for the number of skips recorded since the last reminder.
     */
    private static final String KEY_SKIPS = "skips";

    interface DownloadListener
    {
        void onProgress(int percent, long speed);

        void onComplete();

        void onError();
    }

    static File apkFile(UpgradeInfo info)
    {
        // For example, version "2.1" gives files/upgrade/2.1.apk.
        return new File(new File(UpgradeManager.application.getFilesDir(), "upgrade"), info.version + ".apk");
    }

    /**
     * 免流量：当前版本的安装包已下载完成，安装不再耗流量
     */
    static boolean isFreeTraffic()
    {
        UpgradeInfo info = UpgradeState.getUpgradeInfo();
        return info != null && apkFile(info).isFile();
    }

    /**
     * 下载升级信息中的url，回调都在主线程
     */
    static void startDownload(final DownloadListener listener)
    {
        // The info is read once here, so a save made during the download does not change which url
        // or file this thread uses.
        final UpgradeInfo info = UpgradeState.getUpgradeInfo();
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            File apk = apkFile(info);
            // Writing to the .part file keeps isFreeTraffic and installApk from seeing a
            // half-written package, since they check only the final name.
            File part = new File(apk.getPath() + ".part");
            try
            {
                apk.getParentFile().mkdirs();
                HttpURLConnection connection = (HttpURLConnection) new URL(info.url).openConnection();
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                    throw new IOException("HTTP " + connection.getResponseCode());
                // getContentLength is -1 when the server sends no length; percent then stays 0 for
                // the whole download.
                long total = connection.getContentLength();
                long done = 0;
                long start = SystemClock.elapsedRealtime();
                int lastPercent = -1;
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part))
                {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; )
                    {
                        out.write(buffer, 0, n);
                        done += n;
                        // Worked in long arithmetic, so done*100 cannot overflow; for example,
                        // 3,000,000 bytes of 12,000,000 gives 25.
                        final int percent = total > 0 ? (int) (done * 100 / total) : 0;
                        // A callback is posted only when the whole percent changes, so a known
                        // length yields at most 101 progress posts (0 through 100).
                        if (percent != lastPercent)
                        {
                            lastPercent = percent;
                            // Bytes per second since the start; max(1, ...) avoids dividing by
                            // zero in the first millisecond. For example, 2,000,000 bytes after
                            // 4000 ms gives 500,000.
                            final long speed = done * 1000 / Math.max(1, SystemClock.elapsedRealtime() - start);
                            main.post(() -> listener.onProgress(percent, speed));
                        }
                    }
                }
                // The rename comes after try-with-resources has closed the output, so the file is
                // complete when it takes the name the other methods check.
                if (!part.renameTo(apk))
                    throw new IOException("rename " + part);
                main.post(listener::onComplete);
            } catch (Exception e)
            {
                UpgradeLog.logError("download " + info.url + ": " + e);
                // Only the partial file is removed; a package already complete under the final
                // name is left alone.
                part.delete();
                main.post(listener::onError);
            }
        }, "upgrade-download").start();
    }

    /**
     * 通过ApkFileProvider把下载好的安装包交给系统安装
     */
    static void installApk()
    {
        UpgradeInfo info = UpgradeState.getUpgradeInfo();
        if (info == null || !apkFile(info).isFile())
        {
            UpgradeLog.logWarning("no downloaded package to install");
            return;
        }
        Context context = UpgradeManager.application;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // getUriForFile throws unless the app declares a FileProvider with exactly this
        // package-name-plus-suffix authority.
        intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".upgrade.fileprovider",
                apkFile(info)), "application/vnd.android.package-archive");
        // The read grant lets the installer open the content uri; NEW_TASK is required because the
        // context here is the application, not an activity.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    static boolean shouldRemind()
    {
        // The default equals the threshold, so the very first check reminds.
        int skips = UpgradeState.prefs().getInt(KEY_SKIPS, SKIPS_BETWEEN_REMINDERS);
        if (skips < SKIPS_BETWEEN_REMINDERS)
            return false;
        // Resetting the count to 0 means shouldRemind returns true again only after three
        // recordSkip calls: 0, 1, 2, then 3 reminds.
        UpgradeState.prefs().edit().putInt(KEY_SKIPS, 0).apply();
        return true;
    }

    static void recordSkip()
    {
        int skips = UpgradeState.prefs().getInt(KEY_SKIPS, SKIPS_BETWEEN_REMINDERS);
        // The count has no upper bound; any value at or past the threshold still reminds.
        UpgradeState.prefs().edit().putInt(KEY_SKIPS, skips + 1).apply();
    }
}
