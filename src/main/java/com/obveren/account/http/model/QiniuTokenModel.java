/*
 * Token reply read by QiniuUploader: the upload token, and the prefix joined before the uploaded
 * key.
 */
package com.obveren.account.http.model;

import com.google.gson.annotations.SerializedName;

/**
 * 用于七牛上传凭证的model
 */
public class QiniuTokenModel {

    public QiniuTokenModel() {

    }

    @SerializedName("uptoken")
    public String uploadToken;

    @SerializedName("prefix")
    public String keyPrefix;
}
