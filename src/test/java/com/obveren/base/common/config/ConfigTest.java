/*
 * Checks the app's configuration classes against their stored files under Robolectric. AppConfig
 * and UserConfig keep values in Tray preference stores, LocalConfig keeps them in a properties
 * file, and the account URLs come from LocalConfig. setUp calls TestConfig.reset, so each test
 * starts with empty stores. Several tests then clear a class's cached store with TestConfig.clear
 * and read again, which proves a value was persisted and not only kept in memory.
 */
package com.obveren.base.common.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import com.obveren.account.config.api.ApiConfig;
import com.obveren.account.config.server.HostConfig;
import com.obveren.base.TestConfig;
import com.obveren.base.utils.PasswordEncryptor;
import com.obveren.base.utils.config.ConfigKeys;
import com.obveren.base.utils.config.LocalConfig;

import net.grandcentrix.tray.TrayPreferences;
import net.grandcentrix.tray.core.TrayStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest {
    private Application app;

    @Before
    public void setUp() {
        app = TestConfig.reset();
    }

    /**
     * This opens a Tray store directly by name, at version 1 on device storage, to read the raw
     * values the config classes wrote.
     */
    private TrayPreferences store(String name) {
        return new TrayPreferences(app, name, 1, TrayStorage.Type.DEVICE);
    }

    @Test
    public void appConfigKeepsItsValuesInItsStore() {
        String deviceId = AppConfig.getDeviceId();
        AppConfig.setPushId("push-1");
        // The guide page is reported as needed only the first time the question is asked; every
        // later call answers false.
        assertTrue(AppConfig.needGuidePage());
        assertFalse(AppConfig.needGuidePage());

        TestConfig.clear(AppConfig.class, "tray");
        // After the cached store is dropped, the same device id is read back, so the first read
        // persisted the id and a second id was not generated.
        assertEquals(deviceId, AppConfig.getDeviceId());
        assertEquals("push-1", store("AppConfigTray").getString("KEY_UMENG_PUSH_ID", null));
        assertFalse(AppConfig.needGuidePage());
    }

    @Test
    public void userConfigEncryptsSecretsAndLogsInByToken() {
        assertFalse(UserConfig.isLoggedIn());
        UserConfig.setUserToken("tok-1");
        UserConfig.setLoginAcctName("13800000001");
        UserConfig.setFingerprintPayLianlian("pay-pw");
        // A token in LocalConfig takes priority over the stored user token: the read below gives
        // debug-token, and removing the key brings back tok-1.
        LocalConfig.putString(ConfigKeys.TOKEN, "debug-token");

        String raw = store("UserConfigTray").getString("userLoginAcctName", "");
        // The account name is stored in encrypted form, and PasswordEncryptor.decrypt must recover
        // it.
        assertNotEquals("13800000001", raw);
        assertEquals("13800000001", PasswordEncryptor.decrypt(raw));
        TestConfig.clear(UserConfig.class, "tray");
        assertEquals("13800000001", UserConfig.getLoginAcctName());
        assertEquals("pay-pw", UserConfig.getFingerprintPayLianlian());
        assertEquals("debug-token", UserConfig.getUserToken());

        LocalConfig.remove(ConfigKeys.TOKEN);
        assertEquals("tok-1", UserConfig.getUserToken());
        assertTrue(UserConfig.isLoggedIn());
        // After clear, the user counts as logged out and the account name reads as the empty
        // string.
        UserConfig.clear();
        assertFalse(UserConfig.isLoggedIn());
        assertEquals("", UserConfig.getLoginAcctName());
    }

    @Test
    public void accountUrlsComeFromLocalConfig() {
        // The root is the test server's base URL, which reset wrote into LocalConfig under the
        // account server key.
        String root = TestConfig.backend().baseUrl();
        assertEquals(root, LocalConfig.getString(ConfigKeys.ACCOUNT_SERVER));
        assertEquals(root, ApiConfig.baseUrl);
        // pubKeyUrl is the root followed by a fixed path, and the two hosts equal the root itself.
        assertEquals(root + "user/encrypt/dl/der", ApiConfig.pubKeyUrl);
        assertEquals(root, HostConfig.ACCOUNT_HOST);
        assertEquals(root, HostConfig.PAY_HOST);
    }

    @Test
    public void localConfigWritesAndReadsItsFile() throws Exception {
        // putBoolean writes the value through to tlkj/config.txt on external storage, where it is
        // stored as the string "true".
        LocalConfig.putBoolean(ConfigKeys.LOG_HTTP, true);
        Properties saved = new Properties();
        saved.load(new FileInputStream(new File(Environment.getExternalStorageDirectory(), "tlkj/config.txt")));
        assertEquals("true", saved.getProperty("LOG_HTTP"));

        File other = new File(app.getCacheDir(), "server.txt");
        Properties p = new Properties();
        p.setProperty(ConfigKeys.ACCOUNT_SERVER, "http://127.0.0.1:1/");
        p.store(new FileOutputStream(other), null);
        // loadFrom merges the other file's values into the properties. Once the cache is dropped,
        // both the loaded server address and the earlier LOG_HTTP flag are read back, so the merge
        // kept the existing keys and reached the file.
        LocalConfig.loadFrom(other);
        TestConfig.clear(LocalConfig.class, "properties");

        assertEquals("http://127.0.0.1:1/", LocalConfig.getString(ConfigKeys.ACCOUNT_SERVER));
        assertTrue(LocalConfig.getBoolean(ConfigKeys.LOG_HTTP));
    }
}
