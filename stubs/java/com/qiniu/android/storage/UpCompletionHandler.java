package com.qiniu.android.storage;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

/**
 * Part of the replacement for the Qiniu upload SDK (see UploadManager): told the outcome of an upload, with the
 * host's JSON answer (null when there was none).
 */
public interface UpCompletionHandler {

    void complete(String key, ResponseInfo info, JSONObject response);
}
