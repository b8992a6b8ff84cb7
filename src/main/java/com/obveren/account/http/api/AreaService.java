/*
 * Retrofit interface for the area list. Its path starts with a slash, so it resolves from the host
 * root rather than from the base-URL path.
 */
package com.obveren.account.http.api;

import com.obveren.account.http.model.AreaListModel;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * 地区API
 */

public interface AreaService {

    @GET("/user/addr/area")
    Observable<AreaListModel> getProvinceList(@Query("etag") String etag);
}
