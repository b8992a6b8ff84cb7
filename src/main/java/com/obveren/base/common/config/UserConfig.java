/*
 * Keeps per-user values and flags in a device-scoped Tray preference store, named
 * "UserConfigTray", which getTray creates on first use and every accessor shares. Names, the login
 * account, the token and fingerprint payment passwords pass through PasswordEncryptor.encrypt
 * before storing and decrypt after reading. Other values are stored as given, and each getter
 * supplies its own default for an absent key. Login state is derived from the token: isLoggedIn
 * and hasUserToken both test getUserToken for emptiness. AppConfig.isTestUser relies on isLoggedIn
 * and getLoginAcctName.
 */
package com.obveren.base.common.config;

import android.text.TextUtils;

import com.obveren.base.utils.PasswordEncryptor;
import com.obveren.base.utils.config.LocalConfig;
import com.obveren.core.base.AppContext;

import net.grandcentrix.tray.TrayPreferences;
import net.grandcentrix.tray.core.TrayStorage;

/**
 * 用户信息缓存项.
 **/
public class UserConfig {
	private static final String userLoginAcctNameKey = "userLoginAcctName";
	private static final String userAuthenNameKey = "userAuthenName";
	private static final String shareUrlKey = "shareUrl";
	private static final String userTokenKey = "userToken";
	private static final String userAvatarKey = "userAvatar";
	private static final String userNameKey = "userName";
	private static final String guidePageVersionKey = "guide_page_version";
	private static final String myAccountRedPointKey = "myAccountRedPoint";//账户上的红点显示控制
	private static final String showOrHideAmountKey = "showOrHideAmount";//展示或隐藏资产控制
	private static final String newNoticeComingKey = "newNoticeComing";//有新公告到来
	private static final String timeGestureKey = "time_gesture";//时间戳手势
	//  弹幕的开关
	private static final String setBarrageKey = "set_barrage";
	//  更多Tab引导蒙层状态
	private static final String showTabMoreGuideCoverKey = "SHOW_TAB_MORE_GUIDE_COVER_v1";//蒙层提示后，需要更改Key重新提示
	// 静默引导用户显示过（每个版本单独记录）
	private static final String userIsShowedQuietUpdaterKey = "userIsShowed_quietUpdater";
	// 记录发现页引导弹框是否显示过
	private static final String trcDiscoverPopWindowIsShowKey = "trc_discover_popWindow_is_show";
	private static final String showSpecialCustomKey = "showSpecialCustom";
	private static final String showAuthenGuideKey = "showAuthenGuide";
	private static final String bjcgMsgNoticeKey = "bjcgMsgNotice";
	private static final String showLawTvKey = "showLawTv";
	private static final String fingerprintUnLockKey = "fingerprintUnLock";//登录时指纹解锁
	private static final String fingerprintPayLianlianKey = "fingerprintPayLianlian";//连连支付指纹
	private static final String fingerprintPaybjcgKey = "fingerprintPaybjcg";//bjcg支付指纹
	private static final String fingerprintPayEcardKey = "fingerprintPayEcard";//E卡支付指纹
	private static final String fingerprintPayGuideKey = "fingerprintPayGuide";//指纹支付引导
	private static TrayPreferences tray;
	private static final String userHideLxBlockKey = "userHideLxBlock";
	private static final String userIsCheckedKey = "userIsChecked";   //签到
	private static final String userSelectedBidIdKey = "userSelectedBidId";
	private static final String shoppingBagInfoKey = "set_shoppingBagInfo";

	/**
	 * 设置软件升级时的升级状态值.
	 */
	public static void setQuietUpdaterShown(final String versionNo, final boolean isShowed) {
		// The version is appended to the key, so each version has its own flag: versionNo "2.0"
		// uses the key "userIsShowed_quietUpdater2.0".
		getTray().put(userIsShowedQuietUpdaterKey + versionNo, isShowed);
	}

	/**
	 * 判断是否显示过软件升级时用户引导过程.
	 *
	 * @return 如果显示过，则返回true，反之则返回false.
	 */
	public static boolean isQuietUpdaterShown(final String versionNo) {
		// An unseen version has no key yet and reads as false, so the guide counts as not shown
		// for each new version.
		return getTray().getBoolean(userIsShowedQuietUpdaterKey + versionNo, false);
	}

	/**
	 * 设置是否弹出发现页引导
	 */
	public static void setPopWindowShown(final boolean isShown){
		getTray().put(trcDiscoverPopWindowIsShowKey,isShown);
	}

	/**
	 * 判断是否弹出发现页引导
	 *
	 * @return  true 已显示
	 */
	public static boolean isPopWindowShown(){
		return getTray().getBoolean(trcDiscoverPopWindowIsShowKey, false);
	}

	/**
	 * 设置是否隐藏Lx模块
	 */
	public static void setHideLxBlock(final boolean hide){
        getTray().put(userHideLxBlockKey,hide);
    }

	/**
	 * 是否隐藏Lx模块
	 */
	public static boolean isHideLxBlock(){
        return getTray().getBoolean(userHideLxBlockKey, false);
    }

	/**
	 * 切换账户页本地标的选中项
	 */
	public static void setSelectedBidId(String selectedBid){
		getTray().put(userSelectedBidIdKey,selectedBid);
	}

	/**
	 * 获取账户页本地标的选中项
	 */
	public static String getSelectedBidId(){
		// Returns null, not an empty string, when no selection has been stored.
		return getTray().getString(userSelectedBidIdKey, null);
	}

	/**
	 * 获取账户页：控制资产隐藏和展示
	 *
	 */
	public static boolean isShowOrHideAmount(){
		// Defaults to true when the user has never toggled the setting.
		return getTray().getBoolean(showOrHideAmountKey, true);
	}

	/**
	 * 设置账户页：控制资产隐藏和展示
	 *
	 */
	public static void setShowOrHideAmount(boolean show){
		getTray().put(showOrHideAmountKey, show);
	}

	/**
	 * 获取账户页：控制红点显示值
	 *
	 */
	public static String getMyAccountRedPoint(){
		return getTray().getString(myAccountRedPointKey, "");
	}
	/**
	 *  设置账户页：控制红点显示值
	 *
	 */
	public static void setMyAccountRedPoint(String myRedPoint) {
		getTray().put(myAccountRedPointKey, myRedPoint);
	}

	/**
	 * 获取有新公告到来
	 */
	public static String getNewNoticeComing(){
		return getTray().getString(newNoticeComingKey, "");
	}
	/**
	 *  设置有新公告到来
	 */
	public static void setNewNoticeComing(String isComing) {
		getTray().put(newNoticeComingKey, isComing);
	}

	/**
	 * 设置用户名称.
	 */
	public static void setUserName(String userName) {
		// Only the encrypted form is stored; getUserName applies the matching decrypt on read.
		getTray().put(userNameKey, PasswordEncryptor.encrypt(userName));
	}

	/**
	 * 获取用户名称.
	 */
	public static String getUserName() {
		// When nothing is stored, the empty default is passed through decrypt as well.
		return PasswordEncryptor.decrypt(getTray().getString(userNameKey, ""));
	}

	/**
	 * 设置用户登录账号.
	 */
	public static void setLoginAcctName(String acctName) {
		getTray().put(userLoginAcctNameKey, PasswordEncryptor.encrypt(acctName));
	}

	/**
	 * 获取用户登录账号.
	 */
	public static String getLoginAcctName() {
		return PasswordEncryptor.decrypt(getTray().getString(userLoginAcctNameKey, ""));
	}

	/**
	 * 设置用户真实身份名称.
	 */
	public static void setAuthenName(String authenName) {
		getTray().put(userAuthenNameKey, PasswordEncryptor.encrypt(authenName));
	}

	/**
	 * 获取用户真实身份名称.
	 */
	public static String getAuthenName() {
		return PasswordEncryptor.decrypt(getTray().getString(userAuthenNameKey, ""));
	}

	/**
	 * 设置用户当前的token.
	 */
	public static void setUserToken(String token) {
		getTray().put(userTokenKey, PasswordEncryptor.encrypt(token));
	}

	/**
	 * 获取用户当前的token.
	 */
	public static String getUserToken() {
		// The decrypted tray token is passed as the second argument of LocalConfig.getString under
		// the "TOKEN" key, so what comes back depends on LocalConfig as well as on the tray.
		return LocalConfig.getString("TOKEN", PasswordEncryptor.decrypt(getTray().getString(userTokenKey, "")));
	}

	/**
	 * 判断是否有用户当前的token.
	 */
	public boolean hasUserToken() {
		// Gives the same answer as the static isLoggedIn but needs an instance to call.
		return !TextUtils.isEmpty(getUserToken());
	}

	/**
	 * 设置用户的个人头像地址.
	 */
	public static void setUserAvatar(String userAvatar) {
		getTray().put(userAvatarKey, userAvatar);
	}

	/**
	 * 获取用户的个人头像地址.
	 */
	public static String getUserAvatar() {
		return getTray().getString(userAvatarKey, "");
	}


	/**
	 * 设置引导页版本.
	 */
	public static void setGuidePageVersion(String guidePageVersion) {
		// Written to this user store under its own key, which is separate from the guide version
		// that AppConfig.needGuidePage tracks in the app store.
		getTray().put(guidePageVersionKey, guidePageVersion);
	}

	/**
	 * 判断用户是否已经登录.
	 */
	public static boolean isLoggedIn() {
		// Login is inferred only from a non-empty token; clear() removes the tray token, so the
		// user reads as logged out unless LocalConfig still supplies one.
		return !TextUtils.isEmpty(getUserToken());
	}

	/**
	 * 设置弹幕的状态
	 */
	public static void setBarrageEnabled(boolean isEnabled) {
		getTray().put(setBarrageKey, isEnabled);
	}


	/**
	 * 获取弹幕的状态
	 */
	public static boolean isBarrageEnabled() {
		// Defaults to enabled until setBarrageEnabled(false) is stored.
		return getTray().getBoolean(setBarrageKey, true);
	}

	/**
	 *设置手势时间戳
	 */
	public static void setTimeGesture( long mTimeGesture) {
		getTray().put(timeGestureKey,  mTimeGesture);
	}

	/**
	 *获取手势时间戳
	 */
	public static long getTimeGesture() {
		// When no timestamp is stored, the current time is returned, so an elapsed time computed
		// from it right away comes out near zero.
		return getTray().getLong(timeGestureKey,System.currentTimeMillis());
	}

	/**
	 * 清除所有用户信息.
	 */
	public static void clear() {
		// Removes every key in this store, including the token, encrypted names and fingerprint
		// passwords, while AppConfig's store is left as it is.
		getTray().clear();
	}

	/**
	 * 判断“更多Tab”蒙层状态是否显示
	 */
	public static boolean isTabMoreGuideCoverShown() {
		// Defaults to true; because the key name carries a version suffix, switching to a new key
		// makes the cover show again for every user.
		return getTray().getBoolean(showTabMoreGuideCoverKey, true);
	}

	/**
	 * 设置“更多Tab”显示、隐藏状态
	 */
	public static void setTabMoreGuideCoverShown(boolean isShown) {
		getTray().put(showTabMoreGuideCoverKey, isShown);
	}

	/**
	 * Built on first call from AppContext.getApplication() with version 1 and DEVICE storage;
	 * every accessor in this class goes through it.
	 */
	private static TrayPreferences getTray() {
		if(tray == null) {
			tray = new TrayPreferences(AppContext.getApplication(), "UserConfigTray", 1, TrayStorage.Type.DEVICE);
		}

		return tray;
	}

	// 设置是否显示过认证引导.
	public static void setAuthenGuideShown(boolean isShown) {
		getTray().put(showAuthenGuideKey, isShown);
	}

	// 获取是否显示过认证引导.
	public static boolean isAuthenGuideShown() {
		// Defaults to true, so the guide reads as already shown until false is stored.
		return getTray().getBoolean(showAuthenGuideKey, true);
	}

	// 设置最后一次“平台消息”的通知时间.
	public static void setBjcgMsgNotice(long time) {
		getTray().put(bjcgMsgNoticeKey, time);
	}

	// 获取最后一次“平台消息”的通知时间.
	public static long getBjcgMsgNotice() {
		// Returns 0 when no notification time has been stored.
		return getTray().getLong(bjcgMsgNoticeKey, 0L);
	}

	/**
	 * 分享时保存的分享的值.
	 */
	public static void setShareUrl(String shareUrl) {
		getTray().put(shareUrlKey, shareUrl);
	}

	public static String getShareUrl() {
		// Returns null when no share value has been saved.
		return getTray().getString(shareUrlKey, null);
	}

	/**
	 * 设置是否开启了指纹解锁
	 */
	public static void setFingerprintUnlock(boolean isUnlock) {
		getTray().put(fingerprintUnLockKey, isUnlock);
	}

	/**
	 * 得到是否开启了指纹解锁
	 */
	public static boolean isFingerprintUnlock() {
		return getTray().getBoolean(fingerprintUnLockKey, false);
	}


	/**
	 * 连连指纹支付时 备份的密码
	 */
	public static void setFingerprintPayLianlian(String fingerprintPayPassword) {
		// The password is stored only in encrypted form and read back through
		// PasswordEncryptor.decrypt by the getter below.
		getTray().put(fingerprintPayLianlianKey, PasswordEncryptor.encrypt(fingerprintPayPassword));
	}

	/**
	 * 连连指纹支付时 备份的密码
	 */
	public static String getFingerprintPayLianlian() {
		return PasswordEncryptor.decrypt(getTray().getString(fingerprintPayLianlianKey, ""));
	}

	/**
	 * 设置bjcg指纹支付时的密码
	 */
	public static void setFingerprintPaybjcg(String fingerprintPayPassword) {
		getTray().put(fingerprintPaybjcgKey, PasswordEncryptor.encrypt(fingerprintPayPassword));
	}

	/**
	 * 得到bjcg指纹支付时的密码
	 */
	public static String getFingerprintPaybjcg() {
		return PasswordEncryptor.decrypt(getTray().getString(fingerprintPaybjcgKey, ""));
	}

	/**
	 * 设置是否是第一次指纹支付使用
	 */
	public static void setFingerprintPayGuide(boolean isPayGuide) {
		getTray().put(fingerprintPayGuideKey, isPayGuide);
	}

	/**
	 * 得到是否是第一次指纹支付使用
	 */
	public static boolean isFingerprintPayGuide() {
		// Defaults to true, so the guide counts as pending until setFingerprintPayGuide(false) is
		// stored.
		return getTray().getBoolean(fingerprintPayGuideKey, true);
	}

}
