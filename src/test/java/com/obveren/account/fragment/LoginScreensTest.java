/*
 * Tests the login screen through what its user does, against the test backend. The password login
 * must go out RSA-encrypted and remember the account. A missing key or a wrong password leaves the
 * user logged out with a toast. An ageing password offers a change dialog, and a reset-required
 * one offers a reset dialog. SMS login works for a known phone, and SMS registration of a new
 * phone goes through a captcha and an invite code and ends on the nickname screen. The wheel of
 * remembered accounts fills the phone fields and can forget an account. Each test takes a fresh
 * phone and adds backend accounts itself; served() shows which endpoints were hit.
 */
package com.obveren.account.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.obveren.account.AccountUi;
import com.obveren.account.LoginActivity;
import com.obveren.account.R;
import com.obveren.account.http.model.UserProfileModel;
import com.obveren.account.widget.AccountRecyclerWheelView;
import com.obveren.base.common.base.FragmentHostActivity;
import com.obveren.base.common.config.PageKeys;
import com.obveren.base.common.config.UserConfig;
import com.obveren.core.TestHttp;
import com.obveren.core.utils.CacheStore;
import com.seaway.android.common.widget.dialog.DialogUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;

import static com.obveren.account.AccountUi.click;
import static com.obveren.account.AccountUi.clickButton;
import static com.obveren.account.AccountUi.open;
import static com.obveren.account.AccountUi.remembered;
import static com.obveren.account.AccountUi.text;
import static com.obveren.account.AccountUi.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The login screen as its user meets it, against the backend replacement: password login, SMS
 * login and registration, the remembered accounts.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest {
    private BackendServer backend;
    private String phone;

    @Before
    public void setUp() {
        backend = AccountUi.backend();
        // No account is added here. Tests that need one add it, and the registration test relies
        // on the phone being unknown to the backend.
        phone = AccountUi.newPhone("137");
    }

    private FragmentActivity login() throws Exception {
        final FragmentActivity a = open(LoginActivity.class, null);
        // Both tabs' phone fields must exist before a test types, because the password and SMS
        // forms are attached after the activity.
        TestHttp.await(() -> a.findViewById(R.id.accountLoginPwPhone) != null && a.findViewById(R.id.accountLoginSmsPhone) != null);
        return a;
    }

    private static String phoneShown(Activity a, int id) {
        // Strips the spaces the field may put into the shown number, so it can be compared with
        // the raw phone.
        return text(a, id).replace(" ", "");
    }

    private void passwordLogin(Activity a, String password) {
        type(a, R.id.accountLoginPwPhone, phone);
        type(a, R.id.accountLoginPwPw, password);
        click(a, R.id.accountLoginPwSubmit);
    }

    @Test
    public void passwordLoginSendsTheRsaEncryptedPasswordAndRemembersTheAccount() throws Exception {
        // addAccount returns the backend's account record, so its nickname can be set in the same
        // line.
        backend.addAccount(phone, "secret123").nickName = "小王";
        final FragmentActivity a = login();
        // Counting the served requests first lets the checks look only at this login's requests.
        int before = backend.served().size();
        passwordLogin(a, "secret123");
        TestHttp.await(a::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(UserConfig.isLoggedIn());
        List<String> served = backend.served().subList(before, backend.served().size());
        // The encrypted endpoint must be hit and the plain one never.
        assertTrue(served.contains("POST user/encrypt/login"));
        assertFalse(served.contains("POST user/login"));
        // The account is remembered asynchronously, so this polls. The loop stops at this phone's
        // entry and passes only if the nickname was saved with it.
        TestHttp.await(() -> {
            for (UserProfileModel p : remembered()) {
                if (phone.equals(p.phone)) {
                    return "小王".equals(p.nickName);
                }
            }
            return false;
        });
    }

    @Test
    public void withoutTheKeyThePasswordIsNotSentPlain() throws Exception {
        backend.addAccount(phone, "secret123");
        // While rsaKeyDown is set, the backend cannot supply the key. It is cleared in finally,
        // because the backend keeps its state for the rest of the run.
        backend.rsaKeyDown = true;
        try {
            final FragmentActivity a = login();
            int before = backend.served().size();
            passwordLogin(a, "secret123");
            TestHttp.await(() -> "服务器有点忙，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
            // No fallback to the plain login endpoint may appear among this login's requests.
            assertFalse(backend.served().subList(before, backend.served().size()).contains("POST user/login"));
            assertFalse(a.isFinishing());
            assertFalse(UserConfig.isLoggedIn());
        } finally {
            backend.rsaKeyDown = false;
        }
    }

    @Test
    public void aWrongPasswordShowsTheServersMessage() throws Exception {
        backend.addAccount(phone, "secret123");
        final FragmentActivity a = login();
        passwordLogin(a, "secret999");
        TestHttp.await(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
        assertFalse(UserConfig.isLoggedIn());
    }

    @Test
    public void anAgeingPasswordIsOfferedForChangeAndAResetOneForReset() throws Exception {
        // Moving passwordChangedAt back by 85 days makes the backend treat the password as ageing.
        backend.addAccount(phone, "secret123").passwordChangedAt -= TimeUnit.DAYS.toMillis(85);
        FragmentActivity a = login();
        passwordLogin(a, "secret123");
        TestHttp.await(() -> DialogUtils.dialog != null && DialogUtils.dialog.isShowing());
        clickButton(DialogUtils.dialog, "马上修改");
        assertEquals(AccountFindOrModifyPwdActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // On the change path the login itself succeeded: RESULT_OK is set and the screen finishes
        // while the change screen starts.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());

        // the server asks for a reset first (601)
        phone = phone.substring(0, 10) + (phone.charAt(10) == '0' ? '1' : '0');
        backend.addAccount(phone, "secret123").mustResetPassword = true;
        // Clearing the static dialog makes the wait below see the new dialog and not the first
        // login's one.
        DialogUtils.dialog = null;
        final FragmentActivity b = login();
        passwordLogin(b, "secret123");
        TestHttp.await(() -> DialogUtils.dialog != null && DialogUtils.dialog.isShowing());
        clickButton(DialogUtils.dialog, "立即重置");
        Intent reset = shadowOf(b).getNextStartedActivity();
        assertEquals(AccountFindOrModifyPwdActivity.class.getName(), reset.getComponent().getClassName());
        // On the reset path the user is not logged in and the login screen stays open.
        assertFalse(b.isFinishing());
        assertFalse(UserConfig.isLoggedIn());
    }

    @Test
    public void smsLoginOfARegisteredPhone() throws Exception {
        // A null password gives an account usable only through SMS.
        backend.addAccount(phone, null);
        final FragmentActivity a = login();
        a.findViewById(R.id.accountLoginSms).performClick();
        type(a, R.id.accountLoginSmsPhone, phone);
        // The screen asks the server whether the phone exists; a known phone turns the submit
        // button into a login button. The test waits for both that label and the request.
        TestHttp.await(() -> "登录".equals(text(a, R.id.accountLoginSmsSubmit))
                && backend.served().contains("GET user/phone/exist/" + phone));
        click(a, R.id.accountLoginSmsBtnCode);
        // The backend generates the SMS code, and the test reads it back instead of receiving a
        // message.
        TestHttp.await(() -> backend.lastSmsCode(phone) != null);
        type(a, R.id.accountLoginSmsEditCode, backend.lastSmsCode(phone));
        click(a, R.id.accountLoginSmsSubmit);
        TestHttp.await(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(UserConfig.isLoggedIn());
        // An existing user gets no further screen, unlike a newly registered one.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void smsRegistrationOfANewPhoneWithCaptchaAndInviteCode() throws Exception {
        final FragmentActivity a = login();
        a.findViewById(R.id.accountLoginSms).performClick();
        type(a, R.id.accountLoginSmsPhone, phone);
        // An unknown phone switches the submit label to registration and shows the invite field.
        TestHttp.await(() -> "注册".equals(text(a, R.id.accountLoginSmsSubmit)));
        assertEquals(View.VISIBLE, a.findViewById(R.id.accountLoginSmsInviteView).getVisibility());

        // a new phone: the server asks for the image captcha first
        click(a, R.id.accountLoginSmsBtnCode);
        TestHttp.await(() -> a.findViewById(R.id.accountLoginSmsImgCodeView).getVisibility() == View.VISIBLE
                && a.findViewById(R.id.accountLoginImgCode).getVisibility() == View.VISIBLE);
        // The first code request sends no SMS; the server asks for the image captcha instead.
        assertNull(backend.lastSmsCode(phone));
        // The captcha's answer is read from the backend by its latest id.
        type(a, R.id.accountLoginEditImgCode, backend.captchaText(backend.lastCaptchaId()));
        click(a, R.id.accountLoginSmsBtnCode);
        TestHttp.await(() -> backend.lastSmsCode(phone) != null);
        type(a, R.id.accountLoginSmsEditCode, backend.lastSmsCode(phone));
        type(a, R.id.accountLoginSmsInviteEdit, "INV42");
        click(a, R.id.accountLoginSmsSubmit);
        TestHttp.await(a::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // The invite code typed on the form is stored on the new account.
        assertEquals("INV42", backend.account(phone).inviteCode);
        // the new user's screen: a nickname
        Intent next = shadowOf(a).getNextStartedActivity();
        // The started intent opens FragmentHostActivity with the new user's profile form.
        final FragmentActivity profile = open(FragmentHostActivity.class, next);
        type(profile, R.id.accountProfileNickName, "小李");
        click(profile, R.id.accountProfileSubmit);
        TestHttp.await(profile::isFinishing);
        assertEquals("小李", backend.account(phone).nickName);
    }

    private static List<String> phones(List<UserProfileModel> profiles) {
        List<String> phones = new ArrayList<>();
        for (UserProfileModel p : profiles) {
            phones.add(p.phone);
        }
        return phones;
    }

    private static UserProfileModel profile(String phone, String name) {
        UserProfileModel p = new UserProfileModel();
        p.phone = phone;
        p.nickName = name;
        return p;
    }

    @Test
    public void choosingARememberedAccountFillsThePhoneAndRemovingOneForgetsIt() throws Exception {
        ArrayList<UserProfileModel> list = new ArrayList<>();
        list.add(profile("13900000001", "一"));
        list.add(profile("13900000002", "二"));
        list.add(profile("13900000003", "三"));
        // Three accounts are saved to the cache before the screen opens, and the screen loads them
        // into the wheel.
        CacheStore.save(PageKeys.accountUserProfileList, list);
        final FragmentActivity a = login();
        // the middle one of three is chosen at first
        TestHttp.await(() -> "13900000002".equals(phoneShown(a, R.id.accountLoginPwPhone)));

        final AccountRecyclerWheelView wheel = (AccountRecyclerWheelView) a.findViewById(R.id.accountLoginRecycler);
        // Position 2 is the third saved account.
        wheel.findViewHolderForAdapterPosition(2).itemView.performClick();
        TestHttp.await(() -> {
            // Each poll advances the main looper by 100 ms, so posted and delayed work can run;
            // both the password and SMS phone fields must take the chosen phone.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return "13900000003".equals(phoneShown(a, R.id.accountLoginPwPhone))
                    && "13900000003".equals(phoneShown(a, R.id.accountLoginSmsPhone));
        });

        // a long press shows the close buttons; one removes that account
        int shown = wheel.getAdapter().getItemCount();
        View first = wheel.findViewHolderForAdapterPosition(0).itemView;
        first.performLongClick();
        // Idling runs the work the long press posted, so the close button exists before it is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // The view holder is fetched again, because the rebind may have replaced the item view.
        wheel.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.accountLoginItemClose).performClick();
        // Removing the account updates the cache asynchronously, so this polls.
        TestHttp.await(() -> !phones(remembered()).contains("13900000001"));
        assertTrue(phones(remembered()).containsAll(Arrays.asList("13900000002", "13900000003")));
        // The wheel also shows exactly one item fewer.
        assertEquals(shown - 1, wheel.getAdapter().getItemCount());
    }
}
