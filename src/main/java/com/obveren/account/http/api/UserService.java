/*
 * Retrofit interface holding the account and payment-password endpoints; AvatarApi creates it
 * twice, once against the account host and once against the pay host. Methods marked
 * @FormUrlEncoded send each @Field as a form entry, while @Body methods send a RequestBody the
 * caller has already built. @Path values replace the braced URL segment, and @Query values are
 * appended as query parameters. Relative paths resolve against the base URL of whichever instance
 * is called. The five clientInterface.do methods share one path and differ only in the "method"
 * entry that AvatarApi puts in the body.
 */
package com.obveren.account.http.api;

import com.obveren.account.http.model.CaptchaModel;
import com.obveren.account.http.model.ExistenceModel;
import com.obveren.account.http.model.LoginSessionModel;
import com.obveren.account.http.model.PasswordStatusModel;
import com.obveren.account.http.model.PasswordValidityModel;
import com.obveren.account.http.model.PhoneModel;
import com.obveren.account.http.model.ThirdPartyBindModel;
import com.obveren.account.http.model.UserAvatarModel;
import com.obveren.account.http.model.UserProfileModel;
import com.obveren.core.http.BaseResponse;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface UserService {

    @FormUrlEncoded
    @POST("user/login")
    Observable<PhoneModel> reqPostLogin(@Field("phone") String phone,
                               @Field("password") String password,
                               @Field("rememberMe") boolean rememberMe);

    /**
     * Sends the same three fields as reqPostLogin, but on the encrypt path. This interface does no
     * encryption, so the caller must supply the encrypted password.
     */
    @FormUrlEncoded
    @POST("user/encrypt/login")
    Observable<PhoneModel> reqPostLoginWithEncrypt(@Field("phone") String phone,
                                          @Field("password") String password,
                                          @Field("rememberMe") boolean rememberMe);

    /**
     * The phone number is substituted into the path rather than sent as a parameter.
     */
    @GET("user/password/validity/{phone}")
    Observable<PasswordValidityModel> reqGetPwValidityNotice(@Path("phone") String phone);


    /**
     * Takes no parameters, so the request carries no body and no query.
     */
    @GET("captcha/sms")
    Observable<CaptchaModel> reqGetCaptchaUUID();

    /**
     * Mixes a form body with a path segment: the captcha pair is posted as fields while the phone
     * fills {phone}.
     */
    @FormUrlEncoded
    @POST("sms/register/{phone}")
    Observable<BaseResponse> reqGetRegisterSmsCode(@Field("captchaId") String captchaId,
                                          @Field("captcha") String captcha,
                                          @Path("phone") String phone);

    /**
     * Not form-encoded; the body arrives prebuilt from AvatarApi.sendSmsCode, so its fields are
     * fixed there.
     */
    @POST("validate/login/{phone}")
    Observable<BaseResponse> reqGetRegisterSmsCodeNew(@Body RequestBody body,
                                             @Path("phone") String phone);

    @GET("user/phone/exist/{phone}")
    Observable<ExistenceModel> reqCheckPhoneExist(@Path("phone") String phone);


    /**
     * The whole body, including phone, code, rememberMe and inviteCode, is built by
     * AvatarApi.loginBySmsCode.
     */
    @POST("auth/simple")
    Observable<LoginSessionModel> reqPostFastLoginOrRegistInfo(@Body RequestBody body);

    /**
     * Sends six form fields. The parameter named confirmEmail goes out as smsCode, and AvatarApi
     * fills invitePlatform and userSource with fixed values.
     */
    @FormUrlEncoded
    @POST("user/register")
    Observable<BaseResponse> reqPostRegistInfo(@Field("phone") String phone,
                                      @Field("password") String password,
                                      @Field("smsCode") String confirmEmail,
                                      @Field("inviteCode") String inviteCode,
                                      @Field("invitePlatform") String invitePlatform,
                                      @Field("userSource") String userSource);

    /**
     * Uses the same field list as reqPostRegistInfo, posted to the encrypt path instead.
     */
    @FormUrlEncoded
    @POST("user/encrypt/register")
    Observable<BaseResponse> reqPostRegistInfoWithEncrypt(@Field("phone") String phone,
                                                 @Field("password") String password,
                                                 @Field("smsCode") String confirmEmail,
                                                 @Field("inviteCode") String inviteCode,
                                                 @Field("invitePlatform") String invitePlatform,
                                                 @Field("userSource") String userSource);

    /**
     * 获取用户数据
     */
    @GET("user/profile")
    Observable<UserProfileModel> reqGetUserProfile();

    /**
     * 修改个人信息
     */
    @PUT("user/profile")
    Observable<BaseResponse> updateUserProfile(@Body RequestBody body);

    /**
     * 根据手机验证码找回支付密码
     */
    @POST("clientInterface.do")
    Observable<String> reqFindPayPwByMsg(@Body RequestBody body);

    /**
     * 设置支付密码(短信验证码)
     */
    @POST("clientInterface.do")
    Observable<String> reqSetPayPwByMsg(@Body RequestBody body);

    /**
     * 修改支付密码
     */
    @POST("clientInterface.do")
    Observable<String> reqModifyPayPw(@Body RequestBody body);

    /**
     * 找回支付密码-获取短信验证码
     */
    @POST("clientInterface.do")
    Observable<String> reqGetSmsForFindPayPw(@Body RequestBody body);

    /**
     * 短信验证码
     */
    @POST("clientInterface.do")
    Observable<String> reqverifySmsCode(@Body RequestBody body);

    /**
     * 查询用户的登录密码和支付密码的设置状态
     * 密码状态
     */
    @GET("user/password/status/{phone}")
    Observable<PasswordStatusModel> reqHasSettingPwd(@Path("phone") String phone);

    /**
     * 修改登录密码
     *
     */
    @FormUrlEncoded
    @PUT("user/password/login_password")
    Observable<BaseResponse> reqModifyLoginPw(@Field("password") String oldPw,
                                     @Field("newPassword") String newPw);

    //密码进行加密修改
    @FormUrlEncoded
    @PUT("user/encrypt/password")
    Observable<BaseResponse> reqModifyLoginPwWithEncrypt(@Field("password") String oldPw,
                                                @Field("newPassword") String newPw);


    /**
     * 登录用户忘记密码
     *
     */
    @FormUrlEncoded
    @PUT("user/reset/password/login_password")
    Observable<BaseResponse> reqResetLoginPw(@Field("phone") String phone,
                                    @Field("newPassword") String newPw,
                                    @Field("smsCode") String sign,
                                    @Field("type") String type);

    //加密重置密码接口
    @FormUrlEncoded
    @PUT("user/encrypt/reset/password/login_password")
    Observable<BaseResponse> reqResetLoginPwWithEncrypt(@Field("phone") String phone,
                                               @Field("newPassword") String newPw,
                                               @Field("smsCode") String sign,
                                               @Field("type") String type);


    /**
     * 获取忘记密码-短信验证码
     *
     * @param captchaId 图片验证码的ID
     * @param captcha   图片验证码的值
     */
    @FormUrlEncoded
    @POST("sms/resetPassword/{phone}")
    Observable<BaseResponse> reqGettResetPwdSmsCode(@Field("captchaId") String captchaId,
                                           @Field("captcha") String captcha,
                                           @Path("phone") String phone);

    /**
     * 第三方绑定第二步
     *
     * @param thirdToken 第三方token
     */
    @FormUrlEncoded
    @POST("user/oauth")
    Observable<BaseResponse> reqPostBindFinalStep(@Field("_tx_third") String thirdToken);

    /**
     * 获取第三方帐号集合
     */
    @GET("user/oauth")
    Observable<ThirdPartyBindModel> reqGetThirdPfList();

    /**
     * 查询第三方用户信息
     *
     * @param thirdToken 第三方token
     */
    @GET("user/oauth/third/profile")
    Observable<UserAvatarModel> reqGetThirdProfileInfo(@Query("_tx_third") String thirdToken);

    /**
     * 微信登陆应用请求接口
     *
     * @param code  授权码
     * @param state app类型
     */
    @GET("user/oauth/weixin_app")
    Observable<Map> reqGetloginWithWeChatStatus(@Query("code") String code,
                                       @Query("state") String state);

    /**
     * QQ登陆应用请求接口
     *
     * @param access_token 授权码
     * @param expires_in   有效期
     */
    @GET("user/oauth/qq_app")
    Observable<Map> reqGetloginWithQQStatus(@Query("access_token") String access_token,
                                   @Query("expires_in") String expires_in);

    /**
     * 微信绑定应用请求接口
     * @param code  授权码
     * @param state app类型
     */
    @GET("user/oauth/bind/weixin_app")
    Observable<Map> reqGetBindWeChatStatus(@Query("code") String code,
                                  @Query("state") String state);

    /**
     * QQ绑定应用请求接口
     * @param access_token 授权码
     * @param expires_in   有效期
     */
    @GET("user/oauth/bind/qq_app")
    Observable<Map> reqGetBindQQStatus(@Query("access_token") String access_token,
                              @Query("expires_in") String expires_in);

    /**
     * 删除第三方账号
     *
     * @param oauth_platform 平台标示
     */
    @DELETE("user/oauth/bind/{oauth_platform}")
    Observable<BaseResponse> reqDelThirdPfAccount(@Path("oauth_platform") String oauth_platform);

    /**
     * 退出登录
     */
    @FormUrlEncoded
    @POST("user/logout")
    Observable<BaseResponse> logout(@Field("lgout") String lgout);
}
