/*
 * Checks that a server result asking for a new login, delivered through a result runnable, clears
 * the logged-in state before the failure callback runs, while the stored account name survives.
 */
package com.obveren.base.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.obveren.base.TestConfig;
import com.obveren.base.common.config.UserConfig;
import com.obveren.core.http.ResultCallback;
import com.obveren.core.http.ServerResultCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import io.prinevel.cube.utils.http.ResultRunnableFactory;

@RunWith(RobolectricTestRunner.class)
public class LoginStateManagerTest {

    @Test
    public void loginKeepsTheTokenAndLogoutClearsIt() {
        TestConfig.reset();
        // Collects each observation in order, so one string comparison at the end checks both the
        // sequence and the login flag seen at each step.
        final List<String> heard = new ArrayList<>();
        UserConfig.setUserToken("t-1");
        UserConfig.setLoginAcctName("13800000001");
        LoginStateManager.setLoggedIn(true);
        heard.add("login:" + UserConfig.isLoggedIn());

        // an expired login, as a request reports it
        ResultRunnableFactory.createResultRunnable(ServerResultCode.NEED_LOGIN, "请重新登录", new ResultCallback<Object>() {
            @Override
            public void onSuccess(Object o) {
            }

            @Override
            public void onFailure(ServerResultCode code, String message) {
                // Records the login flag as seen inside the callback; the expected false shows the
                // logout has already happened when onFailure is called.
                heard.add(message + ":" + UserConfig.isLoggedIn());
            }
        }).run();

        assertEquals("[login:true, 请重新登录:false]", heard.toString());
        assertFalse(UserConfig.isLoggedIn());
        // Logging out must not wipe the account name set earlier.
        assertEquals("13800000001", UserConfig.getLoginAcctName());
    }
}
