package com.obveren.account.config.server;

import com.obveren.account.config.api.ApiConfig;
import com.obveren.base.utils.config.ConfigKeys;
import com.obveren.base.utils.config.LocalConfig;

/**
 * Base urls of the servers that the account's Retrofit services talk to; the pay server from
 * LocalConfig's TRPAY_SERVER. Every url ends with "/".
 */
public class HostConfig {
    public static final String ACCOUNT_HOST = ApiConfig.accountBaseUrl;
    public static final String AREA_HOST = ApiConfig.accountBaseUrl;
    /**
     * Falls back to the account server's default when TRPAY_SERVER is not set. Like the others, it
     * is fixed when the class loads.
     */
    public static final String PAY_HOST = LocalConfig.getString(ConfigKeys.TRPAY_SERVER, "https://passport.company.example/");
}
