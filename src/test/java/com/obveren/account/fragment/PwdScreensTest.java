/*
 * Drives the password screens end to end under Robolectric against BackendServer. Each test seeds
 * an account, usually with a session token in UserConfig. It then opens
 * AccountFindOrModifyPwdActivity with a combination of createIntent flags, or hosts one fragment
 * in FragmentHostActivity, and types and clicks through the fields. Finally it checks the toasts,
 * the next screen, the login state and the passwords the backend recorded on its Account.
 * Validation errors are read right after idling the main looper, while anything that goes through
 * HTTP is polled with TestHttp.await.
 */
package com.obveren.account.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;

import com.obveren.account.LoginActivity;
import com.obveren.account.R;
import com.obveren.account.http.api.AvatarApi;
import com.obveren.base.TestConfig;
import com.obveren.base.common.base.FragmentHostActivity;
import com.obveren.base.common.config.UserConfig;
import com.obveren.base.utils.PasswordEncryptor;
import com.obveren.core.TestHttp;
import com.obveren.core.http.HttpClientHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import io.prinevel.cube.utils.http.HttpInitializer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PwdScreensTest {
    private BackendServer backend;
    private Context app;
    private String phone;

    @Before
    public void setUp() {
        // reset returns the Context used below for intents and system services, so each test
        // starts from the state it sets up.
        app = TestConfig.reset();
        backend = TestConfig.backend();
        // The HTTP stack is built only when HttpClientHolder has no client yet, so later tests in
        // the same run reuse the client the first one created.
        if (HttpClientHolder.getClient() == null) {
            HttpInitializer.initialize();
        }
        // a new user each test: the backend keeps its accounts for the run
        phone = String.format("139%08d", System.nanoTime() % 100000000L);
    }

    /**
     * Creates the account and stores its backend session token and name in UserConfig, so the
     * screens treat the user as logged in. The password may be null, for an account with no login
     * password. The returned Account is the backend's record, whose password and payPassword
     * fields the tests read after a flow to see what the server stored.
     */
    private BackendServer.Account loggedIn(String password) {
        BackendServer.Account a = backend.addAccount(phone, password);
        UserConfig.setUserToken(backend.sessionToken(phone));
        UserConfig.setLoginAcctName(phone);
        return a;
    }

    /**
     * setup() takes the activity through create, start and resume, so the first fragment chosen
     * from the intent's flags is already added.
     */
    private FragmentActivity open(Intent intent) {
        return Robolectric.buildActivity(AccountFindOrModifyPwdActivity.class, intent).setup().get();
    }

    private FragmentActivity host(Fragment fragment) {
        return Robolectric.buildActivity(FragmentHostActivity.class, FragmentHostActivity.createIntent(app, fragment)).setup().get();
    }

    /**
     * Pending transactions are run first, so a fragment swapped in by a click or an async answer
     * is what findFragmentById returns.
     */
    private static Fragment shown(FragmentActivity activity) {
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /**
     * setText changes the field directly, without key events.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Asserts the view is enabled before clicking, naming its resource entry in the failure, so a
     * disabled button fails the test rather than silently ignoring the click.
     */
    private static void click(Activity activity, int id) {
        View v = activity.findViewById(id);
        assertTrue("enabled " + activity.getResources().getResourceEntryName(id), v.isEnabled());
        v.performClick();
    }

    private static String toast() {
        // Idling the main looper lets toasts posted through the handler be shown before the latest
        // one is read. The result is null if none was shown.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    private static boolean startedLogin(Activity activity) {
        // peek leaves the intent in place, so this can be polled repeatedly inside TestHttp.await.
        Intent next = shadowOf(activity).peekNextStartedActivity();
        return next != null && LoginActivity.class.getName().equals(next.getComponent().getClassName());
    }

    @Test
    public void changeLoginPasswordSendsItEncryptedThenLogsOutToTheLoginScreen() throws Exception {
        final BackendServer.Account a = loggedIn("oldpass1");
        // With flags false, false, true the activity opens on ChangePwdFragment. Compare the
        // pay-password test, which passes false as the last flag.
        final FragmentActivity act = open(AccountFindOrModifyPwdActivity.createIntent(app, false, false, true));
        assertTrue(shown(act) instanceof ChangePwdFragment);

        type(act, R.id.set_beforepwd, "oldpass1");
        type(act, R.id.set_newpwd, "newpass2");
        // The confirmation differs from the new password, so submit stops at the mismatch toast
        // without a request.
        type(act, R.id.set_againpwd, "newpass3");
        click(act, R.id.set_submit_btn);
        assertEquals("两次密码输入不一致!", toast());
        // New equal to old is refused on the client with its own toast.
        type(act, R.id.set_newpwd, "oldpass1");
        type(act, R.id.set_againpwd, "oldpass1");
        click(act, R.id.set_submit_btn);
        assertEquals("新密码与原密码相同", toast());
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be restored further down; setting null makes
        // the app see no connection.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        type(act, R.id.set_newpwd, "newpass2");
        type(act, R.id.set_againpwd, "newpass2");
        click(act, R.id.set_submit_btn);
        assertEquals("请检查网络连接", toast());
        // The offline attempt left the backend's password untouched, showing nothing was sent.
        assertEquals("oldpass1", a.password);

        shadowOf(cm).setActiveNetworkInfo(network);
        // The fields still hold newpass2 from the offline attempt, so only the click is repeated.
        click(act, R.id.set_submit_btn);
        TestHttp.await(() -> startedLogin(act));
        assertEquals("newpass2", a.password);
        assertFalse(UserConfig.isLoggedIn());
        assertTrue(act.isFinishing());
    }

    @Test
    public void changePayPasswordAndTheFingerprintPasswordFollows() throws Exception {
        BackendServer.Account a = loggedIn("loginpw1");
        // The backend keeps the pay password as PasswordEncryptor.encrypt output, so the test
        // seeds it and later compares it through the same function.
        a.payPassword = PasswordEncryptor.encrypt("123456");
        // Seeds the stored fingerprint pay value, which the last assertion expects to follow the
        // new pay password.
        UserConfig.setFingerprintPayLianlian("123456");
        final FragmentActivity act = open(AccountFindOrModifyPwdActivity.createIntent(app, false, false, false));
        type(act, R.id.set_beforepwd, "123456");
        type(act, R.id.set_newpwd, "654321");
        type(act, R.id.set_againpwd, "654321");
        click(act, R.id.set_submit_btn);
        TestHttp.await(act::isFinishing);
        assertEquals(PasswordEncryptor.encrypt("654321"), a.payPassword);
        assertEquals("654321", UserConfig.getFingerprintPayLianlian());
    }

    @Test
    public void resetLoginPasswordBySmsThenTheNewPasswordLogsIn() throws Exception {
        BackendServer.Account a = backend.addAccount(phone, "forgotten1");
        // the login screen's forget link
        final FragmentActivity act = open(AccountFindOrModifyPwdActivity.createIntent(app, false, true, true));
        assertTrue(shown(act) instanceof ResetPwdBySmsFragment);
        // Waits for the captcha image to appear, since lastCaptchaId is only set once the screen
        // has fetched a captcha.
        TestHttp.await(() -> act.findViewById(R.id.imgCode).getVisibility() == View.VISIBLE);
        type(act, R.id.resetAccount, phone);
        type(act, R.id.editCode, backend.captchaText(backend.lastCaptchaId()));
        click(act, R.id.reset);
        // A correct phone and captcha move the flow on to ResetLoginPwdFragment, which reads the
        // SMS code the backend issued.
        TestHttp.await(() -> shown(act) instanceof ResetLoginPwdFragment);

        type(act, R.id.editSmsCode, backend.lastSmsCode(phone));
        type(act, R.id.editPwd, "renewed12");
        type(act, R.id.confirmPwd, "renewed12");
        click(act, R.id.submit);
        TestHttp.await(() -> startedLogin(act));
        assertEquals("renewed12", a.password);
        // Logging in through AvatarApi directly confirms that the backend accepts the new
        // password, not just that it stored it.
        assertEquals(phone, AvatarApi.login(phone, "renewed12").blockingFirst().phone);
    }

    @Test
    public void withoutTheKeyTheResetIsNotSentPlain() throws Exception {
        BackendServer.Account a = backend.addAccount(phone, "forgotten1");
        // Has the backend issue an SMS code for the phone, so the hosted fragment below has a code
        // to type.
        AvatarApi.sendSmsCode("blank1", "000000", phone).blockingFirst();
        FragmentActivity act = host(ResetLoginPwdFragment.newInstance(phone, false, true));
        type(act, R.id.editSmsCode, backend.lastSmsCode(phone));
        type(act, R.id.editPwd, "renewed12");
        type(act, R.id.confirmPwd, "renewed12");
        // The count of served requests so far, so the check below looks only at requests made
        // after this point.
        int before = backend.served().size();
        // The flag is set on the shared backend, which keeps its state for the run, so finally
        // clears it even if the wait fails.
        backend.rsaKeyDown = true;
        try {
            click(act, R.id.submit);
            TestHttp.await(() -> "服务器有点忙，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            backend.rsaKeyDown = false;
        }
        // Among the requests after the submit there is no login-password reset PUT, and the
        // backend still holds the old password.
        assertFalse(backend.served().subList(before, backend.served().size()).contains("PUT user/reset/password/login_password"));
        assertEquals("forgotten1", a.password);
    }

    @Test
    public void findPayPasswordBySmsAndSetANewOne() throws Exception {
        BackendServer.Account a = loggedIn("loginpw1");
        a.payPassword = PasswordEncryptor.encrypt("111111");
        // Flags false, true, false open ForgetPwdFragment, the pay-password recovery.
        final FragmentActivity act = open(AccountFindOrModifyPwdActivity.createIntent(app, false, true, false));
        assertTrue(shown(act) instanceof ForgetPwdFragment);
        // Clicked without the enabled check in click().
        act.findViewById(R.id.smscode_button).performClick();
        // Waits for both the issued SMS code and the toast that follows sending it.
        TestHttp.await(() -> backend.lastSmsCode(phone) != null && toast() != null);
        type(act, R.id.set_forget_smscode, backend.lastSmsCode(phone));
        click(act, R.id.set_forget_submit_btn);
        TestHttp.await(() -> shown(act) instanceof FindPwdSetFragment);

        type(act, R.id.set_found_pwd, "222222");
        type(act, R.id.set_make_pwd, "222222");
        click(act, R.id.set_found_submit_btn);
        TestHttp.await(act::isFinishing);
        assertEquals(PasswordEncryptor.encrypt("222222"), a.payPassword);
    }

    @Test
    public void setLoginPasswordOrSkipItAfterARegistration() throws Exception {
        // A null password gives an account with no login password.
        BackendServer.Account a = loggedIn(null);
        FragmentActivity skip = host(SetLoginPwdFragment.newInstance());
        // Submitting with the field left empty finishes the screen and sends nothing, so the
        // backend password stays null.
        click(skip, R.id.accountSetLoginSubmit);
        assertTrue(skip.isFinishing());
        assertNull(a.password);

        // A fresh host, since the first activity is finishing.
        final FragmentActivity act = host(SetLoginPwdFragment.newInstance());
        type(act, R.id.accountSetLoginPw, "firstpw1");
        click(act, R.id.accountSetLoginSubmit);
        TestHttp.await(() -> startedLogin(act));
        assertEquals("firstpw1", a.password);
    }

    @Test
    public void setPayPassword() throws Exception {
        BackendServer.Account a = loggedIn("loginpw1");
        final FragmentActivity act = host(SetPayPwdFragment.newInstance());
        // Mismatched pay passwords are caught locally with the toast below.
        type(act, R.id.set_jypwd, "333333");
        type(act, R.id.set_make_jypwd, "333334");
        click(act, R.id.set_setjipwd_submit_btn);
        assertEquals("两次输入密码不一致！", toast());
        type(act, R.id.set_make_jypwd, "333333");
        click(act, R.id.set_setjipwd_submit_btn);
        TestHttp.await(act::isFinishing);
        assertEquals(PasswordEncryptor.encrypt("333333"), a.payPassword);
    }

    @Test
    public void theLoginScreensIntentsOpenTheRightScreen() {
        loggedIn("loginpw1");
        // the must-reset dialog
        assertTrue(shown(open(AccountFindOrModifyPwdActivity.createIntent(app, true, true, true))) instanceof ResetPwdBySmsFragment);
        // the "change password" dialog from the login screen: back leaves logged out
        FragmentActivity change = open(AccountFindOrModifyPwdActivity.createIntentWithLogin(app, false, false, true, true));
        assertTrue(shown(change) instanceof ChangePwdFragment);
        // From this entry, back finishes the screen and logs the user out.
        change.findViewById(R.id.toolbar_back_btn).performClick();
        assertTrue(change.isFinishing());
        assertFalse(UserConfig.isLoggedIn());
        // forgot the old password: the SMS reset
        FragmentActivity forgot = open(AccountFindOrModifyPwdActivity.createIntent(app, false, false, true));
        // The change screen's forgot-password link swaps in the SMS reset fragment.
        forgot.findViewById(R.id.set_forgetepwd).performClick();
        assertTrue(shown(forgot) instanceof ResetPwdBySmsFragment);
    }
}
