/*
 * Holds the string keys under which LocalConfig stores and reads entries in the local properties
 * file. The keys cover server base addresses, app info such as version and token, developer
 * switches, and the RN debug mode flag. Each value equals its constant's name, so the text written
 * to the file is the same as the name used in code.
 */
package com.obveren.base.utils.config;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 本地配置key
 *
 */
@SuppressWarnings("all")
public class ConfigKeys {

    //服务器地址
    public static final String SHOPPING_SERVER = "SHOPPING_SERVER";
    public static final String FINANCE_SERVER = "FINANCE_SERVER";
    public static final String FINANCE_BJCG_SERVER = "FINANCE_BJCG_SERVER";
    public static final String ACCOUNT_SERVER = "ACCOUNT_SERVER";
    public static final String RN_BASE_URL = "RN_BASE_URL";
    public static final String FINANCE_ACTIVITY_SERVER = "FINANCE_ACTIVITY_SERVER";
    public static final String FINANCE_VIP_SERVER = "FINANCE_VIP_SERVER";
    public static final String FINANCE_VIP_URL = "FINANCE_VIP_URL";
    public static final String FINANCE_COUPON = "FINANCE_COUPON";
    public static final String FINANCE_SURVEY_SERVER = "FINANCE_SURVEY_SERVER";
    public static final String TRPAY_SERVER = "TRPAY_SERVER";
    public static final String TRPAY_INSTALLMENT_SERVER = "TRPAY_INSTALLMENT_SERVER";

    //app 信息
    public static final String APP_VERSION = "APP_VERSION";
    /**
     * Key for a token kept in the local properties file.
     */
    public static final String TOKEN = "TOKEN";
    public static final String SKIP_FLASH = "SKIP_FLASH";

    //开发者相关开关
    public static final String SHAKE_INFO_SWITCH = "SHAKE_INFO_SWITCH";
    /**
     * Read by HttpLoggingInterceptor on every response that is not 200, to decide whether to also
     * show a toast with the code and URL.
     */
    public static final String HTTP_ERROR_INFO_SWITCH = "HTTP_ERROR_INFO_SWITCH";
    /**
     * Entries already saved use this exact string, so changing the string value would leave those
     * entries unread, while renaming the constant is harmless.
     */
    public static final String INGORE_401_SWITCH = "INGORE_401_SWITCH";
    public static final String IS_DEBUG_SWITCH = "IS_DEBUG_SWITCH";
    public static final String DEBUG_WEBVIEW_SWITCH = "DEBUG_WEBVIEW_SWITCH";
    /**
     * These two switches are read on each log call of the default HttpLogger, so toggling them
     * affects the next message without rebuilding the HTTP client.
     */
    public static final String LOG_HTTP = "LOG_HTTP";
    public static final String LOG_HTTP_TO_FILE = "LOG_HTTP_TO_FILE";

    //rn开发相关
    public static final String RN_DEBUG_MODE = "RN_DEBUG_MODE";



    /**
     * SOURCE retention drops this annotation at compile time, so it has no effect at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ConfigKey {}
}
