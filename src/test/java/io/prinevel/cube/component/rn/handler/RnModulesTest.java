/*
 * Builds a fresh RnHostActivity before each test and drives its other modules: URL opening,
 * cookies and toasts; a contact pick through a helper activity backed by the Contacts provider; a
 * picture pick that yields a file; fingerprint support and authentication; an e-card scan; and the
 * share board. Activities started along the way are found with next, which checks the host, then
 * the current activity, then the application. Answers collect in one list in arrival order.
 */
package io.prinevel.cube.component.rn.handler;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.provider.ContactsContract;

import com.facebook.react.bridge.Callback;
import com.obveren.base.activity.ContactHelperActivity;
import com.obveren.base.activity.PicturesActivity;
import com.obveren.base.fingerprint.FingerprintDialogTest;
import com.obveren.core.base.AppContext;
import com.obveren.core.base.BridgeActivity;
import com.obveren.taiheapp.CustomShareActivity;
import com.tencent.smtt.sdk.CookieManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.security.Security;
import java.util.ArrayList;
import java.util.List;

import io.prinevel.cube.component.rn.RnHostActivity;

import static io.prinevel.cube.component.rn.handler.AccountUtilModuleTest.idle;
import static io.prinevel.cube.component.rn.handler.AccountUtilModuleTest.install;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** TRCNativeBridge, TRCContactChooser, TRCPicChooser, TRCTouchIDUtil, TRCEcardScanner, TRCNativeShareUtil from the RN host. */
@RunWith(RobolectricTestRunner.class)
public class RnModulesTest {
    private RnHostActivity host;
    private final List<Object> answers = new ArrayList<>();
    /**
     * A multi-argument answer becomes a List rather than an array, so assertEquals against
     * Arrays.asList compares it by content.
     */
    private final Callback callback = args -> answers.add(args.length == 1 ? args[0] : java.util.Arrays.asList(args));

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(RnHostActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("tlkjrn://modules"))).setup().get();
    }

    @After
    public void tearDown() {
        // Security providers last for the whole JVM, so any provider of this name is removed after
        // every test; removeProvider ignores a name that is not installed.
        Security.removeProvider("AndroidKeyStore");
    }

    @SuppressWarnings("unchecked")
    private <T> T module(String name) {
        // Unchecked cast to the type the caller assigns; a wrong type fails at that assignment
        // with ClassCastException.
        return (T) host.getNativeModule(name);
    }

    /** The activity of this type that the host (or the app) started last, built. */
    private <T extends Activity> T next(Class<T> type) {
        Intent intent;
        // Drains started intents until one names the wanted class, discarding the others; each
        // pass tries the host, then the current activity, then the application. If all are empty,
        // or an intent has no component, getComponent throws NullPointerException, so a missing
        // activity fails the test instead of looping forever.
        do {
            intent = shadowOf(host).getNextStartedActivity();
            if (intent == null && AppContext.getCurrentActivity() != null) {
                intent = shadowOf(AppContext.getCurrentActivity()).getNextStartedActivity();
            }
            if (intent == null) {
                intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
        } while (!type.getName().equals(intent.getComponent().getClassName()));
        // The intent is built and set up so the activity's create, start and resume run.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void bridgeOpensUrlsSetsCookiesAndToasts() {
        Rn2NativeBridgeHandler bridge = module("TRCNativeBridge");
        bridge.openUrl("tlkjrn://other?id=1");
        // openUrl must start an activity from the host whose data is the URL unchanged.
        assertEquals("tlkjrn://other?id=1", shadowOf(host).getNextStartedActivity().getDataString());

        bridge.setCookie("http://127.0.0.1:8080/app", "sid=42");
        assertTrue(CookieManager.getInstance().getCookie("http://127.0.0.1:8080/app").contains("sid=42"));

        bridge.log("from js");
        idle();
        // The toast is only checked after idling, which allows the module to post it to the main
        // looper.
        assertEquals("from js", ShadowToast.getTextOfLatestToast());
    }

    /** The contacts app's data: contact 12 with one number. */
    public static class Contacts extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            // Any URI under the phone content URI gets one name-and-number row. Every other query,
            // contact lookups included, gets a single _ID row of 12 whatever the selection.
            if (uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString())) {
                MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER});
                c.addRow(new Object[]{"Li Lei", "+86 138-0000-0000"});
                return c;
            }
            MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.Contacts._ID});
            c.addRow(new Object[]{"12"});
            return c;
        }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues v) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void pickedContactAndPictureComeBack() {
        // The contacts permission is granted and the fake provider registered under the contacts
        // authority before the pick, so the helper's queries reach Contacts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new Contacts());
        ((Rn2NativeContactChooserHandler) module("TRCContactChooser")).chooseContact(callback);
        ContactHelperActivity helper = next(ContactHelperActivity.class);
        ShadowActivity.IntentForResult pick = shadowOf(helper).getNextStartedActivityForResult();
        // The result hands back the contact URI for id 12. The expected answer strips the country
        // code, spaces and dashes from the stored number: +86 138-0000-0000 becomes 13800000000.
        shadowOf(helper).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "12")));
        idle();
        assertEquals(java.util.Arrays.asList("Li Lei", "13800000000"), answers.get(0));

        ((Rn2NativePicChooserHandler) module("TRCPicChooser")).choosePic(true, callback);
        PicturesActivity pictures = next(PicturesActivity.class);
        // Item 1 of the picker dialog is clicked; after that the activity must have started
        // something for result.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        pick = shadowOf(pictures).getNextStartedActivityForResult();
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // An 8x8 PNG is registered as the stream behind the picked URI, so the module has real
        // image bytes to read.
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(picked, new java.io.ByteArrayInputStream(png.toByteArray()));
        shadowOf(pictures).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        idle();
        // The answer is a path string, and a file must exist at it.
        assertTrue(new File((String) answers.get(1)).isFile());
    }

    @Test
    public void touchIdIsSupportedAndAuthenticateAnswersOnce() {
        // The provider is added before fingerprint use; tearDown later removes a provider by name.
        Security.addProvider(new FingerprintDialogTest.TestKeyStore());
        // The fingerprint feature, detected hardware and one enrolled fingerprint together make
        // isSupported answer true. It is read without idling, so the answer is synchronous.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(android.content.pm.PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager scanner = Shadow.extract(host.getSystemService(FingerprintManager.class));
        scanner.setIsHardwareDetected(true);
        scanner.setDefaultFingerprints(1);
        Rn2NativeFingerHandler touchId = module("TRCTouchIDUtil");
        touchId.isSupported(callback);
        assertEquals(true, answers.get(0));

        Callback ok = args -> answers.add("ok");
        touchId.authenticate("pay", ok, callback);
        // Idling before the success lets authenticate finish its setup before the shadow reports a
        // result.
        idle();
        scanner.authenticationSucceeds();
        idle();
        assertEquals("ok", answers.get(1));

        // three wrong fingers: error 1, once
        touchId.authenticate("pay", ok, callback);
        idle();
        scanner.authenticationFails();
        scanner.authenticationFails();
        scanner.authenticationFails();
        idle();
        assertEquals(java.util.Arrays.asList(true, "ok", 1), answers);
    }

    @Test
    public void scannedTextAndSharedPlatformComeBack() {
        ((Rn2NativeScanHandler) module("TRCEcardScanner")).scanEcard(callback);
        BridgeActivity bridge = next(BridgeActivity.class);
        ShadowActivity.IntentForResult scan = shadowOf(bridge).getNextStartedActivityForResult();
        // BridgeActivity must start the scanner for result; only the class name is checked.
        assertEquals("io.prinevel.cube.component.QrCodeScanActivity", scan.intent.getComponent().getClassName());
        // The scanned text travels in the result_key extra and must come back unchanged.
        shadowOf(bridge).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("result_key", "ecard:62170"));
        idle();
        assertEquals("ecard:62170", answers.get(0));

        // The WeChat package is installed before sharing, so its share target can be chosen on the
        // board.
        install("com.tencent.mm");
        ((Rn2NativeShareHandler) module("TRCNativeShareUtil")).shareUri(
                "tlkj://share?params=%7B%22link%22%3A%22https%3A%2F%2Fexample.org%22%2C%22title%22%3A%22T%22%7D", callback, callback);
        idle();
        CustomShareActivity board = next(CustomShareActivity.class);
        idle();
        // Clicking the wexin view chooses that platform; the answer is a JSON object naming
        // wxFriend.
        board.findViewById(com.obveren.share.R.id.wexin).performClick();
        idle();
        assertEquals("{\"platform\":\"wxFriend\"}", answers.get(1));
    }
}
