package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;

import com.obveren.base.utils.config.LocalConfig;
import com.qiniu.android.http.ResponseInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Replacement for the Qiniu upload SDK's UploadManager (com.qiniu:qiniu-android-sdk). The served SDK first asks a
 * fixed host of its maker which upload host to use, which nothing here can answer; this one takes the upload host
 * from the LocalConfig setting {@link #UPLOAD_URL_KEY} (the backend replacement answers it).
 * put sends the Qiniu form upload: a multipart POST to that URL with the fields token, key (when given) and file,
 * off the main thread, and reports the host's answer to the handler on the main thread: on HTTP 200 its JSON
 * (e.g. {"key": ..., "hash": ...}), else the answer's "error" field.
 */
public class UploadManager {

    public static final String UPLOAD_URL_KEY = "QINIU_UPLOAD_URL";

    private static final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * options is ignored here, and every file goes in one form upload; the Qiniu SDK uploads files
     * above its size threshold in blocks and retries failed requests.
     */
    public void put(File file, final String key, String token, final UpCompletionHandler handler,
                    UploadOptions options) {
        String host = LocalConfig.getString(UPLOAD_URL_KEY);
        if (host == null || host.isEmpty()) {
            deliver(handler, key, new ResponseInfo(-1, "no upload host set (" + UPLOAD_URL_KEY + ")"), null);
            return;
        }
        MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("token", token);
        if (key != null) {
            form.addFormDataPart("key", key);
        }
        form.addFormDataPart("file", file.getName(),
                RequestBody.create(MediaType.parse("application/octet-stream"), file));
        Request request = new Request.Builder().url(host).post(form.build()).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(handler, key, new ResponseInfo(-1, e.toString()), null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                int code = response.code();
                String body = response.body() == null ? "" : response.body().string();
                JSONObject json = null;
                try {
                    json = new JSONObject(body);
                } catch (JSONException e) {
                    // Not JSON: the status and the text tell what happened.
                }
                String error = null;
                if (code != 200) {
                    error = json != null && json.has("error") ? json.optString("error") : code + " " + body;
                } else if (json == null) {
                    error = "upload host answered no JSON: " + body;
                }
                deliver(handler, key, new ResponseInfo(code, error), json);
            }
        });
    }

    private void deliver(final UpCompletionHandler handler, final String key, final ResponseInfo info,
                         final JSONObject response) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                handler.complete(key, info, response);
            }
        });
    }
}
