package com.obveren.base.common.config;

/**
 * StorageManager的key存储常量类，用于区分不同页面的不同接口，防止StorageManager取值重复
 */
public class PageKeys {

    /**
     * 版本前缀
     */
    public static final String versionPrefix = "VERSION_PREFIX";


    /**
     * 锁定头部理财推荐全部产品头的导航
     */
    public static final String financialRecommendNavigation = "FINANCIAL_RECOMMEND_NAVIGATION";

    /**
     * 新手公告
     */
    public static final String financialRecommendNewNotice = "FINANCIAL_RECOMMEND_NEW_NOTICE";

    /**
     * 锁定理财推荐-banner
     */
    public static final String financialRecommendNewsBanner = "FINANCIAL_RECOMMEND_NEWS_BANNER";

    /**
     * 账户页表格
     */
    public static final String financeAccountGridModel = "FINANCE_ACCOUNT_GRID_MODEL";

    /**
     * 头部 tabBar
     */
    public static final String newFixFinanceTabBarModel = "NEW_FIX_FINANCE_TAB_BAR_MODEL";

    /**
     * 账户页面底部banner
     */
    public static final String appUserPageBottomBanner = "APP_USER_PAGE_BOTTOM_BANNER";


    /**
     * 行政列表
     */
    public static final String editAddressFragmentAreaList = "EDIT_ADDRESS_FRAGMENT_AREA_LIST";


    /**
     * 分类一级
     */
    public static final String trcCategoryLv1FragmentCategory = "TRC_CATEGORY_LV1_FRAGMENT_CATEGORY";

    /**
     * 分类一级Copy
     */
    public static final String trcCategoryLv1FragmentCategoryCopy = PageKeys.trcCategoryLv1FragmentCategory;

    /**
     * 分类三级
     */
    public static final String trcCategoryLv3FragmentCategory = "TRC_CATEGORY_LV3_FRAGMENT_CATEGORY";

    /**
     * 品牌馆
     */
    public static final String trcCategoryBrandFragmentBrandInfo = "TRC_CATEGORY_BRAND_FRAGMENT_BRAND_INFO";

    /**
     * 启动页面
     */
    public static final String launchActivityPageInfo = "LAUNCH_ACTIVITY_PAGE_INFO";

    /**
     * 首页的Tabbar
     */
    public static final String trcMainActivityTabConfig = "TRC_MAIN_ACTIVITY_TAB_CONFIG";

    /**
     * 用户中心页面
     */
    public static final String trcUserGridFragmentSettingPart = "TRC_USER_GRID_FRAGMENT_SETTING_PART";

    /**
     * 精选
     */
    public static final String specialSaleFragmentSpecialSaleInfo = "SPECIAL_SALE_FRAGMENT_SPECIAL_SALE_INFO";

    /**
     * 单笔主推活动
     */
    public static final String pieceSaleFragmentPieceSaleInfo = "PIECE_SALE_FRAGMENT_PIECE_SALE_INFO";

    /**
     * 首页
     */
    public static final String homeFragmentCategoryListInfo = "HOME_FRAGMENT_CATEGORY_LIST_INFO";


    /**
     * C端理财分销页面的缓存键值
     */
    public static final String financeDistributeFragmentFinancialInviteDis = "FINANCE_DISTRIBUTE_FRAGMENT_FINANCIAL_INVITE_DIS";


    /**
     * 返利
     */
    public static final String earnsFragmentEarnsInfo = "EARNS_FRAGMENT_EARNS_INFO";

    /**
     * 返利列表
     */
    public static final String financialBjcgEarnsFragmentEarnsListInfo = "FINANCIAL_BJCG_EARNS_FRAGMENT_EARNS_LIST_INFO";


    /**
     * 账户页-用户profile列表
     */
    public static final String accountUserProfileList = "ACCOUNT_USER_PROFILE_LIST";

    /**
     * 支付页-付款方式宝h5配置
     */
    public static final String payBoxConfig = "PAY_BOX_CONFIG";


    /*
     * 理财首页状态
     */
    public static final String financeAccountStatus = "FINANCE_ACCOUNT_STATUS";


    /**
     * 理财首页lianlian模块的缓存键值
     */
    public static final String accountLianlianFragmentAccountInfo = "ACCOUNT_LIANLIAN_FRAGMENT_ACCOUNT_INFO";


    /**
     * 账户页账户资产
     */
    public static final String financialRecommendBjcgAccountAsset = "FINANCIAL_RECOMMEND_BJCG_ACCOUNT_ASSET";

    /**
     * 话题推荐栏目
     */
    public static final String financialTabTypeList = "FINANCIAL_TAB_TYPE_LIST";


    /**
     * 更多的view的数组
     */
    public static final String financialMoreViewList = "FINANCIAL_MORE_VIEW_LIST";


    /**
     * 锁定理财头部banner广告
     */
    public static final String financialNewsBannerModel = "FINANCIAL_NEWS_BANNER_MODEL";


    /**
     * 锁定理财头部平台数据
     */
    public static final String financialPlatformDataModel = "FINANCIAL_PLATFORM_DATA_MODEL";


    /**
     * 新手引导页底部
     */
    public static final String financialRecommendFooterImg = "FINANCIAL_RECOMMEND_FOOTER_IMG";

    /**
     * 新手引导页顶部
     */
    public static final String financialRecommendTopBanner = "FINANCIAL_RECOMMEND_TOP_BANNER";

}
