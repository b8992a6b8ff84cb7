/*
 * String constants used as event identifiers. Consumers see only the values, not the field names.
 * Casing varies between values, for example "User_myInvest" and "User_myinvestCalcute", so copy
 * them exactly rather than deriving them from field names.
 */
package com.obveren.base.utils;

public class TrackEvents {
    public static final String REGISTER_COUNT = "Register_count";
    public static final String LOGIN_COUNT = "Login_count";
    public static final String TENDER_COUNT = "Tender_count";
    public static final String CARD_BINDING = "Card_binding";

    /**
     * 首次安装
     */
    public static final String FIRST_INSTALL = "First_Install";
    /**
     * 我的头寸
     */
    public static final String USER_CRASH_FLOWING = "User_CrashFlowing";
    /**
     * 我的投资
     */
    public static final String USER_MY_INVEST = "User_myInvest";
    /**
     * 理财计算器
     */
    public static final String USER_MY_INVEST_CALCULATE = "User_myinvestCalcute";
    /**
     * 邀请好友
     */
    public static final String USER_MY_INVITE_FRIEND = "User_myInviteFriend";
    /**
     * 我的消息
     */
    public static final String USER_MY_MESSAGE = "User_myMessage";
    public static final String USER_MY_TB= "User_myTB";

    /**
     * 我的装备
     */
    public static final String USER_EQU = "User_Equ";
    /**
     * 我的收益
     */
    public static final String USER_EARNS = "User_earns";
    public static final String USER_TASKS = "User_tasks";

}
