/*
 * Application-level OkHttp interceptor that builds one text record per call: request line, headers
 * and body up to the chosen Level, then response status, time taken, headers and body. After the
 * call returns, the request part is logged once, then the whole record again with the response
 * appended. The default logger sends messages to logcat or a file according to local config
 * switches. Every non-200 response is also written to HttpError.txt and, when
 * HTTP_ERROR_INFO_SWITCH is on, shown as a toast.
 */
package com.obveren.base.utils.http;

import com.obveren.base.utils.config.ConfigKeys;
import com.obveren.base.utils.config.LocalConfig;
import com.obveren.core.base.AppContext;
import com.obveren.core.utils.Logger;
import com.obveren.core.utils.ToastUtils;

import java.io.IOException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.concurrent.TimeUnit;

import okhttp3.Connection;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

/**
 * An OkHttp interceptor which logs request and response information.
 */
public class HttpLoggingInterceptor implements Interceptor {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * The Log Level:
     * <pre>{@code
     * NONE      no log.
     * BASIC     log request and response line.
     * HEADERS   log request and response line and their respective headers.
     * BODY      log request and response line and their respective headers and body (if present).
     * }</pre>
     */
    public enum Level {
        /** No logs. */
        NONE,
        BASIC,
        HEADERS,
        BODY
    }

    public interface HttpLogger {

        /**
         * Writes to logcat and/or a file, depending on the local config switches.
         */
        HttpLogger DEFAULT = new HttpLogger() {
            // 12-hour pattern giving one file per second of logging: a message at 14:05:09 on 2
            // March goes to "03-02 02:05:09.txt", so the two messages of one call can land in
            // different files.
            private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd hh:mm:ss");

            @Override
            public void log(String message) {
                // Both switches are read from LocalConfig on every message, and each can be on
                // independently.
                if (LocalConfig.getBoolean(ConfigKeys.LOG_HTTP)) {
                    Logger.e("HTTP", message);
                }
                if (LocalConfig.getBoolean(ConfigKeys.LOG_HTTP_TO_FILE)) {
                    Logger.writeToFile(message, dateFormat.format(System.currentTimeMillis()) + ".txt", AppContext.getApplication());
                }
            }
        };

        void log(String message);
    }

    private final HttpLogger logger;

    public HttpLoggingInterceptor() {
        this(HttpLogger.DEFAULT);
    }

    public HttpLoggingInterceptor(HttpLogger logger) {
        this.logger = logger;
    }

    /**
     * Volatile so a setLevel from another thread is seen by later calls; defaults to BODY.
     */
    private volatile Level level = Level.BODY;

    /**
     * Change the level at which this interceptor logs.
     */
    public HttpLoggingInterceptor setLevel(Level level) {
        if (level == null) throw new NullPointerException("level == null. Use Level.NONE instead.");
        this.level = level;
        return this;
    }

    public Level getLevel() {
        return level;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // Copied once so a concurrent setLevel cannot change the level halfway through a call.
        Level level = this.level;
        StringBuilder logStringBuilder = new StringBuilder();

        Request request = chain.request();
        if (level == Level.NONE) {
            return chain.proceed(request);
        }

        // BODY implies HEADERS, so logHeaders is true for both.
        boolean logBody = level == Level.BODY;
        boolean logHeaders = logBody || level == Level.HEADERS;

        RequestBody requestBody = request.body();
        boolean hasRequestBody = requestBody != null;


        Connection connection = chain.connection();
        // For an application interceptor the connection is null, so this usually falls back to
        // HTTP/1.1.
        Protocol protocol = connection != null ? connection.protocol() : Protocol.HTTP_1_1;
        String requestStartMessage =
                "Request: " + protocolName(protocol) + ' ' + request.method() + ' ' + request.url();
        if (!logHeaders && hasRequestBody) {
            // contentLength is -1 when unknown, which prints " (-1-byte body)".
            requestStartMessage += " (" + requestBody.contentLength() + "-byte body)";
        }
        logStringBuilder.append(requestStartMessage).append("\n");

        if (logHeaders) {
            logStringBuilder.append("RequestHeaders: ");
            if (hasRequestBody) {
                if (requestBody.contentType() != null) {
                    logStringBuilder.append("Content-Type:").append(requestBody.contentType());
                }
                if (requestBody.contentLength() != -1) {
                    logStringBuilder.append(" Content-Length:").append(requestBody.contentLength());
                }
            }

            Headers headers = request.headers();
            for (int i = 0, count = headers.size(); i < count; i++) {
                String name = headers.name(i);
                // Skip headers from the request body as they are explicitly logged above.
                if (!"Content-Type".equalsIgnoreCase(name) && !"Content-Length".equalsIgnoreCase(name)) {
                    // Request headers are appended on one line, each preceded by a space.
                    logStringBuilder.append(" ").append(name).append(":").append(headers.value(i));
                }
            }

            if (logBody && hasRequestBody) {
                Buffer buffer = new Buffer();
                // Copies the body into a separate buffer and decodes it with the content type's
                // charset, or UTF-8 when it has none.
                requestBody.writeTo(buffer);

                Charset charset = UTF_8;
                MediaType contentType = requestBody.contentType();
                if (contentType != null) {
                    charset = contentType.charset(UTF_8);
                }

                logStringBuilder.append("\nRequestBody:").append(buffer.readString(charset));
            }
        }

        // Times only chain.proceed, which returns once the response headers arrive; body reading
        // below is not included.
        long startNs = System.nanoTime();
        Response response = chain.proceed(request);
        long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs);

        // The request part is logged before the response is appended, so the second log call
        // repeats it.
        logger.log("发起请求：" + logStringBuilder.toString());

        ResponseBody responseBody = response.body();
        // -1 means the length is unknown, for example a chunked response.
        long contentLength = responseBody.contentLength();
        String bodySize = contentLength != -1 ? contentLength + "-byte" : "unknown-length";
        // With BASIC a 200 OK taking 120 ms with 512 bytes prints "Response: 200 OK  (120ms,
        // 512-byte body)"; with HEADERS or BODY the size is left out.
        logStringBuilder.append("\nResponse: ").append(response.code()).append(' ').append(response.message()).append(' ').append(" (").append(tookMs).append("ms").append(!logHeaders ? ", " + bodySize + " body" : "").append(')');

        if (logHeaders) {
            logStringBuilder.append("\nResponseHeaders: ");
            Headers headers = response.headers();
            for (int i = 0, count = headers.size(); i < count; i++) {
                logStringBuilder.append(headers.name(i)).append(": ").append(headers.value(i));
            }

            // Only a known-empty body is skipped; an unknown length (-1) is still read and logged.
            if (logBody && response.body().contentLength() != 0L) {
                logStringBuilder.append("\nResponseBody: ");
                BufferedSource source = responseBody.source();
                // Pulls the entire body into memory; the clone below reads a copy, so the caller
                // can still consume the body.
                source.request(Long.MAX_VALUE); // Buffer the entire body.
                Buffer buffer = source.buffer();

                Charset charset = UTF_8;
                MediaType contentType = responseBody.contentType();
                if (contentType != null) {
                    charset = contentType.charset(UTF_8);
                }

                if (contentLength != 0) {
                    logStringBuilder.append("");
                    logStringBuilder.append(buffer.clone().readString(charset));
                }
            }
        }

        logger.log(logStringBuilder.toString());
        // Any code other than 200, including other 2xx codes such as 204, is written to
        // HttpError.txt whatever the switches say.
        if (response.code() != 200) {
            Logger.writeToFile("code:" + response.code() + " request:" + request.url().toString() + "\n" + logStringBuilder.toString(), "HttpError.txt", AppContext.getApplication());
            if (LocalConfig.getBoolean(ConfigKeys.HTTP_ERROR_INFO_SWITCH)) {
                ToastUtils.show("code:" + response.code() + " request:" + request.url().toString());
            }
        }
        return response;
    }

    /**
     * True when Content-Encoding is set to anything other than "identity", e.g. "gzip".
     */
    private boolean bodyEncoded(Headers headers) {
        String contentEncoding = headers.get("Content-Encoding");
        return contentEncoding != null && !contentEncoding.equalsIgnoreCase("identity");
    }

    private static String protocolName(Protocol protocol) {
        // Every protocol except HTTP/1.0 prints as "HTTP/1.1", including HTTP/2.
        return protocol == Protocol.HTTP_1_0 ? "HTTP/1.0" : "HTTP/1.1";
    }
}
