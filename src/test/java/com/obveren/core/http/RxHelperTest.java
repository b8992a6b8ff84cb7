/*
 * Checks how RxHelper delivers Observable results and converts failures. Values reach onSuccess,
 * two zipped sources reach a two-argument callback, and each kind of error becomes a
 * ServerResultCode plus a message on the caller's failure method. HTTP errors are built from
 * Retrofit's Response.error with a JSON body, so a test can vary the status and the error code.
 * Delivery is asynchronous, so each test waits with await, which runs the main looper until got is
 * filled.
 */
package com.obveren.core.http;

import static com.obveren.core.TestHttp.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ConnectException;

import io.reactivex.Observable;
import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.HttpException;
import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class RxHelperTest {
    /**
     * got[0] holds the value or code and got[1] the message; each test method gets a fresh
     * instance.
     */
    private final Object[] got = new Object[2];

    /**
     * Wraps a status and a JSON body in the HttpException that Retrofit uses for non-2xx replies.
     */
    private static HttpException http(int code, String body) {
        return new HttpException(Response.error(code, ResponseBody.create(MediaType.parse("application/json"), body)));
    }

    /** Fails a request with e, to a caller that overrides onFailure, and gives code and message. */
    private Object[] fail(Throwable e) throws Exception {
        // Cleared so that await waits for this failure and not for an earlier result.
        got[0] = null;
        RxHelper.subscribe(Observable.<String>error(e), new ResultCallback<String>() {
            @Override
            public void onSuccess(String s) {
            }

            @Override
            public void onFailure(ServerResultCode code, String message) {
                got[0] = code;
                got[1] = message;
            }
        });
        await(() -> got[0] != null);
        // Returns a copy, because the next call to fail clears and refills got.
        return got.clone();
    }

    @Test
    public void requestReachesOnSuccess() throws Exception {
        // The cast makes the lambda a ResultCallback; this compiles because onSuccess is the only
        // method left to implement.
        RxHelper.subscribe(Observable.just("profile"), (ResultCallback<String>) s -> got[0] = s);
        await(() -> got[0] != null);
        assertEquals("profile", got[0]);
    }

    @Test
    public void zippedRequestsReachOnSuccessTogether() throws Exception {
        RxHelper.subscribeZip2(Observable.just(1), Observable.just("a"), new ResultCallback2<Integer, String>() {
            @Override
            public void onSuccess(Integer x, String y) {
                got[0] = x + y;
            }

            @Override
            public void onFail(ServerResultCode code, String message) {
                got[0] = code;
            }
        });
        await(() -> got[0] != null);
        assertEquals("1a", got[0]);

        got[0] = null;
        // A 503 on the second source fails the whole zip, and onFail receives SERVER_DOWN.
        RxHelper.subscribeZip2(Observable.just(1), Observable.<String>error(http(503, "")), new ResultCallback2<Integer, String>() {
            @Override
            public void onSuccess(Integer x, String y) {
            }

            @Override
            public void onFail(ServerResultCode code, String message) {
                got[0] = code;
            }
        });
        await(() -> got[0] != null);
        assertEquals(ServerResultCode.SERVER_DOWN, got[0]);
    }

    @Test
    public void eachFailureReachesTheCallersFailureMethodConverted() throws Exception {
        // A connection failure maps to NETWORK_ERROR, a 401 to NEED_LOGIN, and a 502 to
        // SERVER_DOWN even though its body is not JSON.
        assertEquals(ServerResultCode.NETWORK_ERROR, fail(new ConnectException())[0]);
        assertEquals(ServerResultCode.NEED_LOGIN, fail(http(401, ""))[0]);
        assertEquals(ServerResultCode.SERVER_DOWN, fail(http(502, "busy"))[0]);

        // On a 400, the code inside error selects the result: 24, 25 and 601 each map to their own
        // constant, and the message comes from error.message.
        Object[] r = fail(http(400, "{\"error\":{\"code\":24,\"message\":\"已绑定微信\"}}"));
        assertEquals(ServerResultCode.IS_BINDED_WECHAT, r[0]);
        assertEquals("已绑定微信", r[1]);
        assertEquals(ServerResultCode.IS_BIND_TRC_ACCOUNT, fail(http(400, "{\"error\":{\"code\":25,\"message\":\"m\"}}"))[0]);
        assertEquals(ServerResultCode.MUST_RESET_LOGIN_PWD, fail(http(400, "{\"error\":{\"code\":601,\"message\":\"m\"}}"))[0]);

        // A body with a message but no error code gives UNKNOWN_ERROR and still keeps the message;
        // a 403 carrying code 3 does the same.
        r = fail(http(400, "{\"message\":\"验证码错误\"}"));
        assertEquals(ServerResultCode.UNKNOWN_ERROR, r[0]);
        assertEquals("验证码错误", r[1]);
        r = fail(http(403, "{\"error\":{\"code\":3,\"message\":\"无权限\"}}"));
        assertEquals(ServerResultCode.UNKNOWN_ERROR, r[0]);
        assertEquals("无权限", r[1]);

        // A LogicException passes its own code and message through unchanged.
        r = fail(new ErrorConvertor.LogicException(ServerResultCode.NO_DATA, "没有数据"));
        assertEquals(ServerResultCode.NO_DATA, r[0]);
        assertEquals("没有数据", r[1]);
    }

    @Test
    public void aCallerOverridingOnErrorGetsTheFailureToo() throws Exception {
        // This caller overrides onError instead of onFailure and still receives the converted
        // code.
        RxHelper.subscribe(Observable.<String>error(new ConnectException()), new ResultCallback<String>() {
            @Override
            public void onSuccess(String s) {
            }

            @Override
            public void onError(ServerResultCode code, String message) {
                got[0] = code;
            }
        });
        await(() -> got[0] != null);
        assertEquals(ServerResultCode.NETWORK_ERROR, got[0]);
    }

    @Test
    public void anErrorCallbackGetsTheRawThrowable() throws Exception {
        final HttpException e = http(400, "{\"message\":\"x\"}");
        // An ErrorCallback gets the original HttpException object itself, not a converted code.
        RxHelper.subscribe(Observable.<String>error(e), new ErrorCallback<String>() {
            @Override
            public void onSuccess(String s) {
            }

            @Override
            public void onError(Throwable throwable) {
                got[0] = throwable;
            }
        });
        await(() -> got[0] != null);
        assertSame(e, got[0]);
    }
}
