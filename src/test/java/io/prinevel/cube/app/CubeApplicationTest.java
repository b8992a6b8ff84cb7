package io.prinevel.cube.app;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obveren.base.action.service.ShareService;
import com.obveren.base.common.config.AppConfig;
import com.obveren.base.router.UrlRouter;
import com.obveren.base.webview.UrlInterceptors;
import com.obveren.base.webview.WebViewHelper;
import com.obveren.core.utils.FileUtils;
import com.obveren.taiheapp.CustomShareActivity;
import com.tencent.smtt.sdk.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import io.prinevel.cube.component.MainActivity;
import io.prinevel.cube.component.rn.RnBundleLoader;
import io.prinevel.cube.component.rn.RnHostActivity;

import static com.obveren.core.TestHttp.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CubeApplicationTest {

    @Test
    public void theAppStartsWithItsModulesJoinedAndOpensTheLauncher() {
        Application app = RuntimeEnvironment.getApplication();
        // TestCubeApplication extends CubeApplication, so this also holds for the test subclass
        // that Robolectric starts.
        assertTrue(app instanceof CubeApplication);

        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // The screen text is also the failure message, so a failing run prints what the launcher
        // actually showed.
        assertTrue(screen(main), screen(main).startsWith("home\nJS bundle"));

        // tlkj://share reaches the share board (AddressList), the share_service action ShareServiceHandler
        ShareService.share(main, "https://a.example/", "title", "text");
        // nextStarted removes the intent it reads, so each share call is checked against its own
        // start.
        assertEquals(CustomShareActivity.class.getName(), nextStarted(main));
        ShareService.shareWithIcon(main, "https://a.example/", "title", "text", null, null);
        assertEquals(CustomShareActivity.class.getName(), nextStarted(main));

        // the web views get the modules' handlers
        WebViewHelper.create(new WebView(main)).setActivity(main)
                .addInterceptors(UrlInterceptors.defaults()).handleUrl("jsbridge://clipboard?content=hi");
        // The clipboard content equals the URL's content parameter, "hi", so the interceptor ran.
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("hi", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The page query parameter reaches the new MainActivity, which shows it on its second line
        // as "page: mine".
        UrlRouter.open(main, "tlkj://main?page=mine");
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        MainActivity home = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertTrue(screen(home), screen(home).startsWith("home\npage: mine\n"));
    }

    @Test
    public void modulesSeeStartWithTheFirstActivityAndStopWithTheLast() throws Exception {
        File bundle = RnBundleLoader.getBundleFile();
        // The bundle is first awaited, so the delete below removes a fetched file rather than
        // racing the fetch.
        await(bundle::isFile);
        // Removing the bundle's whole directory forces the fetch that the next activity start must
        // make.
        FileUtils.deleteRecursively(bundle.getParentFile());
        AppConfig.setKillProcess(true);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // START: AppInitializer fetches the missing bundle
        await(bundle::isFile);

        Intent intent = new Intent(main.get(), RnHostActivity.class).setData(Uri.parse("tlkjrn://detail"));
        ActivityController<RnHostActivity> host = Robolectric.buildActivity(RnHostActivity.class, intent).setup();
        // Main stops while the RN host is still running, so the flag set above stays true.
        main.pause().stop();
        assertTrue(AppConfig.isKillProcess());
        // STOP: AppInitializer has the process killed for a loaded patch, once
        host.pause().stop();
        assertFalse(AppConfig.isKillProcess());
    }

    private static String nextStarted(Activity activity) {
        // Removes one intent from the activity's queue; when nothing was started the chain throws,
        // which fails the test.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private static String screen(Activity activity) {
        // Assumes the content view's first child is a TextView holding the whole screen text.
        ViewGroup content = activity.findViewById(android.R.id.content);
        return ((TextView) content.getChildAt(0)).getText().toString();
    }
}
