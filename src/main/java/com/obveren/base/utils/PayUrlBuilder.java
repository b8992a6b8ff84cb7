/*
 * Builds the cashier-desk payment deep link from fixed app identifiers, payId and UserConfig's
 * current token and login name. loanPeriods is appended only when non-empty. Values are
 * concatenated unencoded, so they must already be query-safe.
 */
package com.obveren.base.utils;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.obveren.base.common.config.UserConfig;

public class PayUrlBuilder {

    public static String buildCashierUrl(@NonNull String payId, @Nullable String loanPeriods){
        String payUrl = "tlkj://pay_by_cashier_desk?appKey=" + "YOUR_APP_KEY" +
                "&appId=" + "YOUR_APP_ID" +
                "&wechatAppId=" + "YOUR_WECHAT_APP_ID" +
                "&appPlatformCode=" + "trc" +
                "&payId=" + payId +
                "&token=" + UserConfig.getUserToken() +
                "&phone=" + UserConfig.getLoginAcctName();

        if (!TextUtils.isEmpty(loanPeriods)) {
            payUrl += "&loanPeriods=" + loanPeriods;
        }

        return payUrl;
    }
}
