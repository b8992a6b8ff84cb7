package com.qiniu.android.http;

/**
 * Part of the replacement for the Qiniu upload SDK (com.qiniu.android; see UploadManager for why): the
 * outcome of an upload as the upload host answered it. QiniuUploader reads isOK() and error.
 */
public final class ResponseInfo {

    /** HTTP status of the host's answer, or -1 when no answer came. */
    public final int statusCode;
    /** What went wrong, or null when the upload was accepted. */
    public final String error;

    public ResponseInfo(int statusCode, String error) {
        this.statusCode = statusCode;
        this.error = error;
    }

    public boolean isOK() {
        return statusCode == 200 && error == null;
    }
}
