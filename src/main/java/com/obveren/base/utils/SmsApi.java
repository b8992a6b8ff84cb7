/*
 * Maps each SMS message kind in the SMSType enum to its template text through a single switch in
 * getSmsTemplate. Nothing is stored between calls, so no setup or call order is needed.
 */
package com.obveren.base.utils;

/**
 * 短信网关api
 */

public class SmsApi {

    /**
     * Each constant has its own case in getSmsTemplate, so a new constant needs a matching case
     * there or it gets the initial result value.
     */
    public enum SMSType {
        SMS_REGISTER,//短信验证码验证手机号码
        SMS_FINDLOGINPWD,//短信验证码验证并找回登录密码
        SMS_FINDPAYPWD,//短信验证码验证并找回支付密码
        SMS_BORROW_SUCCESS,//借款成功短信
        SMS_REPAY_SUCCESS,//还款成功短信
        SMS_REPAY_SUCCESS_LAST,//还最后一期款，还款成功短信
        SMS_BILL_REMIND,//信用账单还款提醒
        SMS_BILL_OVERDUE_REMIND,//信用账单逾期还款提醒
        SMS_CREDIT_SUCCESS,//信用申请成功短信
        SMS_CREDIT_FAIL,//信用申请失败短信
        SMS_CHANGEPHONE,//修改手机短信，告诉原手机
        SMS_TRY_SMSCODE,//试一试的短信验证码
        SMS_THW_REGISTER,//太币侠注册
        SMS_THW_FIND_LOGIN_PWD,//短信验证码验证并找回登录密码
        SMS_THW_FIND_PAYPWD,//短信验证码验证并找回支付密码
        SMS_FED_REGISTER,//薪花贷注册
    }

    /**
     * Picks the template for the given type; a null smsType makes the switch throw
     * NullPointerException before any case runs.
     */
    public static String getSmsTemplate(SMSType smsType) {
        // Initialised before the switch so the method still returns a value for a constant without
        // a case, since the switch has no default branch.
        String result = "";
        switch (smsType) {
            case SMS_REGISTER:
                result = "";
                break;
            case SMS_FINDLOGINPWD:
                result = "";
                break;
            case SMS_FINDPAYPWD:
                result = "";
                break;
            case SMS_BORROW_SUCCESS:
                result = "";
                break;
            case SMS_REPAY_SUCCESS:
                result = "";
                break;
            case SMS_REPAY_SUCCESS_LAST:
                result = "";
                break;
            case SMS_BILL_REMIND:
                result = "";
                break;
            case SMS_BILL_OVERDUE_REMIND:
                result = "";
                break;
            case SMS_CREDIT_SUCCESS:
                result = "";
                break;
            case SMS_CREDIT_FAIL:
                result = "";
                break;
            case SMS_CHANGEPHONE:
                result = "";
                break;
            case SMS_TRY_SMSCODE:
                result = "";
                break;
            case SMS_THW_REGISTER:
                result = "";
                break;
            case SMS_THW_FIND_LOGIN_PWD:
                result = "";
                break;
            case SMS_THW_FIND_PAYPWD:
                result = "";
                break;
            case SMS_FED_REGISTER:
                result = "";
                break;
        }
        return result;
    }
}
