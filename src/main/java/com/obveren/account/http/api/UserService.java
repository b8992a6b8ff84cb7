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

import io.reactivex.w;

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
    w<PhoneModel> reqPostLogin(@Field("phone") String phone,
                               @Field("password") String password,
                               @Field("rememberMe") boolean rememberMe);

    @FormUrlEncoded
    @POST("user/encrypt/login")
    w<PhoneModel> reqPostLoginWithEncrypt(@Field("phone") String phone,
                                          @Field("password") String password,
                                          @Field("rememberMe") boolean rememberMe);

    @GET("user/password/validity/{phone}")
    w<PasswordValidityModel> reqGetPwValidityNotice(@Path("phone") String phone);


    @GET("captcha/sms")
    w<CaptchaModel> reqGetCaptchaUUID();

    @FormUrlEncoded
    @POST("sms/register/{phone}")
    w<BaseResponse> reqGetRegisterSmsCode(@Field("captchaId") String captchaId,
                                          @Field("captcha") String captcha,
                                          @Path("phone") String phone);

    @POST("validate/login/{phone}")
    w<BaseResponse> reqGetRegisterSmsCodeNew(@Body RequestBody body,
                                             @Path("phone") String phone);

    @GET("user/phone/exist/{phone}")
    w<ExistenceModel> reqCheckPhoneExist(@Path("phone") String phone);


    @POST("auth/simple")
    w<LoginSessionModel> reqPostFastLoginOrRegistInfo(@Body RequestBody body);

    @FormUrlEncoded
    @POST("user/register")
    w<BaseResponse> reqPostRegistInfo(@Field("phone") String phone,
                                      @Field("password") String password,
                                      @Field("smsCode") String confirmEmail,
                                      @Field("inviteCode") String inviteCode,
                                      @Field("invitePlatform") String invitePlatform,
                                      @Field("userSource") String userSource);

    @FormUrlEncoded
    @POST("user/encrypt/register")
    w<BaseResponse> reqPostRegistInfoWithEncrypt(@Field("phone") String phone,
                                                 @Field("password") String password,
                                                 @Field("smsCode") String confirmEmail,
                                                 @Field("inviteCode") String inviteCode,
                                                 @Field("invitePlatform") String invitePlatform,
                                                 @Field("userSource") String userSource);

    /**
     * 获取用户数据
     */
    @GET("user/profile")
    w<UserProfileModel> reqGetUserProfile();

    /**
     * 修改个人信息
     */
    @PUT("user/profile")
    w<BaseResponse> updateUserProfile(@Body RequestBody body);

    /**
     * 根据手机验证码找回支付密码
     */
    @POST("clientInterface.do")
    w<String> reqFindPayPwByMsg(@Body RequestBody body);

    /**
     * 设置支付密码(短信验证码)
     */
    @POST("clientInterface.do")
    w<String> reqSetPayPwByMsg(@Body RequestBody body);

    /**
     * 修改支付密码
     */
    @POST("clientInterface.do")
    w<String> reqModifyPayPw(@Body RequestBody body);

    /**
     * 找回支付密码-获取短信验证码
     */
    @POST("clientInterface.do")
    w<String> reqGetSmsForFindPayPw(@Body RequestBody body);

    /**
     * 短信验证码
     */
    @POST("clientInterface.do")
    w<String> reqverifySmsCode(@Body RequestBody body);

    /**
     * 查询用户的登录密码和支付密码的设置状态
     * 密码状态
     */
    @GET("user/password/status/{phone}")
    w<PasswordStatusModel> reqHasSettingPwd(@Path("phone") String phone);

    /**
     * 修改登录密码
     *
     */
    @FormUrlEncoded
    @PUT("user/password/login_password")
    w<BaseResponse> reqModifyLoginPw(@Field("password") String oldPw,
                                     @Field("newPassword") String newPw);

    //密码进行加密修改
    @FormUrlEncoded
    @PUT("user/encrypt/password")
    w<BaseResponse> reqModifyLoginPwWithEncrypt(@Field("password") String oldPw,
                                                @Field("newPassword") String newPw);


    /**
     * 登录用户忘记密码
     *
     */
    @FormUrlEncoded
    @PUT("user/reset/password/login_password")
    w<BaseResponse> reqResetLoginPw(@Field("phone") String phone,
                                    @Field("newPassword") String newPw,
                                    @Field("smsCode") String sign,
                                    @Field("type") String type);

    //加密重置密码接口
    @FormUrlEncoded
    @PUT("user/encrypt/reset/password/login_password")
    w<BaseResponse> reqResetLoginPwWithEncrypt(@Field("phone") String phone,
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
    w<BaseResponse> reqGettResetPwdSmsCode(@Field("captchaId") String captchaId,
                                           @Field("captcha") String captcha,
                                           @Path("phone") String phone);

    /**
     * 第三方绑定第二步
     *
     * @param thirdToken 第三方token
     */
    @FormUrlEncoded
    @POST("user/oauth")
    w<BaseResponse> reqPostBindFinalStep(@Field("_tx_third") String thirdToken);

    /**
     * 获取第三方帐号集合
     */
    @GET("user/oauth")
    w<ThirdPartyBindModel> reqGetThirdPfList();

    /**
     * 查询第三方用户信息
     *
     * @param thirdToken 第三方token
     */
    @GET("user/oauth/third/profile")
    w<UserAvatarModel> reqGetThirdProfileInfo(@Query("_tx_third") String thirdToken);

    /**
     * 微信登陆应用请求接口
     *
     * @param code  授权码
     * @param state app类型
     */
    @GET("user/oauth/weixin_app")
    w<Map> reqGetloginWithWeChatStatus(@Query("code") String code,
                                       @Query("state") String state);

    /**
     * QQ登陆应用请求接口
     *
     * @param access_token 授权码
     * @param expires_in   有效期
     */
    @GET("user/oauth/qq_app")
    w<Map> reqGetloginWithQQStatus(@Query("access_token") String access_token,
                                   @Query("expires_in") String expires_in);

    /**
     * 微信绑定应用请求接口
     * @param code  授权码
     * @param state app类型
     */
    @GET("user/oauth/bind/weixin_app")
    w<Map> reqGetBindWeChatStatus(@Query("code") String code,
                                  @Query("state") String state);

    /**
     * QQ绑定应用请求接口
     * @param access_token 授权码
     * @param expires_in   有效期
     */
    @GET("user/oauth/bind/qq_app")
    w<Map> reqGetBindQQStatus(@Query("access_token") String access_token,
                              @Query("expires_in") String expires_in);

    /**
     * 删除第三方账号
     *
     * @param oauth_platform 平台标示
     */
    @DELETE("user/oauth/bind/{oauth_platform}")
    w<BaseResponse> reqDelThirdPfAccount(@Path("oauth_platform") String oauth_platform);

    /**
     * 退出登录
     */
    @FormUrlEncoded
    @POST("user/logout")
    w<BaseResponse> logout(@Field("lgout") String lgout);
}
