package com.obveren.account.config.api;

import com.obveren.base.utils.config.ConfigKeys;
import com.obveren.base.utils.config.LocalConfig;

/**
 * 账户服务器地址: the account (passport) server, from LocalConfig's ACCOUNT_SERVER, read once when
 * the class loads. Every url ends with "/".
 */
public class ApiConfig {
    /**
     * A configured server must end with "/", because paths are appended directly, as in pubKeyUrl.
     */
    public static final String baseUrl = LocalConfig.getString(ConfigKeys.ACCOUNT_SERVER, "https://passport.company.example/");

    /** Base url of the account server's Retrofit services. */
    public static final String accountBaseUrl = baseUrl;

    /** The RSA public key (DER) that passwords are encrypted with. */
    public static final String pubKeyUrl = baseUrl + "user/encrypt/dl/der";
}
