/*
 * Retrofit interface with a single GET that fetches the key and credential used for uploading
 * data.
 */
package com.obveren.account.http.api;

import com.obveren.account.http.model.QiniuTokenModel;

import io.reactivex.Observable;

import retrofit2.http.GET;

public interface TokenApi {

    /*
     * return 七牛上传数据的key和唯一凭证
    */
    @GET("qiniu/uptoken/certificates")
    Observable<QiniuTokenModel> getQiqiuToken();
}
