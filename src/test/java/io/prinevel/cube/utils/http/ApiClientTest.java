/*
 * Drives ApiClient against the shared test backend and, in one test, a bare HttpServer. Callbacks
 * are small Answer subclasses that name their data type in the implements clause. await polls each
 * answer's volatile done flag. The tests cover the four verbs with a multipart upload, a batch of
 * mixed requests, failure routing including logout on a login error and offline, per-instance
 * clients, and query encoding.
 */
package io.prinevel.cube.utils.http;

import android.content.Context;
import android.net.ConnectivityManager;

import com.obveren.base.TestConfig;
import com.obveren.base.common.config.UserConfig;
import com.obveren.base.utils.http.HttpClientProvider;
import com.obveren.core.TestHttp;
import com.obveren.core.http.ResultCallback;
import com.obveren.core.http.ServerResultCode;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import backend.BackendServer;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    /**
     * The response data's url and size are expected to land in these fields.
     */
    static class Image {
        String url;
        long size;
    }

    /** What a callback got; ApiClient reads the data type from the ResultCallback<T> its class implements. */
    static class Answer<T> {
        T data;
        ServerResultCode code;
        String message;
        /**
         * volatile so a write from whatever thread runs the callback is seen by the polling await.
         */
        volatile boolean done;

        public void onSuccess(T t) {
            data = t;
            done = true;
        }

        public void onFailure(ServerResultCode c, String m) {
            code = c;
            message = m;
            done = true;
        }
    }

    /**
     * The concrete type argument sits in the class declaration, where reflection can read it; a
     * plain new Answer<Image>() would not carry it.
     */
    static class ImageAnswer extends Answer<Image> implements ResultCallback<Image> {
    }

    static class TextAnswer extends Answer<String> implements ResultCallback<String> {
    }

    static class BatchAnswer extends Answer<Boolean> implements ResultCallback<Boolean> {
    }

    private BackendServer server;
    private final ApiClient api = ApiClient.getDefaultInstance();

    @Before
    public void setUp() {
        server = TestConfig.backend();
    }

    /**
     * Returns the same answer so a field can be read in one expression; how long it waits is up to
     * TestHttp.await.
     */
    private static <A extends Answer<?>> A await(A answer) throws Exception {
        TestHttp.await(() -> answer.done);
        return answer;
    }

    /**
     * The size later asserted is the text's byte length: pixels gives 6 and more pixels gives 11.
     */
    private static RequestBody picture(String text) {
        return new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", "a.png", RequestBody.create(MediaType.parse("image/png"), text)).build();
    }

    /**
     * The mobile number is the account the batch test adds, whose SMS code is checked afterwards.
     */
    private RequestBody payCall(String method) {
        return RequestBody.create(MediaType.parse("application/json"),
                "{\"method\":\"" + method + "\",\"MOBILE\":\"13800000911\"}");
    }

    @Test
    public void postGetPutDeleteParseEachAnswerIntoTheCallbacksType() throws Exception {
        ImageAnswer posted = new ImageAnswer();
        api.post(server.baseUrl() + "upload/image", picture("pixels"), posted);
        String url = await(posted).data.url;
        assertEquals(6, posted.data.size);
        // The image's own URL is rebuilt from the returned url's last path segment, so a url
        // ending /x.png gives baseUrl plus upload/image/x.png.
        String image = server.baseUrl() + "upload/image/" + url.substring(url.lastIndexOf('/') + 1);

        ImageAnswer put = new ImageAnswer();
        api.put(image, picture("more pixels"), put);
        // A put must keep the url but replace the content, so the next get sees size 11.
        assertEquals(url, await(put).data.url);
        ImageAnswer got = new ImageAnswer();
        api.get(image, got);
        assertEquals(11, await(got).data.size);

        TextAnswer deleted = new TextAnswer();
        api.delete(image, deleted);
        assertTrue(await(deleted).done);
        // A null code shows onFailure was never called for the delete.
        assertNull(deleted.code);
        ImageAnswer gone = new ImageAnswer();
        api.get(image, gone);
        // After the delete, a get must fail as UNKNOWN_ERROR with the server's message passed
        // through unchanged.
        assertEquals(ServerResultCode.UNKNOWN_ERROR, await(gone).code);
        assertEquals("没有这张图片", gone.message);
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void batchRunsItemsInEitherEnvelopeThenTellsTheirCallbacks() throws Exception {
        server.addAccount("13800000911", "pw123456");
        ImageAnswer posted = new ImageAnswer();
        api.post(server.baseUrl() + "upload/image", picture("pixels"), posted);
        String url = await(posted).data.url;

        RequestItem pay = new RequestItem();
        pay.type = RequestType.POST;
        pay.url = server.baseUrl() + "clientInterface.do";
        pay.body = payCall("sendMessageIdentify");
        pay.callback = new TextAnswer();
        RequestItem get = new RequestItem();
        get.type = RequestType.GET;
        get.url = server.baseUrl() + "upload/image/" + url.substring(url.lastIndexOf('/') + 1);
        get.callback = new ImageAnswer();
        BatchAnswer batch = new BatchAnswer();
        api.executeBatch(new ArrayList<>(Arrays.asList(pay, get)), batch);

        // The batch callback gets TRUE, and each item's own callback must also have been told.
        assertEquals(Boolean.TRUE, await(batch).data);
        assertTrue(((TextAnswer) pay.callback).done);
        assertEquals(url, ((ImageAnswer) get.callback).data.url);
        // A stored SMS code for the number shows the POST item really reached the pay interface.
        assertTrue(server.lastSmsCode("13800000911") != null);
    }

    @Test
    public void failuresReachTheFailureMethodAnd401LogsOut() throws Exception {
        // a server code in the RESPONSECODE envelope
        TextAnswer unknown = new TextAnswer();
        // An unknown method answered in the RESPONSECODE envelope maps to UNKNOWN_ERROR, with the
        // server's text as the message.
        api.post(server.baseUrl() + "clientInterface.do", payCall("nope"), unknown);
        assertEquals(ServerResultCode.UNKNOWN_ERROR, await(unknown).code);
        assertEquals("未知的接口: nope", unknown.message);

        // A stale token makes user/profile answer a login error, which must reach onFailure as
        // NEED_LOGIN and also clear the login.
        UserConfig.setUserToken("stale");
        TextAnswer profile = new TextAnswer();
        api.get(server.baseUrl() + "user/profile", profile);
        assertEquals(ServerResultCode.NEED_LOGIN, await(profile).code);
        assertFalse(UserConfig.isLoggedIn());

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, get returns null and still reports NETWORK_ERROR through the
        // callback.
        shadowOf(cm).setActiveNetworkInfo(null);
        TextAnswer offline = new TextAnswer();
        assertNull(api.get(server.baseUrl() + "upload/image/x.png", offline));
        assertEquals(ServerResultCode.NETWORK_ERROR, await(offline).code);
    }

    @Test
    public void eachInstanceKeepsItsOwnClient() {
        ApiClient longTimeout = ApiClient.getLongTimeoutInstance();
        // The long-timeout instance has its own client with a 20000 ms read timeout, while the
        // default instance uses HttpClientProvider's client.
        assertEquals(20000, longTimeout.getClient().readTimeoutMillis());
        assertSame(HttpClientProvider.getClient(), api.getClient());
    }

    @Test
    public void queryValuesAreEncodedAndOkAnswersWhoseDataDoesNotParseFail() throws Exception {
        // The stub answers /pay in the RESPONSECODE envelope with a plain-string OUTPUT. Every
        // other path gets the code/data envelope whose data is the raw query string, so a test can
        // see exactly how parameters were encoded.
        HttpServer http = TestHttp.start(x -> TestHttp.answer(x, 200, (x.getRequestURI().getPath().equals("/pay")
                ? "{\"RESPONSECODE\":\"000000\",\"OUTPUT\":\"no image\"}"
                : "{\"code\":\"0\",\"data\":" + JSONObject.quote(x.getRequestURI().getRawQuery()) + "}").getBytes("UTF-8")));
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("q", "a&b=c#d");
            TextAnswer echo = new TextAnswer();
            api.get(TestHttp.url(http, "/file"), params, echo);
            // The reserved characters &, = and # are percent-encoded and each pair ends with &, so
            // q=a&b=c#d travels as q=a%26b%3Dc%23d&.
            assertEquals("q=a%26b%3Dc%23d&", await(echo).data);
            // Both envelopes report success but carry data that is not an Image, so each must fail
            // as UNKNOWN_ERROR rather than succeed with empty fields.
            for (String path : new String[]{"/pay", "/file"}) {
                ImageAnswer notAnImage = new ImageAnswer();
                api.get(TestHttp.url(http, path), params, notAnImage);
                assertEquals(path, ServerResultCode.UNKNOWN_ERROR, await(notAnImage).code);
            }
        } finally {
            http.stop(0);
        }
    }
}
