/*
 * Holds the route-name strings of the finance pages, flows and account screens as compile-time
 * constants. Most values carry a "to_" prefix, but several do not (such as "bbs_feedback",
 * "checkServer", "logout", "financeSetting", "aboutFinance"), so a value must be matched exactly
 * as written rather than rebuilt from a page name. Some field names also exist in CommonRoutes
 * with different values, such as shareRoute.
 */
package com.obveren.base.c.route;

/**
 * Only static constants and no instance members, so the class is used for its fields alone.
 */
public class FinanceRoutes {
    /**
     * The value is spelled "to_caculator"; any string comparison must use this exact spelling.
     */
    public static final String caculatorRoute = "to_caculator";
    public static final String investRecordsRoute = "to_invest_records";
    public static final String fundsFlowRoute = "to_funds_flow";
    public static final String tCoinRoute = "to_t_coin";
    public static final String equRoute = "to_equ";
    public static final String userRewardRoute = "to_user_reward";
    /**
     * The value has mixed case, and String.equals is case-sensitive, so "to_mycardcoupons" would
     * not match it.
     */
    public static final String myCardCouponsRoute = "to_myCardCoupons";
    public static final String signInRoute = "to_sign_in";
    public static final String bbsFeedbackRoute = "bbs_feedback";
    public static final String publicAnnouncementRoute = "to_public_announcement";
    public static final String checkServerRoute = "checkServer";
    /**
     * Three customer-service names hold three different values: this one,
     * financeCustomerServiceRoute ("to_financeAccount_customerService") and
     * CommonRoutes.customServiceRoute ("custom_service").
     */
    public static final String customerServiceRoute = "to_customer_service";
    public static final String automaticBiddingRoute = "to_automaticBidding";

    // 实名认证
    public static final String bjcgRealNameAuthRoute = "to_bjcg_realNameAuth";
    // 充值
    public static final String bjcgRechargeRoute = "to_bjcg_recharge";
    // 提现
    public static final String bjcgWithdrawalsRoute = "to_bjcg_withdrawals";
    // 设置支付密码
    public static final String bjcgSetPayPasswordRoute = "to_bjcg_setPayPassword";
    // 投资记录(定期和定投)
    public static final String bjcgInvestRecordRoute = "to_bjcg_investRecord";
    // 投资记录定投加入明细
    public static final String bjcgInvestRecordPlanDetailRoute = "to_bjcg_investRecord_plan_detail";
    // 资金流水
    public static final String bjcgCashFlowRoute = "to_bjcg_cashFlow";
    // 收益统计
    public static final String bjcgMyIncomeRoute = "to_bjcg_myIncome";
    //我的优惠券
    public static final String bjcgMyCouponsRoute = "to_bjcg_myCouponds";
    // 投资详情
    public static final String bjcgInvestDetailRoute = "to_bjcg_invest_detail";
    // 债权转让介绍
    public static final String bjcgCreditorTransferRoute = "to_bjcg_creditorTransfer";
    // 定期下的投资记录
    public static final String bjcgCreditorTransferPlanDetailRoute = "to_bjcg_creditorTransfer_plan_detail";
    // 提交债转申请后跳转的页面
    public static final String bjcgTransferSubmitRoute = "bjcgTansferSubmitPage";

    /**
     * Same text as CommonRoutes.appScheme, kept here as its own field.
     */
    public static final String tlkjRoute = "tlkj";

    //最近代扣、最近提现
    public static final String bjcgRecentPaymentRoute = "to_bjcg_recentPayment";
    /**
     * This value, financeRiskAssessmentRoute and financeCustomerServiceRoute share the
     * "to_financeAccount_" prefix, so a prefix test cannot tell them apart.
     */
    public static final String financeCommonProblemRoute = "to_financeAccount_commonProblem";
    public static final String financeRiskAssessmentRoute = "to_financeAccount_riskAssessment";
    /* 指纹页面 */
    public static final String fingerprintUnlockRoute = "fingerprintUnlockPage";
    /* 设置页面(指纹解锁) */
    public static final String financeSettingRoute = "financeSetting";
    /**
     * Like financeSettingRoute and fingerprintUnlockRoute, this value has no "to_" prefix.
     */
    public static final String aboutFinanceRoute = "aboutFinance";
    public static final String financeCustomerServiceRoute = "to_financeAccount_customerService";

    // ----------------------------- 理财模块的路由 start -----------------------------
    public static final String financeChannelRoute = "to_finance_channel";
    //开始页
    public static final String homeRoute = "to_home";
    //登录
    public static final String loginRoute = "to_login";
    //退出登录
    public static final String logoutRoute = "logout";

    //注册
    public static final String registerRoute = "to_register";
    //投资
    public static final String investRoute = "to_invest";
    /**
     * Starts with investRoute's value, as do investListRoute, investDetailRoute and
     * investRecordsRoute; a startsWith("to_invest") test would match all five, so only exact
     * equality separates them.
     */
    public static final String investBackRoute = "to_invest_back";
    //投资列表
    public static final String investListRoute = "to_invest_list";
    //投资详情
    public static final String investDetailRoute = "to_invest_detail";
    //投资详情（0元购）
    public static final String tenderZeroRoute = "to_tenderZero";
    //投资详情（复投）
    public static final String reTenderZeroRoute = "to_reTenderZero";
    //用户
    public static final String userRoute = "to_user";
    //账户管理
    public static final String accountManagerRoute = "to_account_manager";
    //连连,选择银行卡
    public static final String lianlianBankCardSelectRoute = "to_lianlian_account_authentication_select_bankCard";
    //用户信息
    public static final String userInfoRoute = "to_user_info";
    //设置交易密码
    public static final String setTradePasswordRoute = "to_set_trade_password";
    public static final String autopayRoute = "to_autopay";
    //提现
    public static final String withdrawalsRoute = "to_withdrawals";
    //充值
    public static final String rechargeRoute = "to_recharge";
    // 银行卡
    public static final String bankCardRoute = "to_bank_card";
    // 邀请
    public static final String inviteRoute = "to_invite";
    // 消息中心
    public static final String messageCenterRoute = "to_message_center";
    //我的紅包
    public static final String myIncomeRoute = "to_myIncome";
    // 老版本分享
    public static final String shareRoute = "to_share";
    // 反馈
    public static final String feedbackRoute = "to_feedback";


    // ----------------------------- 理财模块的路由 end -----------------------------

}
