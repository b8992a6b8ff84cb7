package com.qiniu.android.storage;

/**
 * Part of the replacement for the Qiniu upload SDK (see UploadManager): the options of an upload. The only caller
 * passes none (null), so it holds nothing.
 */
public final class UploadOptions {
}
