package com.obveren.base.c.route;

public class CommonRoutes {

    /**
     * Same text as FinanceRoutes.tlkjRoute, but the two are separate fields, so changing one
     * leaves the other as it is.
     */
    public static final String appScheme = "tlkj";
    public static final String mainRoute = "main";
    /**
     * FinanceRoutes also declares a shareRoute, with the value "to_share"; which value is read
     * depends on which class the code names or imports.
     */
    public static final String shareRoute = "share";
    public static final String openLinkInNewWindowRoute = "open_link_in_new_window";
    public static final String toPocketWalletAppRoute = "to_pocket_wallet_app";
    public static final String toYihubaiyiAppRoute = "to_yihubaiyi_app";
    public static final String categoryRoute = "category";

    /**
     * 新用户红包
     */
    public static final String registrationFunctionRoute = "registeration_function";

    /**
     * 特然币兑换鸣卡码
     */
    public static final String trcToElifeRoute = "trc_to_elife";

    /**
     * 客服
     */
    public static final String customServiceRoute = "custom_service";
    /**
     * 购物袋
     */
    public static final String shoppingBagRoute = "shoppingbag";

    /**
     * 分享赚钱活动
     */
    public static final String shareEarnMoneyRoute = "share_earn_money";

    /**
     * 定制礼物链接
     */
    public static final String giftCustomRoute = "giftCustom";

    /**
     * 领取优惠券礼包
     */
    public static final String getCouponBagRoute = "getCouponBag";
    /**
     * 抽奖游戏路由
     */
    public static final String gameRoute = "game";

    //--------------------------首页二维码路由-----------------------------------
    /**
     * 我的鸣卡(等) 路由 tlkj://my_ecard
     */
    public static final String myEcardRoute = "my_ecard";
    /**
     * 随时分期路由 tlkj://installment
     */
    public static final String installmentRoute = "installment";
    /**
     * 钱包中心路由 tlkj://wallet_center
     */
    public static final String walletCenterRoute = "wallet_center";
    /**
     * 绑定鸣卡(等)路由 tlkj://bind_ecard
     */
    public static final String bindEcardRoute = "bind_ecard";
    /**
     * 收银台支付路由 tlkj://pay_by_cashier_desk
     */
    public static final String payByCashierDeskRoute = "pay_by_cashier_desk";

    /**
     * 添加鸣卡(等)路由 tlkj://add_ecard
     */
    public static final String addEcardRoute = "add_ecard";

    /**
     * 支付账户设置路由 tlkj://trpay_account_setting
     */
    public static final String trpayAccountSettingRoute = "trpay_account_setting";
    //--------------------------首页二维码路由-----------------------------------

    /**
     * 检查更新
     */
    public static final String checkVersionRoute = "checkVersion";

}
