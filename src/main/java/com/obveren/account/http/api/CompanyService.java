package com.obveren.account.http.api;

import com.obveren.account.http.model.AccountCompanyModel;
import com.obveren.account.http.model.CompanyEnumModel;
import com.obveren.account.http.model.CompanyUserModel;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;

/**
 * 公司相关的接口
 */

public interface CompanyService {
    //获取公司行业
    @GET("company/field_restrict")
    Observable<CompanyEnumModel> reqGetCompanyType();

    //提交公司信息
    @POST("company")
    Observable<AccountCompanyModel> reqPostCompanyInfo(@Body RequestBody body);

    //查询公司详情
    @GET("company/detail")
    Observable<AccountCompanyModel> reqQueryCompanyDetail();

    //查询公司简要信息
    @GET("company")
    Observable<CompanyUserModel> reqQueryCompany();

    //修改公司信息
    @PUT("company/company_info")
    Observable<AccountCompanyModel> reqModifyCompanyInfo(@Body RequestBody body);

    //修改公司联系人信息
    @PUT("company/contact_info")
    Observable<AccountCompanyModel> reqModifyContactInfo(@Body RequestBody body);

}
