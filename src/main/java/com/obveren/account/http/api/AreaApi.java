/*
 * Exposes the area lookup through a single AreaService, created once at class load with
 * ApiFactory.createPlainService against the area host.
 */
package com.obveren.account.http.api;

import com.obveren.account.config.server.HostConfig;
import com.obveren.account.http.model.AreaListModel;

import io.reactivex.Observable;

/**
 * 地区相关的API
 */

public class AreaApi {
    private static final AreaService areaService = ApiFactory.createPlainService(AreaService.class, HostConfig.AREA_HOST);

    public static Observable<AreaListModel> getProvinceList(String eTag) {
        return areaService.getProvinceList(eTag);
    }
}
