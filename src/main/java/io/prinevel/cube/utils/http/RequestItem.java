/*
 * Describes one request of an ApiClient batch: callers fill in type, url, body and callback, and
 * ApiClient stores the built call and the parsed result.
 */
package io.prinevel.cube.utils.http;

import com.obveren.core.http.ResultCallback;

import okhttp3.Call;
import okhttp3.RequestBody;

public class RequestItem<T> {

    public RequestType          type;
    public String               url;
    public RequestBody          body;
    public ResultCallback<T>    callback;
    T                           result;
    Call                        call;
}
