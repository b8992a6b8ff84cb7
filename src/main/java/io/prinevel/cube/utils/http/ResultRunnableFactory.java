/*
 * Builds the main-thread task that delivers an error to a ResultCallback. For a NEED_LOGIN code it
 * first marks the user logged out. The callback's onError then runs for every code.
 */
package io.prinevel.cube.utils.http;

import com.obveren.base.login.LoginStateManager;
import com.obveren.core.http.ResultCallback;
import com.obveren.core.http.ServerResultCode;
import com.obveren.core.utils.SafeTask;

public class ResultRunnableFactory {

     public static Runnable createResultRunnable(final ServerResultCode code, final String message, final ResultCallback callback) {
        return new SafeTask() {
            @Override public void execute() {
                if(ServerResultCode.NEED_LOGIN == code) {
                    //当是登录失效的时候,处理
                    LoginStateManager.setLoggedIn(false);
                }
                callback.onError(code,message);
            }
        };
    }
}
