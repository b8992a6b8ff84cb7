/*
 * Static facade over UserService for account and payment-password operations. Each method picks
 * one of two service instances and packs its arguments, either directly as Retrofit fields or into
 * a RequestBody built with ApiFactory's form builder. It then returns the resulting Observable for
 * the caller to subscribe to; only logout subscribes by itself. Account calls go through
 * userService on the account host. Payment-password calls go through payService on the pay host,
 * where every request posts to the same clientInterface.do path, the "method" form entry names the
 * operation, and the reply arrives as a raw String.
 */
package com.obveren.account.http.api;

import com.obveren.account.config.server.HostConfig;
import com.obveren.account.http.model.CaptchaModel;
import com.obveren.account.http.model.ExistenceModel;
import com.obveren.account.http.model.LoginSessionModel;
import com.obveren.account.http.model.PasswordStatusModel;
import com.obveren.account.http.model.PasswordValidityModel;
import com.obveren.account.http.model.PhoneModel;
import com.obveren.account.http.model.ThirdPartyBindModel;
import com.obveren.account.http.model.UserAvatarModel;
import com.obveren.account.http.model.UserProfileModel;
import com.obveren.base.utils.SmsApi;
import com.obveren.core.http.BaseResponse;
import com.obveren.core.http.ResultCallback;
import com.obveren.core.http.RxHelper;
import com.obveren.core.http.ServerResultCode;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.RequestBody;

public class AvatarApi {

    /**
     * Both fields share the same UserService interface, so the host and factory method a call uses
     * depend only on which field it goes through.
     */
    private static final UserService userService = ApiFactory.createPlainService(UserService.class, HostConfig.ACCOUNT_HOST);
    /**
     * This instance is built with createService, while userService uses createPlainService. Only
     * the payment-password methods below use it.
     */
    private static final UserService payService = ApiFactory.createService(UserService.class, HostConfig.PAY_HOST);

    /**
     * 登录
     *
     * @param phone 电话号 密码都要传
     * @return 登录返回的值
     */
    public static Observable<PhoneModel> login(String phone, String password) {
        // rememberMe is always true. The plain login sends the password exactly as the caller
        // passes it.
        return userService.reqPostLogin(phone, password, true);
    }

    /**
     * 密码进行加密
     */
    public static Observable<PhoneModel> loginEncrypted(String phone, String password) {
        // Nothing is encrypted here; the caller must pass an already encrypted password.
        return userService.reqPostLoginWithEncrypt(phone, password, true);
    }

    /**
     * 查询密码有效期提示
     *
     * @param phone 电话
     */
    public static Observable<PasswordValidityModel> getPwValidityNotice(String phone) {
        return userService.reqGetPwValidityNotice(phone);
    }

    /**
     * 获取注册需要的验证码 uuId
     */
    public static Observable<CaptchaModel> getCaptcha() {
        return userService.reqGetCaptchaUUID();
    }

    /**
     * 注册-获取短信验证码
     *
     * @param captchaId 图片验证码的ID
     * @param captcha   图片验证码的值
     * @param phone     电话
     */
    public static Observable<BaseResponse> getRegisterSmsCode(String captchaId, String captcha, String phone) {
        return userService.reqGetRegisterSmsCode(captchaId, captcha, phone);
    }

    /**
     * 注册-获取短信验证码 新的接口
     *
     * @param captchaId 图片验证码的ID
     * @param captcha   图片验证码的值
     * @param phone     电话
     */
    public static Observable<BaseResponse> sendSmsCode(String captchaId, String captcha, String phone) {
        // Unlike getRegisterSmsCode, the captcha pair goes into a prebuilt form body and the phone
        // into the URL path of a different endpoint.
        RequestBody body = ApiFactory.newForm("captchaId", captchaId)
                .put("captcha", captcha)
                .build();
        return userService.reqGetRegisterSmsCodeNew(body, phone);
    }

    /**
     * 检查手机号是否存在
     *
     * @param phone 电话 检查是否具有唯一性
     */
    public static Observable<ExistenceModel> checkPhoneRegistered(String phone) {
        return userService.reqCheckPhoneExist(phone);
    }

    /**
     * 快捷免密登录或注册
     *
     * @param code       验证码的值
     * @param inviteCode 邀请码的值
     */
    public static Observable<LoginSessionModel> loginBySmsCode(String phone, String code, String inviteCode) {
        // rememberMe is fixed at true, and inviteCode is put into the form exactly as given.
        RequestBody body = ApiFactory.newForm("phone", phone)
                .put("code", code)
                .put("rememberMe", true)
                .put("inviteCode", inviteCode)
                .build();
        return userService.reqPostFastLoginOrRegistInfo(body);
    }

    /**
     * 注册提交
     *
     * @param phone        电话
     * @param password     密码
     * @param confirmEmail 短信验证码
     * @param invitecode   邀请码
     */
    public static Observable<BaseResponse> registerAccount(String phone,
                                                  String password,
                                                  String confirmEmail,
                                                  String invitecode) {
        // invitePlatform and userSource are both sent as the same fixed string, and the
        // confirmEmail argument travels as the smsCode field.
        return userService.reqPostRegistInfo(phone, password, confirmEmail, invitecode,
                "695E61DCBE8A4F2BA256D3B76AD5D392", "695E61DCBE8A4F2BA256D3B76AD5D392");
    }

    /**
     * 密码进行加密注册
     */
    public static Observable<BaseResponse> registerAccountWithEncrypt(String phone,
                                                             String password,
                                                             String confirmEmail,
                                                             String invitecode) {
        // Uses the same fields and fixed values as registerAccount, posted to the
        // encrypted-register path; the password must arrive already encrypted.
        return userService.reqPostRegistInfoWithEncrypt(phone, password, confirmEmail, invitecode,
                "695E61DCBE8A4F2BA256D3B76AD5D392", "695E61DCBE8A4F2BA256D3B76AD5D392");
    }

    /**
     * 获取用户数据
     */
    public static Observable<UserProfileModel> getUserProfile() {
        return userService.reqGetUserProfile();
    }

    /**
     * 修改个人信息
     */
    public static Observable<BaseResponse> updateUserProfile(RequestBody body) {
        return userService.updateUserProfile(body);
    }

    /**
     * 根据手机验证码找回支付密码
     *
     * @param MOBILE      手机号
     * @param MESSAGETYPE 行业标示
     * @param SIGN        验证码
     * @param PAYPSWD     支付密码
     */
    public static Observable<String> findPayPwdByMessage(String MOBILE,
                                                String MESSAGETYPE,
                                                String SIGN, String PAYPSWD) {
        // The "method" entry selects the operation on clientInterface.do. FindPwdSetFragment
        // passes the verified SMS code as SIGN and the encrypted new password as PAYPSWD.
        RequestBody body = ApiFactory.newForm("method", "messageFindPayPassword")
                .put("MOBILE", MOBILE)
                .put("MESSAGETYPE", MESSAGETYPE)
                .put("SIGN", SIGN)
                .put("PAYPSWD", PAYPSWD)
                .build();
        return payService.reqFindPayPwByMsg(body);
    }

    /**
     * 设置支付密码(短信验证码)
     *
     * @param MOBILE 手机号
     * @param PAYPSWD     支付密码
     */
    public static Observable<String> setPayPwd(String MOBILE, String PAYPSWD) {
        // The PAYPSWD argument is sent under the field name NEWPW, the same name changePayPwd uses
        // for the new password.
        RequestBody body = ApiFactory.newForm("method", "setPayPassword")
                .put("MOBILE", MOBILE)
                .put("NEWPW", PAYPSWD)
                .build();
        return payService.reqSetPayPwByMsg(body);
    }

    /**
     * 修改支付密码
     *  @param MOBILE 手机号
     * @param OLDPW 旧密码
     * @param NEWPW 新密码
     */
    public static Observable<String> changePayPwd(String MOBILE, String OLDPW, String NEWPW) {
        // Arguments come in the order MOBILE, OLDPW, NEWPW. Both passwords are plain strings, so
        // swapping them at a call site would silently swap old and new.
        RequestBody body = ApiFactory.newForm("method", "changePayPassword")
                .put("MOBILE", MOBILE)
                .put("NEWPW", NEWPW)
                .put("OLDPW", OLDPW)
                .build();
        return payService.reqModifyPayPw(body);
    }

    /**
     * 找回支付密码-获取短信验证码
     *  @param MOBILE 手机号
     * @param MESSAGETYPE 行业标识
     */
    public static Observable<String> getSmsForFindPayPwd(String MOBILE, String MESSAGETYPE) {
        // ForgetPwdFragment calls this with the login account name, and MESSAGETYPE comes from
        // AppConstants.
        RequestBody body = ApiFactory.newForm("method", "sendMessageIdentify")
                .put("MOBILE", MOBILE)
                .put("MESSAGETYPE", MESSAGETYPE)
                .build();
        return payService.reqGetSmsForFindPayPw(body);
    }

    /**
     * 短信验证码
     *  @param MOBILE 手机号
     * @param MESSAGETYPE 行业标识
     * @param SIGN        验证码
     */
    public static Observable<String> verifySmsCode(String MOBILE, String MESSAGETYPE, String SIGN) {
        // Sends the same MOBILE and MESSAGETYPE as the SMS request, plus the user's typed code as
        // SIGN. ForgetPwdFragment moves on only after this call succeeds.
        RequestBody body = ApiFactory.newForm("method", "authMobile")
                .put("MOBILE", MOBILE)
                .put("MESSAGETYPE", MESSAGETYPE)
                .put("SIGN", SIGN)
                .build();
        return payService.reqverifySmsCode(body);
    }

    /**
     * 查询用户的登录密码和支付密码的设置状态
     *  密码状态
     */
    public static Observable<PasswordStatusModel> hasSettingPwd(String phone) {
        return userService.reqHasSettingPwd(phone);
    }

    /**
     * 修改登录密码
     *
     * @param oldPw 旧的密码
     * @param pwd   新的密码
     */
    public static Observable<BaseResponse> changeLoginPwd(String oldPw, String pwd) {
        // The old and new passwords map to the password and newPassword fields; the encrypted
        // variant below differs only in its path.
        return userService.reqModifyLoginPw(oldPw, pwd);
    }

    //对密码进行加密以后传给后台
    public static Observable<BaseResponse> changeLoginPwdEncrypted(String oldPw, String pwd) {
        return userService.reqModifyLoginPwWithEncrypt(oldPw, pwd);
    }

    /**
     * 登录用户忘记密码
     *
     * @param pwd  新的密码
     * @param sign 验证码
     */
    public static Observable<BaseResponse> resetLoginPwd(String phone, String pwd, String sign) {
        // The type field is filled from SmsApi's template for SMS_THW_FIND_LOGIN_PWD, and the
        // encrypted variant sends the same type.
        return userService.reqResetLoginPw(phone, pwd, sign, SmsApi.getSmsTemplate(SmsApi.SMSType.SMS_THW_FIND_LOGIN_PWD));
    }

    //对密码进行加密以后传给后台
    public static Observable<BaseResponse> resetLoginPwdEncrypted(String phone, String pwd, String sign) {
        return userService.reqResetLoginPwWithEncrypt(phone, pwd, sign, SmsApi.getSmsTemplate(SmsApi.SMSType.SMS_THW_FIND_LOGIN_PWD));
    }


    /**
     * 获取忘记密码-短信验证码
     *
     * @param captchaId 图片验证码的ID
     * @param captcha   图片验证码的值
     * @param phone     电话
     */
    public static Observable<BaseResponse> sendLoginPwdSmsCode(String captchaId, String captcha, String phone) {
        // The captcha id and value are sent as form fields, and the phone is a path segment.
        return userService.reqGettResetPwdSmsCode(captchaId, captcha, phone);
    }

    /**
     * 第三方绑定第二步
     *
     * @param thirdToken 第三方token
     */
    public static Observable<BaseResponse> bindThirdAccount(String thirdToken) {
        // The third-party token goes in the _tx_third form field, while getThirdPartyInfo sends
        // the same token as a query parameter.
        return userService.reqPostBindFinalStep(thirdToken);
    }

    /**
     * 获取第三方帐号集合
     */
    public static Observable<ThirdPartyBindModel> getThirdPfList() {
        return userService.reqGetThirdPfList();
    }

    /**
     * 查询第三方用户信息
     *
     * @param thirdToken 第三方token
     */
    public static Observable<UserAvatarModel> getThirdPartyInfo(String thirdToken) {
        return userService.reqGetThirdProfileInfo(thirdToken);
    }

    /**
     * 微信登陆应用请求接口
     *
     * @param code  授权码
     * @param state app类型
     */
    public static Observable<Map> loginWeChat(String code, String state) {
        // The four oauth login and bind calls return an untyped Map, so callers must read the
        // reply keys themselves.
        return userService.reqGetloginWithWeChatStatus(code, state);
    }

    /**
     * QQ登陆应用请求接口
     *
     * @param access_token 授权码
     * @param expires_in   有效期
     */
    public static Observable<Map> loginQq(String access_token, String expires_in) {
        return userService.reqGetloginWithQQStatus(access_token, expires_in);
    }

    /**
     * 微信绑定应用请求接口
     * @param code  授权码
     * @param state app类型
     */
    public static Observable<Map> bindWeChat(String code, String state) {
        return userService.reqGetBindWeChatStatus(code, state);
    }

    /**
     * QQ绑定应用请求接口
     * @param access_token 授权码
     * @param expires_in   有效期
     */
    public static Observable<Map> bindQq(String access_token, String expires_in) {
        return userService.reqGetBindQQStatus(access_token, expires_in);
    }

    /**
     * 删除第三方账号
     *
     * @param platform 平台标示
     */
    public static Observable<BaseResponse> deleteThirdPfAccount(String platform) {
        // platform is inserted as a path segment of the DELETE URL.
        return userService.reqDelThirdPfAccount(platform);
    }


    /**
     * 退出登录
     */
    public static void logout() {
        // Fire-and-forget: the request is subscribed here and the method returns at once. Both
        // outcomes only print to standard output, so callers never receive a result.
        RxHelper.subscribe(userService.logout("logout"), new ResultCallback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse baseResponse) {
                System.out.println("logout success from server");
            }

            @Override
            public void onFailure(ServerResultCode type, String message) {
                System.out.println("logout failed from server");
            }
        });
    }

}
