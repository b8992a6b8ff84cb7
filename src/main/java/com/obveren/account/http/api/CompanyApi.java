/*
 * Static entry points for company records on the account host. Each method forwards to one
 * CompanyService call and returns its Observable unchanged. Callers build the request bodies, so
 * the content of create and update calls is decided outside this class.
 */
package com.obveren.account.http.api;

import com.obveren.account.config.server.HostConfig;
import com.obveren.account.http.model.AccountCompanyModel;
import com.obveren.account.http.model.CompanyEnumModel;
import com.obveren.account.http.model.CompanyUserModel;

import io.reactivex.Observable;

import okhttp3.RequestBody;

public class CompanyApi {

    /**
     * A single service instance, built once when the class loads and shared by every method.
     */
    private static final CompanyService companyService = ApiFactory.createPlainService(CompanyService.class, HostConfig.ACCOUNT_HOST);

    /**
     * 获取公司行业
     */
    public static Observable<CompanyEnumModel> getCompanyType() {
        return companyService.reqGetCompanyType();
    }

    /**
     * 提交公司信息
     *
     * @param body 公司信息
     */
    public static Observable<AccountCompanyModel> createCompany(RequestBody body) {
        return companyService.reqPostCompanyInfo(body);
    }

    /**
     * 查询公司详情
     */
    public static Observable<AccountCompanyModel> getCompanyDetail() {
        return companyService.reqQueryCompanyDetail();
    }

    /**
     * 查询公司简要信息
     */
    public static Observable<CompanyUserModel> getCompany() {
        return companyService.reqQueryCompany();
    }

    /**
     * 修改公司信息
     *
     * @param body 公司信息
     */
    public static Observable<AccountCompanyModel> updateCompany(RequestBody body) {
        return companyService.reqModifyCompanyInfo(body);
    }

    /**
     * 修改公司联系人信息
     *
     * @param body 公司联系人信息
     */
    public static Observable<AccountCompanyModel> updateContact(RequestBody body) {
        return companyService.reqModifyContactInfo(body);
    }
}
