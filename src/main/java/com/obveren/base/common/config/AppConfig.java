/*
 * Keeps app-level flags and values in a device-scoped Tray preference store, named by trayName,
 * which getTray creates on first use and every accessor shares. Each getter gives its own default
 * when its key is absent, and clear() removes every key in this store at once. overrideDebug and
 * runtimeValue live only in static fields, so they last only as long as the process. isTestUser
 * combines that in-memory flag with login data read from UserConfig, and getDeviceId generates an
 * identifier once and then keeps it in the store.
 */
package com.obveren.base.common.config;

import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.obveren.base.utils.AppInfo;
import com.obveren.core.base.AppContext;
import com.obveren.core.utils.HashUtil;

import net.grandcentrix.tray.TrayPreferences;
import net.grandcentrix.tray.core.TrayStorage;

/**
 * App配置缓存项.
 **/
public class AppConfig {
	public static final String activityLayerTag = "activityLayerTag";
	public static final String createTime = "create_time";
	public static final String currentGuideVersion = "1.3";//引导页的版本号
	private static final String firstUserKey = "KEY_FIRST_USER_AFTER_INSTALL";
	private static final String guidePageVersionKey = "KEY_GUIDE_PAGE_VERSION";
	private static final String umengPushIdKey = "KEY_UMENG_PUSH_ID";
	private static final String trayName = "AppConfigTray";

	private static final String printHttpRequestKey = "KEY_PRINT_HTTP_REQUEST";
	private static final String areaTagKey = "area_aTag_v2";
	/**
	 * Held in memory only and never written to the tray, so it is null again after a process
	 * restart.
	 */
	public static String runtimeValue;
	private static final String killProcessKey = "kill_process";
	private static TrayPreferences tray;
	/**
	 * Not persisted; setOverrideDebug(true) makes isTestUser return true until the process ends or
	 * the flag is set back.
	 */
	private static boolean overrideDebug = false;

	/**
	 * Builds the store on first call from AppContext.getApplication() with version 1 and DEVICE
	 * storage; later calls return the same instance.
	 */
	private static TrayPreferences getTray() {
		if (tray == null) {
			tray = new TrayPreferences(AppContext.getApplication(), trayName, 1, TrayStorage.Type.DEVICE);
		}
		return tray;
	}

	/**
	 * 获取Umeng的Push Id.
	 */
	public static String getPushId() {
		return getTray().getString(umengPushIdKey, null);
	}

	/**
	 * 设置Umeng的Push Id.
	 */
	public static void setPushId(String pushId) {
		getTray().put(umengPushIdKey, pushId);
	}

	/**
	 * 获取首次安装后的首次使用标志.
	 */
	public static boolean isFirstUserAfterInstall() {
		// Defaults to true, so a fresh install counts as a first use until
		// setFirstUserAfterInstall(false) is called.
		return getTray().getBoolean(firstUserKey, true);
	}

	/**
	 * 设置首次安装后的首次使用标志.
	 */
	public static void setFirstUserAfterInstall(boolean isFirst) {
		getTray().put(firstUserKey, isFirst);
	}

	/**
	 * 设置应用配置信息为空.
	 */
	public static void clear() {
		// Wipes every key in this store, including the stored device id, so the next getDeviceId
		// call generates a new value.
		getTray().clear();
	}

	/**
	 * 获取是否需要显示引导页的标志.
	 */
	public static boolean needGuidePage() {
		// The read must come before the write below: on a new install the stored value is null,
		// "1.3" is written, and true is returned; the next call reads "1.3" and returns false.
		String currentGuidePageVersion = getTray().getString(guidePageVersionKey, null);
		getTray().put(guidePageVersionKey, currentGuideVersion);
		return !currentGuideVersion.equals(currentGuidePageVersion);
	}

	/**
	 * 获取保存的HTTP设置
	 */
	@SuppressWarnings("unused")
	public static boolean isPrintHttpRequest() {
		return getTray().getBoolean(printHttpRequestKey, false);
	}

	/**
	 * 设置并保存HTTP设置
	 */
	@SuppressWarnings("unused")
	public static void setPrintHttpRequest(boolean isPrintHttpRequest) {
		getTray().put(printHttpRequestKey, isPrintHttpRequest);
	}

	/**
	 * 设置保存的城市Tag
	 */
	public static void setAreaTag(String areaTag) {
		getTray().put(areaTagKey, areaTag);
	}

	/**
	 * 获取保存的城市Tag
	 */
	public static String getAreaTag() {
		// An absent tag comes back as an empty string, not null.
		return getTray().getString(areaTagKey, "");
	}

	/**
	 * 设置保存的创建时间
	 */
	public static void setCreateTime(String time) {
		getTray().put(createTime, time);
	}

	/**
	 * 获取保存的创建时间
	 */
	public static String getCreateTime() {
		return getTray().getString(createTime, "");
	}

	/**
	 * 设置保存的入口Tag
	 */
	public static void setActivityLayerTag(String activityLayerTag) {
		getTray().put(AppConfig.activityLayerTag, activityLayerTag);
	}

	/**
	 * 获取入口的Tag
	 */
	public static String getActivityLayerTag() {
		return getTray().getString(activityLayerTag, "");
	}

	/**
	 * 获取运行时信息.
	 */
	public static String getRuntimeInfo() {
		return AppInfo.getRuntimeInfo();
	}

	/**
	 * 设置临时测试模式.
	 */
	public static void setOverrideDebug(boolean isTestMode) {
		AppConfig.overrideDebug = isTestMode;
	}

	/**
	 * 获取临时测试模式.
	 */
	public static boolean isOverrideDebug() {
		return overrideDebug;
	}

	/**
	 * 判断是否是测试用户.
	 *
	 * @return 如果是测试用户，则返回true，反之则返回false.
	 */
	public static boolean isTestUser() {
		if (isOverrideDebug()){
			return true;
		}
		// Needs a stored login token (isLoggedIn) and a decrypted login account name equal to this
		// fixed value.
		return UserConfig.isLoggedIn() && "13000000000".equals(UserConfig.getLoginAcctName());
	}

	// 获取进程被杀的标志.
	public static boolean isKillProcess() {
		return getTray().getBoolean(killProcessKey, false);
	}

	// 设置进程被杀的标志.
	public static void setKillProcess(boolean isKillProcess) {
		getTray().put(killProcessKey, isKillProcess);
	}

	/**
	 * 设置运行时保存的值
	 */
	public static void setRuntimeValue(String value) {
		AppConfig.runtimeValue = value;
	}

	/**
	 * 获取运行时保存的值
	 */
	public static String getRuntimeValue() {
		return AppConfig.runtimeValue;
	}

	//生成设备的唯一标识
	@NonNull
	public static String getDeviceId() {
		// Reuses a stored id when there is one; an empty or missing value falls through to
		// generating a new one.
		String deviceId = getTray().getString("DEVICE_ID", null);
		if (TextUtils.isEmpty(deviceId)) {
			// The current time is added to the build fields, so two generations on the same device
			// give different ids; only the stored copy keeps the id stable.
			deviceId = HashUtil.hash(
					Build.DEVICE + Build.TYPE + Build.BRAND + Build.MODEL
							+ Build.BOOTLOADER + Build.MANUFACTURER
							+ System.currentTimeMillis());
			// Persisting here is what makes later calls return the same id, until clear() removes
			// it.
			getTray().put("DEVICE_ID", deviceId);
		}
		return deviceId;
	}
}
