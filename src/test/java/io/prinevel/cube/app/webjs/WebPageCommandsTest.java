package io.prinevel.cube.app.webjs;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;

import com.obveren.base.R;
import com.obveren.base.TestConfig;
import com.obveren.base.activity.PermissionActivity;
import com.obveren.base.activity.PicturesActivity;
import com.obveren.base.common.config.UserConfig;
import com.obveren.base.webview.WebViewActivity;
import com.obveren.base.widget.BaseWebView;
import com.obveren.core.base.BridgeActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The jsbridge:// commands of io.prinevel.cube.app.webjs, loaded by a page in WebViewActivity. */
@RunWith(RobolectricTestRunner.class)
public class WebPageCommandsTest {
    /**
     * Set afresh in setUp for each test; web is the WebView whose shadow records what the app
     * loads back into the page.
     */
    private Application app;
    private BackendServer server;
    private WebViewActivity page;
    private WebView web;

    @Before
    public void setUp() {
        // the application has registered the modules' web handlers (AppInitializer) with UrlInterceptors
        app = RuntimeEnvironment.getApplication();
        // The same server the application's LocalConfig was pointed at, so page and upload URLs
        // resolve to it.
        server = TestConfig.backend();
        page = Robolectric.buildActivity(WebViewActivity.class,
                WebViewActivity.createIntent(app, server.baseUrl() + "page.html")).setup().get();
        // Runs the posted page-load work so the domain warning dialog exists before it is clicked.
        ShadowLooper.idleMainLooper();
        // a page on 127.0.0.1 is outside the trusted domains: "继续访问"
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        // BaseWebView wraps the platform WebView; getView yields it, and shadowOf needs that real
        // class.
        web = (WebView) ((BaseWebView) page.findViewById(R.id.webView)).getView();
    }

    /** The page navigates to url, as its JavaScript does to call the app. */
    private void load(String url) {
        // True means the app took the URL as a command instead of letting the page navigate to it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
        ShadowLooper.idleMainLooper();
    }

    private <T extends Activity> T next(Class<T> type) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Skips intents of other types started on the way; if the wanted type never starts, intent
        // becomes null and the loop throws.
        while (!type.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(app).getNextStartedActivity();
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void clipboardCopiesAndToasts() {
        // Uri.encode keeps the space and the & inside the content value; a raw & would start a new
        // query parameter.
        load("jsbridge://clipboard?content=" + Uri.encode("邀请码 A&B"));
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("邀请码 A&B", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginSucceedStoresTheTokenAndClosesThePage() {
        load("jsbridge://login_succeed?token=t-42");
        assertEquals("t-42", UserConfig.getUserToken());
        // The token is stored at once, but the page closes only after a delay; 200 ms of looper
        // time is enough for it.
        assertFalse(page.isFinishing());
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertTrue(page.isFinishing());
    }

    @Test
    public void clearCookieLogsOutAndClosesThePage() {
        UserConfig.setUserToken("t-42");
        load("jsbridge://clear_cookie");
        // Clearing the cookie also logs the user out, and the page then closes after the same
        // delay as login.
        assertFalse(UserConfig.isLoggedIn());
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertTrue(page.isFinishing());
    }

    @Test
    public void cooperateAppOpensByScheme_ThenByPackage_ElseLoadsTheDownloadUrl() {
        // The call offers three ways in; the test removes them one at a time and checks which one
        // each remaining state uses.
        String call = "jsbridge://cooperate_app?scheme=partner%3A%2F%2Fopen&packageName=com.partner"
                + "&android_download_url=" + Uri.encode(server.baseUrl() + "download/partner");
        PackageManager pm = app.getPackageManager();
        ResolveInfo scheme = new ResolveInfo();
        scheme.activityInfo = new android.content.pm.ActivityInfo();
        scheme.activityInfo.packageName = "com.partner";
        scheme.activityInfo.name = "com.partner.Open";
        shadowOf(pm).addResolveInfoForIntent(new Intent().setData(Uri.parse("partner://open")), scheme);
        load(call);
        assertEquals("partner://open", shadowOf(app).getNextStartedActivity().getDataString());

        // Without the scheme entry, an installed package with a launcher activity is started by
        // component, and the page stays open.
        shadowOf(pm).removeResolveInfosForIntent(new Intent().setData(Uri.parse("partner://open")), "com.partner");
        PackageInfo partner = new PackageInfo();
        partner.packageName = "com.partner";
        shadowOf(pm).installPackage(partner);
        ComponentName main = new ComponentName("com.partner", "com.partner.Main");
        shadowOf(pm).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(pm).addIntentFilterForActivity(main, launcher);
        load(call);
        assertEquals(main, shadowOf(app).getNextStartedActivity().getComponent());
        assertFalse(page.isFinishing());

        // With neither, nothing is started, and the download URL is loaded into the web view
        // itself.
        shadowOf(pm).deletePackage("com.partner");
        load(call);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(server.baseUrl() + "download/partner", shadowOf(web).getLastLoadedUrl());
    }

    /** Contact 7 with two numbers. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            if (uri.getPath().startsWith("/contacts")) {
                MatrixCursor contact = new MatrixCursor(new String[]{ContactsContract.Contacts._ID});
                contact.addRow(new Object[]{7});
                return contact;
            }
            MatrixCursor phones = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.DATA1});
            if ((ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = 7").equals(selection)) {
                phones.addRow(new Object[]{"+86 138-0000-0001"});
                phones.addRow(new Object[]{"139 0000 0002"});
            }
            return phones;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void contactPhoneNumberAfterThePermissionWithAChooser_ADenialIsTold() {
        // Registered under the contacts authority, so the handler's contact and phone queries
        // reach this provider.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        load("jsbridge://getContactPhoneNum");
        // The permission is granted before PermissionActivity hears the result; BridgeActivity
        // then starts the contact picker for a result.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        next(PermissionActivity.class).onRequestPermissionsResult(1,
                new String[]{Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_GRANTED});
        BridgeActivity bridge = next(BridgeActivity.class);
        ShadowActivity.IntentForResult pick = shadowOf(bridge).getNextStartedActivityForResult();
        assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.intent.getData());
        // The returned contact URI ends in 7, which is the id the phone query must match to get
        // rows.
        shadowOf(bridge).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        assertTrue(bridge.isFinishing());
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        // Numbers are listed digits only, without the country prefix: "+86 138-0000-0001" becomes
        // "13800000001".
        assertEquals("13800000001", chooser.getListView().getAdapter().getItem(0).toString());
        // Position 1 is "139 0000 0002", which reaches the page as 13900000002.
        chooser.getListView().performItemClick(null, 1, 1);
        assertEquals("javascript:onContactResult('13900000002')", shadowOf(web).getLastLoadedUrl());

        shadowOf(app).denyPermissions(Manifest.permission.READ_CONTACTS);
        load("jsbridge://getContactPhoneNum");
        next(PermissionActivity.class).onRequestPermissionsResult(1,
                new String[]{Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_DENIED});
        ShadowLooper.idleMainLooper();
        // A denial makes no picker start; the user is only told by a toast.
        assertEquals("如果禁用则不能选择联系人，需要手动输入", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void choosePicPicksCompressesBelowMaxSizeUploadsAndAnswersThePage() throws Exception {
        // a 700 x 600 picture of noise, about 1.2 MB as PNG
        int[] pixels = new int[700 * 600];
        Random random = new Random(7);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = random.nextInt() | 0xff000000;
        }
        File picture = new File(app.getCacheDir(), "noise.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(pixels, 700, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue(picture.length() > 1024 * 1024);

        // maxSize=1 stands for 1 MB, the bound the size check below uses (1024 * 1024 bytes).
        JSONObject data = choosePic("maxSize=1&crop=true", picture);
        int size = data.getInt("size");
        assertTrue(size > 0 && size <= 1024 * 1024);
        // cropped to a square although the page gave no size
        Bitmap kept = BitmapFactory.decodeStream(new URL(data.getString("url")).openStream());
        // Cropping 700 x 600 to a square keeps 600, the shorter side.
        assertEquals(600, kept.getWidth());
        assertEquals(600, kept.getHeight());
    }

    @Test
    public void choosePicUploadsASmallPictureToo() throws Exception {
        // one colour, cropped to 240 x 240: about 1.5 KB once compressed
        File picture = new File(app.getCacheDir(), "plain.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap plain = Bitmap.createBitmap(700, 600, Bitmap.Config.ARGB_8888);
            plain.eraseColor(0xff3366cc);
            plain.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // With size=240 the square is scaled to 240 x 240 instead of the shorter side.
        JSONObject data = choosePic("crop=true&size=240&maxSize=1", picture);
        assertTrue(data.getInt("size") < 5 * 1024);
        Bitmap kept = BitmapFactory.decodeStream(new URL(data.getString("url")).openStream());
        assertEquals(240, kept.getWidth());
        assertEquals(240, kept.getHeight());
    }

    @Test
    public void choosePicGivesUpOnAPictureThatStaysAboveMaxSize() throws Exception {
        // no maxSize: 0 MB, which no picture gets below; the compressing ends and nothing is uploaded
        File picture = new File(app.getCacheDir(), "small.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Threads that exist before the pick are excluded, so the wait below covers only the
        // chooser's work.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        pick("crop=false", picture);
        long end = System.currentTimeMillis() + 20000;
        // Waits, up to 20 s, while a new thread still has an empty stack or runs
        // PictureChooserHandler code.
        while (Thread.getAllStackTraces().entrySet().stream().anyMatch(t -> !before.contains(t.getKey())
                && (t.getValue().length == 0 || Arrays.toString(t.getValue()).contains("PictureChooserHandler")))) {
            assertTrue("still compressing", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
        ShadowLooper.idleMainLooper();
        // Once compressing has given up, the page was never answered with onImageSelected.
        assertFalse(String.valueOf(shadowOf(web).getLastLoadedUrl()).startsWith("javascript:onImageSelected("));
    }

    /** The page asks choosePic, the user picks the picture. */
    private void pick(String query, File picture) throws Exception {
        // URLEncoder keeps the postUrl's own : and / inside one parameter value.
        load("jsbridge://choosePic?" + query + "&postUrl=" + URLEncoder.encode(server.baseUrl() + "upload/image", "UTF-8"));
        PicturesActivity pictures = next(PicturesActivity.class);
        // Item 1 of the source dialog is the choice that starts an activity for a result, which
        // the next line reads.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult pick = shadowOf(pictures).getNextStartedActivityForResult();
        shadowOf(pictures).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }

    /** The page asks choosePic, the user picks the picture; what the page hears back. */
    private JSONObject choosePic(String query, File picture) throws Exception {
        pick(query, picture);
        long end = System.currentTimeMillis() + 20000; // decoding and compressing take seconds here
        // The answer arrives from another thread through the main looper, so each wait is followed
        // by an idle.
        while (!String.valueOf(shadowOf(web).getLastLoadedUrl()).startsWith("javascript:onImageSelected(")) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        String answer = shadowOf(web).getLastLoadedUrl();
        // Strips the "javascript:onImageSelected('" prefix and the closing "')" (two characters),
        // leaving the JSON between.
        return new JSONObject(answer.substring("javascript:onImageSelected('".length(), answer.length() - 2));
    }
}
