package com.obveren.account.http.api;

import com.obveren.account.http.model.AreaListModel;

import io.reactivex.w;

import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * 地区API
 */

public interface AreaService {

    @GET("/user/addr/area")
    w<AreaListModel> getProvinceList(@Query("etag") String etag);
}
