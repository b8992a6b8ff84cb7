/*
 * Runs RegisterFragment, hosted in FragmentHostActivity, through the AccountUi helpers against
 * BackendServer with a fresh phone number starting "136" for each test. The first test covers the
 * whole sign-up: the captcha shown for a new phone, the SMS code, registration, the logged-in
 * result, and the success screen that the finishing activity starts. The second checks that
 * leaving asks first: one dialog button keeps the screen and the other lets it finish.
 */
package com.obveren.account.fragment;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.obveren.account.AccountUi;
import com.obveren.account.R;
import com.obveren.base.common.base.FragmentHostActivity;
import com.obveren.base.common.config.UserConfig;
import com.obveren.core.TestHttp;
import com.seaway.android.common.widget.dialog.DialogUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

import static com.obveren.account.AccountUi.click;
import static com.obveren.account.AccountUi.clickButton;
import static com.obveren.account.AccountUi.open;
import static com.obveren.account.AccountUi.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegisterFragmentTest {
    private BackendServer backend;
    private String phone;

    @Before
    public void setUp() {
        backend = AccountUi.backend();
        phone = AccountUi.newPhone("136");
    }

    /**
     * Builds the host intent from the application context around a new RegisterFragment.
     */
    private FragmentActivity register() throws Exception {
        return open(FragmentHostActivity.class,
                FragmentHostActivity.createIntent(RuntimeEnvironment.getApplication(), RegisterFragment.newInstance()));
    }

    @Test
    public void codeThenRegisterThenTheSuccessScreen() throws Exception {
        final FragmentActivity a = register();
        type(a, R.id.accountRegistPhone, phone);
        click(a, R.id.accountRegistBtnCode);
        // a new phone: the image captcha first
        TestHttp.await(() -> a.findViewById(R.id.accountRegistImgView).getVisibility() == View.VISIBLE
                && a.findViewById(R.id.accountRegistImgCode).getVisibility() == View.VISIBLE);
        type(a, R.id.accountRegistEditImgCode, backend.captchaText(backend.lastCaptchaId()));
        // The second code click, now with the captcha text filled in, makes the backend issue the
        // SMS code.
        click(a, R.id.accountRegistBtnCode);
        TestHttp.await(() -> backend.lastSmsCode(phone) != null);
        type(a, R.id.accountRegistEditCode, backend.lastSmsCode(phone));
        click(a, R.id.accountRegistSubmit);
        // Registration ends by finishing the host activity, so waiting on that covers the whole
        // request.
        TestHttp.await(a::isFinishing);

        // The backend now has the account, UserConfig is logged in, and the result is RESULT_OK.
        assertNotNull(backend.account(phone));
        assertTrue(UserConfig.isLoggedIn());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // getNextStartedActivity takes the started intent, which is then opened as a real activity
        // to check that it shows RegisterSuccessFragment.
        Intent next = shadowOf(a).getNextStartedActivity();
        FragmentActivity success = open(FragmentHostActivity.class, next);
        assertTrue(success.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof RegisterSuccessFragment);
        click(success, R.id.accountRegistSuccessDone);
        assertTrue(success.isFinishing());
    }

    @Test
    public void leavingAsksFirst() throws Exception {
        FragmentActivity a = register();
        // Back does not finish the screen; it shows the dialog held in DialogUtils.currentDialog.
        a.onBackPressed();
        assertFalse(a.isFinishing());
        assertEquals(true, DialogUtils.currentDialog.isShowing());
        // The continue button closes the dialog and keeps the screen open.
        clickButton(DialogUtils.currentDialog, "继续注册");
        assertFalse(a.isFinishing());

        // The toolbar back button brings up the same dialog, and the give-up button finishes the
        // activity.
        a.findViewById(R.id.toolbar_back_btn).performClick();
        clickButton(DialogUtils.currentDialog, "放弃");
        assertTrue(a.isFinishing());
    }
}
