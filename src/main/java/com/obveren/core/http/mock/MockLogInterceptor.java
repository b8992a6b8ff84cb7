/*
 * Logs each HTTP exchange as a single message through a pluggable `Logger`, with the amount of
 * detail set by a volatile `Level`. `intercept` builds the request line, headers and body in a
 * `StringBuilder`, then proceeds down the chain and times the call. It then appends the status,
 * headers and body of the response and emits everything in one `log` call. The response body is
 * buffered in full and read from a clone, so the caller can still consume it afterwards.
 */
package com.obveren.core.http.mock;

import java.io.IOException;
import java.nio.charset.Charset;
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
 * 定制的 HTTP 日志拦截器
 */
public class MockLogInterceptor implements Interceptor {
	private static final Charset UTF8_CHARSET = Charset.forName("UTF-8");

	/** 实际日志输出 */
	public interface Logger {
		/**
		 * Prints to standard output; the no-argument constructor uses it.
		 */
		Logger DEFAULT_LOGGER = new Logger() {
			@Override public void log(String message) {
				System.out.println(message);
			}
		};

		void log(String message);
	}

	/**
	 * NONE skips logging entirely. BASIC logs the request line and the status with the body size.
	 * HEADERS adds request and response headers. BODY also adds both bodies.
	 */
	public enum Level {
		NONE,
		BASIC,
		HEADERS,
		BODY
	}

	public MockLogInterceptor() {
		this(Logger.DEFAULT_LOGGER);
	}

	public MockLogInterceptor(Logger logger) {
		this.logger = logger;
	}

	private final Logger logger;

	/**
	 * Volatile so that a `setLevel` from another thread is seen by the next `intercept`; the
	 * default is BODY.
	 */
	private volatile Level level = Level.BODY;

	/**
	 * 设置日志等级
	 */
	@SuppressWarnings("UnusedReturnValue")
	public MockLogInterceptor setLevel(Level level) {
		if (level == null) throw new NullPointerException("level == null. Use Level.NONE instead.");
		this.level = level;
		return this;
	}

	public Level getLevel() {
		return level;
	}

	@Override public Response intercept(Chain chain) throws IOException {
		// The level is read once into a local so that a concurrent `setLevel` cannot change the
		// output partway through one exchange.
		Level level = this.level;
		StringBuilder logContent = new StringBuilder();
		Request request = chain.request();
		if (level == Level.NONE) {
			return chain.proceed(request);
		}

		boolean logBody = level == Level.BODY;
		boolean logHeaders = logBody || level == Level.HEADERS;

		RequestBody requestBody = request.body();
		boolean hasRequestBody = requestBody != null;

		Connection connection = chain.connection();
		// With no connection available, the request line is labelled HTTP/1.1.
		Protocol protocol = connection != null ? connection.protocol() : Protocol.HTTP_1_1;
		String requestStartMessage = "Request: " + protocolName(protocol) + " " + request.method() + " " + request.url();
		if (!logHeaders && hasRequestBody) {
			// An unknown body length is shown as -1 here, for example "(-1-byte body)".
			requestStartMessage += " (" + requestBody.contentLength() + "-byte body)";
		}
		logContent.append(requestStartMessage).append("\n");
		if (logHeaders) {
			logContent.append("RequestHeaders: ");
			if (hasRequestBody) {
				if (requestBody.contentType() != null) {
					logContent.append("Content-Type:").append(requestBody.contentType());
				}
				if (requestBody.contentLength() != -1) {
					logContent.append(" Content-Length:").append(requestBody.contentLength());
				}
			}

			Headers headers = request.headers();
			for (int i = 0, count = headers.size(); i < count; i++) {
				String name = headers.name(i);
				// Skip headers from the request body as they are explicitly logged above.
				if (!"Content-Type".equalsIgnoreCase(name) && !"Content-Length".equalsIgnoreCase(name)) {
					logContent.append(" ").append(name).append(":").append(headers.value(i));
				}
			}

			if (logBody && hasRequestBody) {
				Buffer buffer = new Buffer();
				// The body is serialized into a separate buffer purely for logging.
				requestBody.writeTo(buffer);

				Charset charset = UTF8_CHARSET;
				MediaType contentType = requestBody.contentType();
				if (contentType != null) {
					// The charset comes from the content type, falling back to UTF-8; a body sent
					// as "text/plain; charset=GBK" is decoded as GBK.
					charset = contentType.charset(UTF8_CHARSET);
				}

				logContent.append("\nRequestBody:").append(buffer.readString(charset));
			}

		}

		long startNs = System.nanoTime();
		Response response = chain.proceed(request);
		// The elapsed time covers every later interceptor plus the network round trip.
		long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs);

		ResponseBody responseBody = response.body();
		long contentLength = responseBody.contentLength();
		// A length of -1, as with a chunked response, prints "unknown-length" instead of a byte
		// count.
		String bodySize = contentLength != -1 ? contentLength + "-byte" : "unknown-length";
		logContent.append("\nResponse: ")
			.append(response.code()).append(' ')
			.append(response.message()).append(' ')
			.append(" (").append(tookMs).append("ms").append(!logHeaders ? (", " + bodySize + " body") : "")
			.append(")");
		if (logHeaders) {
			logContent.append("\nResponseHeaders: ");
			Headers responseHeaders = response.headers();
			for (int i = 0, count = responseHeaders.size(); i < count; i++) {
				logContent.append(responseHeaders.name(i)).append(": ").append(responseHeaders.value(i));
			}

			// Only a length of exactly 0 suppresses the body; an unknown length of -1 still has
			// its body buffered and logged.
			if (logBody && response.body().contentLength() != 0L) {
				logContent.append("\nResponseBody: ");
				BufferedSource source = responseBody.source();
				// This pulls the whole response body into memory. Reading a clone leaves the
				// source buffer intact for whoever consumes the response.
				source.request(Long.MAX_VALUE); // Buffer the entire body.
				Buffer buffer = source.buffer();

				Charset charset = UTF8_CHARSET;
				MediaType contentType = responseBody.contentType();
				if (contentType != null) {
					charset = contentType.charset(UTF8_CHARSET);
				}

				if (contentLength != 0L) {
					logContent.append("");
					logContent.append(buffer.clone().readString(charset));
				}
			}

		}

		// All lines of one exchange are emitted together, after the response has arrived.
		logger.log(logContent.toString());

		return response;
	}

	private boolean bodyEncoded(Headers headers) {
		String contentEncoding = headers.get("Content-Encoding");
		return contentEncoding != null && !contentEncoding.equalsIgnoreCase("identity");
	}

	private static String protocolName(Protocol protocol) {
		// Any protocol other than HTTP/1.0, including HTTP/2, is labelled HTTP/1.1.
		return protocol == Protocol.HTTP_1_0 ? "HTTP/1.0" : "HTTP/1.1";
	}
}
