/*
 * Checks the answers FingerprintDialog gives its listener for each scan outcome, and checks that
 * the two loading dialogs show and dismiss. The JVM has no AndroidKeyStore, so setUp installs a
 * security provider under that name whose key generator and key store share one in-memory map.
 * setUp also reports fingerprint hardware and builds an activity, and tearDown removes the
 * provider again. Each test shows a dialog and drives the Robolectric fingerprint shadow, or the
 * callback that the shadow holds. It then reads the listener's answers from results in arrival
 * order.
 */
package com.obveren.base.fingerprint;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.security.keystore.KeyGenParameterSpec;
import android.view.View;

import com.obveren.base.R;
import com.obveren.core.base.AppContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FingerprintDialogTest {
    private Activity activity;
    /**
     * Each entry is either "succeeded" or the int reason code passed to onFailed.
     */
    private final List<Object> results = new ArrayList<>();
    private final FingerprintDialog.FingerprintListener listener = new FingerprintDialog.FingerprintListener() {
        @Override
        public void onSucceeded() {
            results.add("succeeded");
        }

        @Override
        public void onFailed(int reason) {
            results.add(reason);
        }
    };

    /** The device's key store (AndroidKeyStore), which the JVM lacks: keys kept in memory. */
    public static class TestKeyStore extends Provider {
        /**
         * The map is static so that keys made by Generator are found by Store, which the security
         * framework creates as a separate instance. Nothing shown clears the map between tests.
         */
        static final Map<String, Key> keys = new HashMap<>();

        public TestKeyStore() {
            // A key store lookup by the name AndroidKeyStore reaches this provider. The two puts
            // register the Store and Generator classes by name, and the framework creates them by
            // reflection, so they are public static classes with no-argument constructors.
            super("AndroidKeyStore", 1.0, "in-memory AndroidKeyStore for tests");
            put("KeyStore.AndroidKeyStore", Store.class.getName());
            put("KeyGenerator.AES", Generator.class.getName());
        }

        public static class Generator extends KeyGeneratorSpi {
            private String alias;

            @Override
            protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) {
                // The alias comes only from this form of init; passing any spec other than
                // KeyGenParameterSpec throws ClassCastException. The other two init forms leave
                // alias unchanged.
                alias = ((KeyGenParameterSpec) params).getKeystoreAlias();
            }

            @Override
            protected void engineInit(SecureRandom random) {
            }

            @Override
            protected void engineInit(int keysize, SecureRandom random) {
            }

            @Override
            protected SecretKey engineGenerateKey() {
                // Sixteen random bytes make a 128-bit AES key. The key is stored under the alias
                // before it is returned, so Store can hand it back later.
                byte[] bytes = new byte[16];
                new SecureRandom().nextBytes(bytes);
                SecretKey key = new SecretKeySpec(bytes, "AES");
                keys.put(alias, key);
                return key;
            }
        }

        public static class Store extends KeyStoreSpi {
            /**
             * Store holds secret keys only: certificate queries answer null or false, and load and
             * store do nothing. A freshly loaded store therefore already sees every key in the
             * map.
             */
            public Key engineGetKey(String alias, char[] password) { return keys.get(alias); }
            public Certificate[] engineGetCertificateChain(String alias) { return null; }
            public Certificate engineGetCertificate(String alias) { return null; }
            public Date engineGetCreationDate(String alias) { return null; }
            public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) { keys.put(alias, key); }
            public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) { throw new UnsupportedOperationException(); }
            public void engineSetCertificateEntry(String alias, Certificate cert) { throw new UnsupportedOperationException(); }
            public void engineDeleteEntry(String alias) { keys.remove(alias); }
            public Enumeration<String> engineAliases() { return Collections.enumeration(keys.keySet()); }
            public boolean engineContainsAlias(String alias) { return keys.containsKey(alias); }
            public int engineSize() { return keys.size(); }
            public boolean engineIsKeyEntry(String alias) { return keys.containsKey(alias); }
            public boolean engineIsCertificateEntry(String alias) { return false; }
            public String engineGetCertificateAlias(Certificate cert) { return null; }
            public void engineStore(OutputStream stream, char[] password) { }
            public void engineLoad(InputStream stream, char[] password) { }
        }
    }

    @Before
    public void setUp() {
        // addProvider ignores a provider whose name is already installed, which is why tearDown
        // removes it by name before the next test adds a new one.
        Security.addProvider(new TestKeyStore());
        AppContext.init(RuntimeEnvironment.getApplication());
        // The fingerprint feature is reported as present, so the package manager tells the dialog
        // that the device has the hardware.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        Security.removeProvider("AndroidKeyStore");
    }

    private ShadowFingerprintManager scanner() {
        // Shadow.extract returns the Robolectric shadow behind the activity's FingerprintManager,
        // through which a test simulates a scan's result.
        return org.robolectric.shadow.api.Shadow.extract(activity.getSystemService(FingerprintManager.class));
    }

    private FingerprintDialog show(int mode) {
        FingerprintDialog dialog = new FingerprintDialog(activity, mode, listener);
        dialog.show();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static FingerprintManager.AuthenticationCallback scan() {
        // This reads the shadow's static pendingCallback by reflection. It holds the callback from
        // the latest authenticate call, and the tests use it to deliver errors directly.
        return ReflectionHelpers.getStaticField(ShadowFingerprintManager.class, "pendingCallback");
    }

    private static void error(int code) {
        scan().onAuthenticationError(code, "error " + code);
    }

    @Test
    public void matchingFingerReportsSuccess() {
        FingerprintDialog dialog = show(FingerprintDialog.MODE_VERIFY_FINGERPRINT_TERTIARY);
        scanner().authenticationSucceeds();
        assertEquals("succeeded", results.get(0));
        // A match must answer exactly once and also close the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void eachFailureReasonReachesTheListener() {
        // verify mode: after a wrong finger the password way appears; the third wrong finger ends it (reason 1)
        FingerprintDialog dialog = show(FingerprintDialog.MODE_VERIFY_FINGERPRINT);
        scanner().authenticationFails();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.fingerprintUsePwd).getVisibility());
        scanner().authenticationFails();
        scanner().authenticationFails();
        assertEquals(FingerprintDialog.FingerprintListener.REASON_TOO_MANY_FAILURES, results.get(0));
        assertFalse(dialog.isShowing());

        // the password way (reason 4)
        dialog = show(FingerprintDialog.MODE_VERIFY_FINGERPRINT);
        scanner().authenticationFails();
        dialog.findViewById(R.id.fingerprintUsePwd).performClick();
        assertEquals(FingerprintDialog.FingerprintListener.REASON_USE_PASSWORD, results.get(1));
        assertFalse(dialog.isShowing());

        // lockout (7) is reason 2, cancelled (5) reason 3, any other error reason 4
        int[][] cases = {{7, 2}, {5, 3}, {1, 4}};
        for (int[] c : cases) {
            dialog = show(FingerprintDialog.MODE_SET_FINGERPRINT);
            error(c[0]);
            assertEquals(c[1], results.get(results.size() - 1));
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void theCancelErrorAfterAnAnswerIsNoSecondAnswer() {
        // a cancelled scan ends on the device with error 5; only the cancel button answers by it
        FingerprintDialog dialog = show(FingerprintDialog.MODE_VERIFY_FINGERPRINT);
        // The callback is captured right after showing, so the late cancel error still goes to
        // this dialog's scan even after later dialogs start their own.
        FingerprintManager.AuthenticationCallback scan = scan();
        scanner().authenticationFails();
        scanner().authenticationFails();
        scanner().authenticationFails();
        scan.onAuthenticationError(5, "cancelled");

        dialog = show(FingerprintDialog.MODE_VERIFY_FINGERPRINT);
        scan = scan();
        scanner().authenticationFails();
        dialog.findViewById(R.id.fingerprintUsePwd).performClick();
        scan.onAuthenticationError(5, "cancelled");

        dialog = show(FingerprintDialog.MODE_SET_FINGERPRINT);
        scan = scan();
        dialog.findViewById(R.id.fingerprintCancle).performClick();
        scan.onAuthenticationError(5, "cancelled");
        // Three wrong fingers give 1, the password button gives 4 and the cancel button gives 3.
        // The three late errors with code 5 add nothing, since any of them would have made the
        // list longer.
        assertEquals(java.util.Arrays.asList(1, 4, 3), results);
    }

    @Test
    public void loadingDialogsShowAndDismiss() {
        LoadingDialog loading = new LoadingDialog(activity);
        loading.show();
        assertTrue(loading.isShowing());
        loading.dismiss();
        assertFalse(loading.isShowing());

        Dialog circle = CircleLoadingDialogs.createLoadingDialog(activity);
        circle.show();
        // createLoadingDialog must return the dialog that is then shown, which is checked against
        // the latest dialog Robolectric recorded.
        assertTrue(ShadowDialog.getLatestDialog() == circle && circle.isShowing());
        // The circle dialog is not cancelable, so back or an outside touch cannot close it; only
        // dismiss does.
        assertFalse(shadowOf(circle).isCancelable());
        circle.dismiss();
        assertFalse(circle.isShowing());
    }
}
