/*
 * Builds a fresh RnHostActivity before each test and calls its TRCAccountUtil module directly, as
 * JS would. Every callback answer is appended to one list in arrival order, and map reads an
 * answer back by position. Tests idle the main looper before reading answers that may be posted.
 * The static idle and install helpers are also used by RnModulesTest.
 */
package io.prinevel.cube.component.rn.handler;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Looper;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.WritableNativeMap;
import com.obveren.base.common.config.UserConfig;
import com.obveren.taiheapp.QqLoginActivity;
import com.obveren.taiheapp.ShareCallbackHolder;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.tauth.Tencent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.prinevel.cube.component.rn.RnHostActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** TRCAccountUtil, taken from the RN host and called as JS calls it. */
@RunWith(RobolectricTestRunner.class)
public class AccountUtilModuleTest {
    private RnHostActivity host;
    private Rn2NativeAccountUtilHandler module;
    private final List<Object> answers = new ArrayList<>();
    /**
     * A single-argument answer is stored as that argument, otherwise the whole array, so index i
     * in answers is the i-th callback invocation.
     */
    private final Callback callback = args -> answers.add(args.length == 1 ? args[0] : args);

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(RnHostActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("tlkjrn://account"))).setup().get();
        module = (Rn2NativeAccountUtilHandler) host.getNativeModule("TRCAccountUtil");
    }

    /**
     * Runs main-looper tasks due within one second of emulated time; no real time passes.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Registers a package with the shadow package manager so installed-app checks find it; a
     * signature array is filled in case code reads the package's signatures.
     */
    static void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.signatures = new Signature[]{new Signature("00")};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> map(int i) {
        return (Map<String, Object>) answers.get(i);
    }

    @Test
    public void updatedUserInfoComesBackAndThePhoneNumberIsKept() {
        WritableNativeMap info = new WritableNativeMap();
        info.putString("phone", "13800000000");
        info.putString("avatar", "http://img/a.png");
        info.putString("nickName", "Ming");
        module.updateUserInfo(info);
        module.getUserInfo(callback);
        idle();
        assertEquals("13800000000", map(0).get("phone"));
        assertEquals("http://img/a.png", map(0).get("avatar"));
        assertEquals("Ming", map(0).get("nickName"));
        // kept nowhere: not the avatar
        for (String key : new String[]{"birthDay", "motte", "realName", "sex"}) {
            // Fields that were never set must come back as empty strings, not be absent or null.
            assertEquals(key, "", map(0).get(key));
        }

        module.savePhoneNumber("13900000000");
        module.phoneNumberCallBack(callback);
        idle();
        // The phone callback answers with a bare string, so the value itself sits at index 1.
        assertEquals("13900000000", answers.get(1));
    }

    @Test
    public void wechatInstalledIsTold() {
        // The first check runs before the package exists and the second after, so answers 0 and 1
        // must be "0" and "1"; installed is reported as a string, not a boolean.
        module.wechatInstalled(callback);
        install("com.tencent.mm");
        module.wechatInstalled(callback);
        idle();
        assertEquals("0", map(0).get("installed"));
        assertEquals("1", map(1).get("installed"));
    }

    @Test
    public void theTokenCookieIsFoundAndAnInvalidTokenLogsOut() {
        String base = "http://127.0.0.1:8080/app";
        // Both cookie names end in token, so the module must match the exact name for abc123 to
        // come back rather than no.
        CookieManager.getInstance().setCookie(base, "xtoken=no");
        CookieManager.getInstance().setCookie(base, "token=abc123");
        module.getTokenFromBaseURL(base, callback);
        idle();
        assertEquals("abc123", map(0).get("token"));
        // The found token must also be stored in UserConfig, not only handed to the callback.
        assertEquals("abc123", UserConfig.getUserToken());

        module.tokenInvalid();
        // Checked without idling, so tokenInvalid is expected to clear the login synchronously.
        assertFalse(UserConfig.isLoggedIn());
    }

    private QqLoginActivity openQq() {
        // loginByQQ starts QqLoginActivity from the host; building it from that intent runs its
        // login flow.
        Intent intent = shadowOf(host).getNextStartedActivity();
        QqLoginActivity qq = Robolectric.buildActivity(QqLoginActivity.class, intent).setup().get();
        idle();
        return qq;
    }

    @Test
    public void qqLoginAnswersTheTokenOrOneErrorMapWhenCancelled() {
        install("com.tencent.mobileqq");
        // The next login answer is arranged in advance, so the QQ activity receives this open id
        // and token without a real client app.
        Tencent.answerNextLogin("open1", "qqtoken", 7776000);
        module.loginByQQ(callback);
        idle();
        QqLoginActivity qq = openQq();
        assertEquals("qqtoken", map(0).get("accessToken"));
        assertTrue(qq.isFinishing());

        module.loginByQQ(callback);
        idle();
        // The second QQ activity is torn down before any login answer arrives, which must count as
        // a cancel. The size check then proves exactly one answer came back, not a token and an
        // error.
        Robolectric.buildActivity(QqLoginActivity.class, shadowOf(host).getNextStartedActivity()).setup().pause().stop().destroy();
        idle();
        assertEquals(2, answers.size());
        // A cancel arrives as a map whose error entry holds code as the string -101.
        assertEquals("-101", ((Map<?, ?>) map(1).get("error")).get("code"));
    }

    @Test
    public void wechatLoginAnswersTheCodeOrAnErrorMapWhenCancelled() {
        install("com.tencent.mm");
        module.loginByWechat(callback);
        idle();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "wxcode";
        resp.state = "wechat_sdk_demo_test";
        // as WXEntryActivity hands WeChat's answer on
        ShareCallbackHolder.getInstance().getCallback().onSuccess(resp);
        idle();
        assertEquals("wxcode", map(0).get("code"));

        module.loginByWechat(callback);
        idle();
        // The second loginByWechat registers the callback again, and onCancel on it must produce
        // the -101 error map.
        ShareCallbackHolder.getInstance().getCallback().onCancel();
        idle();
        assertEquals("-101", ((Map<?, ?>) map(1).get("error")).get("code"));
    }
}
