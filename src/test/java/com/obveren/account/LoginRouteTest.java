package com.obveren.account;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

import com.obveren.base.action.service.AccountService;
import com.obveren.base.webview.WebViewActivity;
import com.obveren.base.widget.BaseWebView;
import com.obveren.core.TestHttp;
import com.obveren.core.utils.EncodeUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.BackendServer;

import static com.obveren.account.AccountUi.click;
import static com.obveren.account.AccountUi.open;
import static com.obveren.account.AccountUi.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * tlkj://to_login and tlkj://login_for_result reach the login screen through the app's router.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LoginRouteTest.RecordingWebView.class)
public class LoginRouteTest {
    /** Keeps every url a web view loads: the page loads its own javascript after the redirect. */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * The list is static and shared by every web view and test, so the test clears it just
         * before the step it checks.
         */
        static final List<String> loaded = new ArrayList<>();

        @Implementation
        @Override
        protected void loadUrl(String url, Map<String, String> headers) {
            loaded.add(url);
            // Calling super keeps the shadow's own record of the load.
            super.loadUrl(url, headers);
        }
    }

    private BackendServer backend;
    private String phone;

    @Before
    public void setUp() {
        backend = AccountUi.backend();
        phone = AccountUi.newPhone("135");
        // A fresh phone per test keeps an account left by an earlier test of the run from getting
        // in the way.
        backend.addAccount(phone, "secret123");
    }

    private FragmentActivity logIn(Intent intent) throws Exception {
        // Checks that the intent names LoginActivity before building it, so a route that leads
        // elsewhere fails here.
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        final FragmentActivity login = open(LoginActivity.class, intent);
        // The password form's fields can appear after the fragment is attached, so this waits for
        // the phone field.
        TestHttp.await(() -> login.findViewById(R.id.accountLoginPwPhone) != null);
        type(login, R.id.accountLoginPwPhone, phone);
        type(login, R.id.accountLoginPwPw, "secret123");
        click(login, R.id.accountLoginPwSubmit);
        // The login counts as done once the activity is finishing.
        TestHttp.await(login::isFinishing);
        return login;
    }

    @Test
    public void aPagesToLoginOpensTheLoginScreenAndAfterTheLoginThePageLoadsItsRedirect() throws Exception {
        ActivityController<WebViewActivity> page = Robolectric.buildActivity(WebViewActivity.class,
                WebViewActivity.createIntent(RuntimeEnvironment.getApplication(), "https://shop.example/item")).setup();
        WebView inner = (WebView) ((BaseWebView) page.get().findViewById(com.obveren.base.R.id.webView)).getView();
        String redirect = "https://shop.example/mine";
        // A true return shows that the page's WebViewClient handles the tlkj link itself instead
        // of loading it. The redirect is url-encoded so its colon and slashes stay inside the
        // query value.
        assertTrue(shadowOf(inner).getWebViewClient().shouldOverrideUrlLoading(inner,
                "tlkj://to_login?redirectUrl=" + EncodeUtils.urlEncode(redirect)));

        // The next started activity is the login screen that the link opened.
        logIn(shadowOf(page.get()).getNextStartedActivity());
        // The list is cleared first, so only urls loaded on the way back are checked; the page
        // loads its redirect when it resumes after the login.
        RecordingWebView.loaded.clear();
        page.pause().resume();
        assertTrue(RecordingWebView.loaded.toString(), RecordingWebView.loaded.contains(redirect));
    }

    @Test
    public void aCallerOfLoginForResultGetsOkAfterALogin() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        AccountService.loginForResult(caller);
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        // The request code shows that the result will come back to the caller under
        // LoginActivity.REQUEST_LOGIN.
        assertEquals(LoginActivity.REQUEST_LOGIN, started.requestCode);
        assertEquals(Activity.RESULT_OK, shadowOf(logIn(started.intent)).getResultCode());
    }
}
