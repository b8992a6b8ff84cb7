/*
 * Tests the upgrade dialog against a local HttpServer that serves a 200,000-byte package at
 * /app.apk and answers 404 for any other path. open() saves an UpgradeInfo for version 10.0.0,
 * with a status and a download URL on that server, through UpgradeState, then builds
 * UpgradeDialogActivity. The cases are the buttons each status shows and whether back closes the
 * dialog, a download that reports progress and then starts the install intent, and a failed
 * download that brings the update button back. A last case checks FormLayout's placement of a
 * child sized relative to the layout and offset by margins.
 */
package com.torlenex.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UpgradeDialogActivityTest {
    /**
     * The bytes are all zero; only the package's length is checked.
     */
    static final byte[] APK = new byte[200_000];

    Application app;
    HttpServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The manager is set up with a callback that does nothing.
        UpgradeManager.init(app, callback -> { });
        // Port 0 lets the system pick a free port, which open() reads back to build the URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean found = exchange.getRequestURI().getPath().equals("/app.apk");
            // A found file declares its exact length; a length of -1 means the 404 has no body.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? APK.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                // The 200,000 bytes go out as exactly 200 writes of 1,000, so the client receives
                // the data over many reads.
                if (found)
                    for (int i = 0; i < APK.length; i += 1000)
                        out.write(APK, i, 1000);
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    UpgradeDialogActivity open(int status, String path) {
        UpgradeInfo<String> info = UpgradeManagerTest.info("10.0.0", status);
        info.url = "http://127.0.0.1:" + server.getAddress().getPort() + path;
        UpgradeState.saveUpgradeInfo(info);
        return Robolectric.buildActivity(UpgradeDialogActivity.class).setup().get();
    }

    static boolean shown(UpgradeDialogActivity dialog, int id) {
        return dialog.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Runs the main thread's tasks one by one until the view shows, noting the progress bar after each. */
    static List<Integer> await(UpgradeDialogActivity dialog, int id) throws Exception {
        ProgressBar bar = dialog.findViewById(R.id.updateProgess);
        List<Integer> progress = new ArrayList<>();
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // A five-second wall-clock limit stops a dialog that never shows the view.
        long end = System.currentTimeMillis() + 5000;
        while (!shown(dialog, id)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // When the looper is idle the test sleeps so the download can post more work;
            // otherwise it runs just one task, so progress is sampled after every task.
            if (main.isIdle())
                Thread.sleep(5);
            else
                main.runOneTask();
            // Only changes are kept, e.g. readings of 0, 0, 5, 5 and 10 are stored as 0, 5, 10.
            if (progress.isEmpty() || progress.get(progress.size() - 1) != bar.getProgress())
                progress.add(bar.getProgress());
        }
        return progress;
    }

    @Test
    public void eachStatusShowsItsOwnButtons() {
        int[] ids = {R.id.updateBtn, R.id.installBtn, R.id.ignoreBtn, R.id.close};
        int[] statuses = {UpgradeInfo.STATE_FORCE, UpgradeInfo.STATE_NORMAL, UpgradeInfo.STATE_INSTALL, UpgradeInfo.STATE_NONE};
        // Each digit is 1 or 0 for updateBtn, installBtn, ignoreBtn and close in that order, e.g.
        // STATE_INSTALL "0101" shows only the install and ignore buttons.
        String[] expected = {"1011", "1001", "0101", "1000"};
        for (int s = 0; s < statuses.length; s++) {
            UpgradeDialogActivity dialog = open(statuses[s], "/app.apk");
            assertEquals("V10.0.0", ((TextView) dialog.findViewById(R.id.updateVersion)).getText().toString());
            StringBuilder seen = new StringBuilder();
            for (int id : ids)
                seen.append(shown(dialog, id) ? 1 : 0);
            assertEquals("status " + statuses[s], expected[s], seen.toString());
            dialog.onBackPressed();
            // Back finishes the dialog for every status except STATE_NONE.
            assertEquals(statuses[s] != UpgradeInfo.STATE_NONE, dialog.isFinishing());
        }
    }

    @Test
    public void updateDownloadsWithProgressAndInstalls() throws Exception {
        UpgradeDialogActivity dialog = open(UpgradeInfo.STATE_NORMAL, "/app.apk");
        dialog.findViewById(R.id.updateBtn).performClick();
        // The progress view appears at once on the click, before any data arrives.
        assertTrue(shown(dialog, R.id.updatePgressView));
        List<Integer> progress = await(dialog, R.id.installBtn);

        assertFalse(shown(dialog, R.id.updatePgressView));
        // More than ten distinct readings ending at 100 show that progress was reported in steps
        // and not only at the end.
        assertTrue(progress.toString(), progress.size() > 10);
        assertEquals(100, (int) progress.get(progress.size() - 1));
        assertEquals("100%", ((TextView) dialog.findViewById(R.id.updateTxtProgress)).getText().toString());
        assertEquals(APK.length, UpgradeGate.apkFile(UpgradeState.getUpgradeInfo()).length());
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The content URI comes from the file provider and names the package after its version,
        // 10.0.0.apk.
        assertEquals("content://io.prinevel.cube.upgrade.fileprovider/upgrade/10.0.0.apk", install.getData().toString());
        // The read grant lets the installer open the content URI.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // The package is there now: the install button installs it without downloading again.
        dialog.findViewById(R.id.installBtn).performClick();
        assertEquals(install.getData(), shadowOf(app).getNextStartedActivity().getData());
    }

    @Test
    public void aFailedDownloadBringsTheUpdateButtonBack() throws Exception {
        // /missing.apk gets a 404, so the download fails.
        UpgradeDialogActivity dialog = open(UpgradeInfo.STATE_NONE, "/missing.apk");
        dialog.findViewById(R.id.updateBtn).performClick();
        await(dialog, R.id.updateBtn);
        assertFalse(shown(dialog, R.id.updatePgressView));
        // The update button shows its "update now" label again.
        assertEquals("立即更新", ((TextView) dialog.findViewById(R.id.updateBtn)).getText().toString());
        assertFalse(UpgradeGate.isFreeTraffic());
    }

    @Test
    public void formLayoutShiftsAChildByItsMarginsAndTakesPlainParams() {
        FormLayout form = new FormLayout(app);
        // A child with plain ViewGroup.LayoutParams is accepted alongside the relative one.
        form.addView(new View(app), new ViewGroup.LayoutParams(10, 10));
        FormLayout.RelativeParams params = new FormLayout.RelativeParams(0, 0, 0, 0, 0, 0);
        params.relativeWidth = 0.5f;
        params.relativeHeight = 0.25f;
        params.setMargins(10, 20, 0, 0);
        View child = new View(app);
        form.addView(child, params);
        form.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        form.layout(0, 0, 400, 300);
        // The expected 190x80 equals 0.5 and 0.25 of the 400 width less the left and top margins
        // (200−10, 100−20), placed at the margins 10,20.
        assertEquals("10,20 190x80", child.getLeft() + "," + child.getTop() + " " + child.getWidth() + "x" + child.getHeight());
    }
}
