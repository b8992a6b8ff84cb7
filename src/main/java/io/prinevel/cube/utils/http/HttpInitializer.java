/*
 * Sets up shared HTTP state at startup: request logging in debug-override mode, the passport URL
 * for the token cookie jar, and the shared client in HttpClientHolder. It also registers an
 * ErrorConvertor handler that marks the user logged out on an HTTP 401. The handler produces no
 * ErrorResult of its own.
 */
package io.prinevel.cube.utils.http;

import com.obveren.account.config.api.ApiConfig;
import com.obveren.base.common.config.AppConfig;
import com.obveren.base.login.LoginStateManager;
import com.obveren.base.utils.http.HttpClientProvider;
import com.obveren.base.utils.http.TokenCookieJar;
import com.obveren.core.http.ErrorConvertor;
import com.obveren.core.http.ErrorHandler;
import com.obveren.core.http.HttpClientHolder;

import retrofit2.HttpException;

public class HttpInitializer {

    public static void initialize() {
        if (AppConfig.isOverrideDebug()) {
            //方便调试,开启日志输出
            HttpClientProvider.enableLogging();
        }
        TokenCookieJar.setPassportUrl(ApiConfig.baseUrl);
        HttpClientHolder.setClient(HttpClientProvider.getClient());

        ErrorConvertor.addErrorHandler(new ErrorHandler() {
            @Override
            public ErrorConvertor.ErrorResult handle(Throwable throwable) {

                if (throwable instanceof HttpException) {
                    HttpException e = (HttpException) throwable;

                    if (e.code() == 401) {
                        LoginStateManager.setLoggedIn(false);
                    }
                }

                return null;
            }
        });
    }
}
