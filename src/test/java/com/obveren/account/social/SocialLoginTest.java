/*
 * Drives WeChat and QQ login and binding under Robolectric against BackendServer, then checks
 * UserConfig, the account bindings, toasts and dialogs. A WeChat answer is delivered by building
 * WXEntryActivity with a SendAuth.Resp bundle. A QQ answer is queued with Tencent.answerNextLogin
 * before QqLoginActivity is run from the intent the login screen started. An unbound user goes
 * through relate, which fills in the relate screen. Each test uses a fresh phone and openId.
 */
package com.obveren.account.social;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obveren.account.AccountUi;
import com.obveren.account.LoginActivity;
import com.obveren.account.R;
import com.obveren.account.fragment.RelateAccountFragment;
import com.obveren.base.common.base.BaseFragment;
import com.obveren.base.common.base.FragmentHostActivity;
import com.obveren.base.common.config.UserConfig;
import com.obveren.core.TestHttp;
import com.obveren.taiheapp.QqLoginActivity;
import com.seaway.android.common.widget.dialog.DialogHelper;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.Tencent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import io.prinevel.cube.wxapi.WXEntryActivity;

import static com.obveren.account.AccountUi.click;
import static com.obveren.account.AccountUi.clickButton;
import static com.obveren.account.AccountUi.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * WeChat and QQ login and bind as the user meets them: the login screen's buttons, the WeChat
 * app's answer through the entry activity, the QQ sign-in stand-in, the relate screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialLoginTest {
    private BackendServer backend;
    private String phone;
    private String openId;

    @Before
    public void setUp() {
        backend = AccountUi.backend();
        phone = AccountUi.newPhone("136");
        // Prefixed with "o" and taken from nanoTime, so each test binds its own id.
        openId = "o" + System.nanoTime();
    }

    /**
     * Registers the package in the shadow package manager, so the login screen finds the app
     * installed; without it the install dialog of the last login test appears.
     */
    private static void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        // signed, though not by the maker: the SDK checks the signature and declines to register
        info.signatures = new Signature[]{new Signature("0a0b")};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private FragmentActivity loginScreen() throws Exception {
        final FragmentActivity a = AccountUi.open(LoginActivity.class, null);
        // Waits until the WeChat button can be found before any test clicks it.
        TestHttp.await(() -> a.findViewById(R.id.accountLoginWx) != null);
        return a;
    }

    /** The WeChat app hands its SendAuth answer to the app's entry activity, as it does on a device. */
    private static void weChatAnswers(String code, int errCode) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        // The state is copied as given into the response.
        resp.state = "wechat_sdk_demo_test";
        resp.errCode = errCode;
        Bundle b = new Bundle();
        // Writes the response's fields into the bundle that becomes the intent's extras.
        resp.toBundle(b);
        String content = "weixin://sendresp";
        // content and sdkVersion are locals because each is used twice: as its own extra and as an
        // argument for the value of the last extra.
        int sdkVersion = 638058496;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class).putExtras(b)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_wxapi_command_type", 1)
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", sdkVersion)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdkVersion, "com.tencent.mm"));
        Activity entry = Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
        // The entry activity handles the answer during setup and finishes at once.
        assertTrue(entry.isFinishing());
    }

    /** The QQ sign-in screen that the login started, run to its answer. */
    private static ActivityController<QqLoginActivity> qqSignIn(Activity from) {
        // Takes the intent the login screen started, so the same one cannot be used twice, and
        // asserts it targets QqLoginActivity.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(QqLoginActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<QqLoginActivity> c = Robolectric.buildActivity(QqLoginActivity.class, next).setup();
        // Idling the main looper lets the queued or missing QQ answer be delivered before the
        // caller checks the result.
        ShadowLooper.idleMainLooper();
        return c;
    }

    private void relate(final FragmentActivity a, final String relatePhone) throws Exception {
        // Waits for RelateAccountFragment and its phone field, since the relate screen appears
        // only after the social answer has been handled.
        TestHttp.await(() -> a.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof RelateAccountFragment
                && a.findViewById(R.id.accountRelatePhone) != null);
        type(a, R.id.accountRelatePhone, relatePhone);
        click(a, R.id.accountRelateSmsBtnCode);
        // Only a phone the backend does not know needs the image captcha before the SMS code is
        // sent. An existing account gets the code from the first click.
        if (backend.account(relatePhone) == null) {
            // a new phone: the image captcha first
            TestHttp.await(() -> a.findViewById(R.id.accountRelateImgCodeView).getVisibility() == View.VISIBLE
                    && backend.lastCaptchaId() != null && a.findViewById(R.id.accountRelateSmsBtnCode).isEnabled());
            type(a, R.id.accountRelateSmsEditImgCode, backend.captchaText(backend.lastCaptchaId()));
            click(a, R.id.accountRelateSmsBtnCode);
        }
        TestHttp.await(() -> backend.lastSmsCode(relatePhone) != null);
        type(a, R.id.accountRelateSmsEditCode, backend.lastSmsCode(relatePhone));
        click(a, R.id.accountRelateSubmit);
        // Relating ends by finishing the login activity.
        TestHttp.await(a::isFinishing);
    }

    @Test
    public void weChatLoginOfABoundUserLogsIn() throws Exception {
        install("com.tencent.mm");
        // A null password gives an account that exists only through its binding.
        backend.addAccount(phone, null);
        backend.bind(phone, "weixin", openId);
        FragmentActivity a = loginScreen();
        click(a, R.id.accountLoginWx);
        // The backend issues a WeChat code for this openId, and errCode 0 marks the answer as a
        // success.
        weChatAnswers(backend.weChatCode(openId, "微信用户", ""), 0);
        TestHttp.await(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(UserConfig.isLoggedIn());
        assertEquals(phone, UserConfig.getLoginAcctName());
    }

    @Test
    public void weChatLoginOfAnUnboundUserRegistersOnTheRelateScreenAndBinds() throws Exception {
        install("com.tencent.mm");
        FragmentActivity a = loginScreen();
        click(a, R.id.accountLoginWx);
        // No account is bound to this openId, so the app goes to the relate screen, where the new
        // phone registers and is bound.
        weChatAnswers(backend.weChatCode(openId, "微信用户", ""), 0);
        relate(a, phone);
        assertEquals(openId, backend.account(phone).thirdParty.get("weixin"));
        // After a WeChat registration a FragmentHostActivity is started; in the QQ relate test,
        // which uses an existing account, nothing is.
        assertEquals(FragmentHostActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(UserConfig.isLoggedIn());
    }

    @Test
    public void aWeChatCancelIsToldAndLogsNobodyIn() throws Exception {
        install("com.tencent.mm");
        FragmentActivity a = loginScreen();
        click(a, R.id.accountLoginWx);
        // Only the cancel code, with no code string.
        weChatAnswers(null, SendAuth.Resp.ErrCode.ERR_USER_CANCEL);
        // The toast is read without waiting, because the answer is handled while the entry
        // activity is being built.
        assertEquals("您已取消登录授权", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }

    @Test
    public void aQqCancelIsToldOnceAndLeavesTheUserLoggedOut() throws Exception {
        install("com.tencent.mobileqq");
        FragmentActivity a = loginScreen();
        click(a, R.id.accountLoginQQ);
        // No answer was queued, so the QQ screen finishes on its own.
        ActivityController<QqLoginActivity> qq = qqSignIn(a);
        assertTrue(qq.get().isFinishing());
        // Destroying the QQ screen must not show a second toast, which the count of 1 below
        // checks.
        qq.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
        assertEquals("您已取消登录授权", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
        assertFalse(a.isFinishing());
        assertFalse(UserConfig.isLoggedIn());
    }

    /** With no caller to tell (as when the app's process was recreated under it), the QQ screen just closes. */
    @Test
    public void aQqSignInScreenWithNoCallerClosesWithoutACrash() {
        // Started with null arguments from a plain activity.
        QqLoginActivity.start(Robolectric.buildActivity(Activity.class).setup().get(), null, null);
        Robolectric.buildActivity(QqLoginActivity.class).setup().pause().stop().destroy();
        ShadowLooper.idleMainLooper();
        // The first pass has no queued answer and the second has one; the screen finishes in both.
        for (int i = 0; i < 2; i++) {
            if (i == 1) {
                Tencent.answerNextLogin(openId, "token", 7776000);
            }
            ActivityController<QqLoginActivity> qq = Robolectric.buildActivity(QqLoginActivity.class).setup();
            ShadowLooper.idleMainLooper();
            assertTrue(qq.get().isFinishing());
        }
    }

    @Test
    public void qqLoginOfABoundUserLogsIn() throws Exception {
        install("com.tencent.mobileqq");
        backend.addAccount(phone, null);
        backend.bind(phone, "qq", openId);
        FragmentActivity a = loginScreen();
        click(a, R.id.accountLoginQQ);
        // Queues the answer before the QQ screen runs, so it is handed the openId and the
        // backend's token.
        Tencent.answerNextLogin(openId, backend.qqToken(openId, "QQ用户", ""), 7776000);
        qqSignIn(a);
        TestHttp.await(a::isFinishing);
        assertTrue(UserConfig.isLoggedIn());
        assertEquals(phone, UserConfig.getLoginAcctName());
    }

    @Test
    public void qqLoginOfAnUnboundUserLogsAnAccountInOnTheRelateScreenAndBinds() throws Exception {
        install("com.tencent.mobileqq");
        backend.addAccount(phone, null);
        FragmentActivity a = loginScreen();
        click(a, R.id.accountLoginQQ);
        Tencent.answerNextLogin(openId, backend.qqToken(openId, "QQ用户", ""), 7776000);
        qqSignIn(a);
        // The phone already has an account, so relate skips the captcha branch and binds QQ to it.
        relate(a, phone);
        assertEquals(openId, backend.account(phone).thirdParty.get("qq"));
        assertNull(shadowOf(a).getNextStartedActivity());
        assertTrue(UserConfig.isLoggedIn());
    }

    @Test
    public void aMissingAppIsOfferedForInstall() throws Exception {
        FragmentActivity a = loginScreen();
        // Pairs of the name shown in the dialog and the package expected in the market link.
        String[][] apps = {{"微信", "com.tencent.mm"}, {"QQ", "com.tencent.mobileqq"}};
        for (String[] app : apps) {
            click(a, app[0].equals("QQ") ? R.id.accountLoginQQ : R.id.accountLoginWx);
            // The dialog text must start with the not-installed message followed by the app's
            // name.
            assertTrue(shows(DialogHelper.currentDialog.getWindow().getDecorView(), "抱歉，您尚未安装" + app[0]));
            clickButton(DialogHelper.currentDialog, "安装");
            // The install button opens the market URI for that package.
            assertEquals("market://details?id=" + app[1], shadowOf(a).getNextStartedActivity().getDataString());
        }
    }

    /**
     * Depth-first search of the view tree for a TextView whose text starts with the given text;
     * other leaf views give false.
     */
    private static boolean shows(View v, String text) {
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString().startsWith(text);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A screen of the logged-in user that offers to bind WeChat or QQ (the helper's caller). */
    public static class BindFragment extends BaseFragment {
    }

    @Test
    public void weChatAndQqBindToTheLoggedInAccount() throws Exception {
        install("com.tencent.mm");
        install("com.tencent.mobileqq");
        backend.addAccount(phone, null);
        // Sets the session token so the helper binds to this logged-in account rather than logging
        // in.
        UserConfig.setUserToken(backend.sessionToken(phone));
        FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        BindFragment f = new BindFragment();
        // commitNow adds the fragment at once, so it is attached before the helper is handed it.
        a.getSupportFragmentManager().beginTransaction().add(f, "bind").commitNow();
        Dialog dialog = new Dialog(a);

        // WeChat first, then QQ on the same fragment and dialog; each success is confirmed by its
        // toast and the binding stored on the backend.
        SocialLoginHelper.loginWithWeChat(dialog, f, null);
        weChatAnswers(backend.weChatCode(openId, "微信用户", ""), 0);
        TestHttp.await(() -> "微信绑定成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(openId, backend.account(phone).thirdParty.get("weixin"));

        SocialLoginHelper.loginWithQq(dialog, f, null);
        Tencent.answerNextLogin(openId, backend.qqToken(openId, "QQ用户", ""), 7776000);
        qqSignIn(a);
        TestHttp.await(() -> "QQ绑定成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(openId, backend.account(phone).thirdParty.get("qq"));
        // The dialog handed to the helper is not showing after both binds.
        assertFalse(dialog.isShowing());
    }
}
