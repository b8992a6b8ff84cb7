/*
 * Robolectric tests of the upgrade flow, as seen from outside UpgradeManager. setUp registers a
 * version checker that answers at once with whatever the fields answerOk and answer hold, so a
 * test picks the next check's result by setting those fields before triggering a check. A check is
 * triggered by checkVersion, or by a HomePage stop in one test. Starting activities afterwards
 * shows, through the queue of started intents, whether UpgradeDialogActivity was launched. The
 * dialog's ignore and close buttons and the two page annotations decide whether it is launched
 * again.
 */
package com.torlenex.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class UpgradeManagerTest {
    /**
     * Carries no annotation, so starting it is where a pending dialog may appear.
     */
    public static class Page extends Activity {
    }

    /**
     * The first test shows that starting this page launches nothing, while a plain Page started
     * next does get the dialog.
     */
    @NoUpgradeDialog
    public static class QuietPage extends Activity {
    }

    /**
     * Stopping this page runs a fresh check, which is how the close test brings in a changed
     * answer.
     */
    @CheckUpgradeOnStop
    public static class HomePage extends Activity {
    }

    Application app;
    /** What the caller's version check answers; the installed version is 4.1.0.0. */
    UpgradeInfo<String> answer;
    /**
     * Passed as the checker's success flag; one test sets it false, with a null answer, to see
     * what checkVersion reports on failure.
     */
    boolean answerOk = true;

    /**
     * Only version and status vary between tests; the other fields are fixed filler for the
     * dialog.
     */
    static UpgradeInfo<String> info(String version, int status) {
        UpgradeInfo<String> info = new UpgradeInfo<>();
        info.version = version;
        info.status = status;
        info.title = "新版本";
        info.content = "修复问题";
        info.url = "http://127.0.0.1:1/app.apk";
        info.data = "extra";
        return info;
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        answer = info("10.0.0", UpgradeInfo.STATE_NORMAL);
        // The lambda calls the callback directly, so every check has finished before the call that
        // started it returns.
        UpgradeManager.init(app, callback -> callback.onResult(answerOk, answer));
    }

    /** The next activity started, past the dialog's storage permission request. */
    Intent nextStarted() {
        // Each call removes one intent from the queue and yields null when it is empty, so the
        // recursion skips any number of permission requests.
        Intent intent = shadowOf(app).getNextStartedActivity();
        boolean permission = intent != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction());
        return permission ? nextStarted() : intent;
    }

    static void assertDialog(Intent intent) {
        assertEquals(UpgradeDialogActivity.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void newerVersionShowsTheDialogOnTheNextActivityButNotOnAQuietOne() {
        // The quiet page goes first: had it triggered the dialog, nextStarted would not be null
        // here.
        Robolectric.buildActivity(QuietPage.class).setup();
        assertNull(nextStarted());
        Robolectric.buildActivity(Page.class).setup();
        assertDialog(nextStarted());
    }

    @Test
    public void versionsCompareByNumberNotByText() {
        assertTrue(UpgradeManager.compareVersions("10.0.0", "4.1.0.0") > 0);
        assertTrue(UpgradeManager.compareVersions("4.1.0.0", "4.1") == 0);
        answer = info("4.0.9", UpgradeInfo.STATE_NORMAL);
        UpgradeManager.checkVersion((ok, info) -> { });
        Robolectric.buildActivity(Page.class).setup();
        assertNull(nextStarted());
    }

    @Test
    public void ignoreKeepsAForcedUpgradeFromShowingAgain() {
        answer = info("10.0.0", UpgradeInfo.STATE_FORCE);
        UpgradeManager.checkVersion((ok, info) -> { });
        Robolectric.buildActivity(Page.class).setup();
        UpgradeDialogActivity dialog = Robolectric.buildActivity(UpgradeDialogActivity.class, nextStarted()).setup().get();
        // Ignore finishes the dialog even for a forced upgrade, and the next activity is not
        // offered it again.
        dialog.findViewById(R.id.ignoreBtn).performClick();
        assertTrue(dialog.isFinishing());
        Robolectric.buildActivity(Page.class).setup();
        assertNull(nextStarted());
    }

    @Test
    public void closeMarksItHandledUntilACheckOnStopFindsAnotherVersion() {
        Robolectric.buildActivity(Page.class).setup();
        UpgradeDialogActivity dialog = Robolectric.buildActivity(UpgradeDialogActivity.class, nextStarted()).setup().get();
        // Close finishes the dialog and marks this answer handled, so the HomePage started next
        // gets nothing.
        dialog.findViewById(R.id.close).performClick();
        assertTrue(dialog.isFinishing());
        ActivityController<HomePage> home = Robolectric.buildActivity(HomePage.class).setup();
        assertNull(nextStarted());

        // The same answer again keeps it handled; a newer one is offered on the next activity.
        home.pause().stop();
        Robolectric.buildActivity(Page.class).setup();
        assertNull(nextStarted());
        answer = info("10.1.0", UpgradeInfo.STATE_NORMAL);
        // HomePage's second stop checks again, now with 10.1.0; being a different version, it is
        // offered on the next Page.
        home.restart().resume().pause().stop();
        Robolectric.buildActivity(Page.class).setup();
        assertDialog(nextStarted());
    }

    @Test
    public void checkVersionAnswersWithTheStoredInfoAndShowUpgradeDialogShowsItAgain() {
        // A one-element array lets the lambda hand the result out.
        UpgradeInfo<?>[] got = new UpgradeInfo<?>[1];
        UpgradeManager.checkVersion((ok, info) -> got[0] = info);
        assertSame(answer, got[0]);

        answerOk = false;
        answer = null;
        boolean[] success = {true};
        UpgradeManager.checkVersion((ok, info) -> {
            success[0] = ok;
            got[0] = info;
        });
        // The failing check reports false, yet still passes the info stored by the earlier success
        // (10.0.0) instead of the null answer.
        assertFalse(success[0]);
        assertEquals("10.0.0", got[0].version);

        Robolectric.buildActivity(Page.class).setup();
        UpgradeDialogActivity dialog = Robolectric.buildActivity(UpgradeDialogActivity.class, nextStarted()).setup().get();
        dialog.findViewById(R.id.close).performClick();
        // showUpgradeDialog launches the dialog again although close had marked the answer
        // handled.
        UpgradeManager.showUpgradeDialog();
        assertDialog(nextStarted());
    }

    @Test
    public void anInstallReadyUpgradeIsOfferedAgainAfterThreeSkippedResumes() {
        answer = info("10.0.0", UpgradeInfo.STATE_INSTALL);
        UpgradeManager.checkVersion((ok, info) -> { });
        ActivityController<Page> page = Robolectric.buildActivity(Page.class).setup();
        assertDialog(nextStarted());
        // With N = SKIPS_BETWEEN_REMINDERS, resumes 1 to N pass without a dialog and resume N + 1
        // shows it.
        for (int i = 0; i < UpgradeGate.SKIPS_BETWEEN_REMINDERS; i++) {
            page.pause().resume();
            assertNull(nextStarted());
        }
        page.pause().resume();
        assertDialog(nextStarted());
    }
}
