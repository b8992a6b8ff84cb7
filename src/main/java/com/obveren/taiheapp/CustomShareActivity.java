/*
 * Shows a share board that sends a link, title, text and thumbnail to WeChat, QQ, Qzone or Weibo,
 * or copies the link to the clipboard. Static factories pack the share data into Intent extras,
 * either directly or from a JSON params query value of a router URL. onCreate reads the extras
 * back and setupShareBoard shapes the board. A click closes the board, copies the link, or calls
 * share(), which builds a ShareAction whose outcome reaches shareListener, and that listener
 * finishes the screen. The static callback hears the choice or the cancel once, and the sharing
 * flag keeps a second share from starting during the first.
 */
package com.obveren.taiheapp;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.obveren.base.common.base.BaseActivity;
import com.obveren.core.utils.AppInstallUtils;
import com.obveren.core.utils.DecodeUtils;
import com.obveren.core.utils.ToastUtils;
import com.obveren.core.utils.exception.ExceptionReporter;
import com.obveren.core.widget.CircleAnimationFrame;
import com.obveren.core.widget.SimpleGridLayout;
import com.obveren.share.R;
import com.torlenex.android.router.RouterRequest;
import com.torlenex.android.router.params.NamesParam;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@NamesParam(names = "share")
public class CustomShareActivity extends BaseActivity implements View.OnClickListener {

    private static final String EXTRA_PIC_FILE = "PIC_FILE";
    private static final String EXTRA_TEXT = "TEXT";
    private static final String EXTRA_TITLE = "TITLE";
    private static final String EXTRA_URL = "URL";
    private static final String EXTRA_ICON = "ICON";
    private static final String EXTRA_SHARE_BOARD_TITLE = "SHARE_BOARD_TITLE";
    private static final String EXTRA_SHARE_BOARD_CONTENT = "SHARE_BOARD_CONTENT";
    private static final String EXTRA_WECHAT_ONLY = "WECHAT_ONLY";
    private static final String EXTRA_PLATFORMS = "PLATFORMS";

    public static final String WX_FRIEND = "wxFriend";
    public static final String WX_TIMELINE = "wxTimeline";
    public static final String WEIBO = "weibo";
    public static final String QQ = "qq";
    public static final String QZONE = "qzone";
    public static final String CLIPBOARD = "clipboard";
    /**
     * Order must match the share grid's children, since setupShareBoard pairs key i with child i
     * and uses the keys as view tags.
     */
    private static final String[] PLATFORM_KEYS = {WX_FRIEND, WX_TIMELINE,
            WEIBO, QQ, QZONE, CLIPBOARD};

    private boolean sharing = false;
    /**
     * Every outcome clears sharing and finishes the screen; success and cancel both set RESULT_OK,
     * while an error shows a toast and sets no result.
     */
    private UMShareListener shareListener = new UMShareListener() {

        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }


        @Override
        public void onResult(SHARE_MEDIA share_media) {
            sharing = false;
            setResult(Activity.RESULT_OK);
            finish();
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            sharing = false;
            ToastUtils.show("分享失败，不好意思啦");
            finish();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            sharing = false;
            setResult(Activity.RESULT_OK);
            finish();
        }

    };

    /**
     * Opens the board from a router request whose URL carries the params query value; the
     * transition is switched off only when the request's context is an Activity.
     */
    public static void start(RouterRequest request) {
        Context context = request.getContext();
        context.startActivity(createIntentFromUri(context, Uri.parse(request.getUrl())));
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(0, 0);
        }
    }

    /**
     * Plain link share: no icon, no board title or text, a null wechatOnly that reads back as
     * false, and no platform list, so the grid keeps all its entries.
     */
    public static Intent createIntent(Context context, String link, String title, String text) {
        return createFullIntent(context, link, title, text, null, null, null, null, null);
    }

    /**
     * A static field holding at most one pending callback. Each create*WithCallback call replaces
     * it, and notifyCallback or a cancel clears it.
     */
    private static ShareCallback callback;

    /**
     * Same extras as createIntent, but it first replaces any pending callback with the given one.
     */
    public static Intent createIntentWithCallback(ShareCallback callback, Context context, String link, String title, String text) {
        CustomShareActivity.callback = callback;
        return createFullIntent(context, link, title, text, null, null, null, null, null);
    }

    /**
     * Passes empty board title and text, so setupShareBoard hides both labels, and sets wechatOnly
     * to false.
     */
    public static Intent createIntentWithIconAndCallback(ShareCallback callback, Context context, String link, String title, String text, String icon) {
        CustomShareActivity.callback = callback;
        return createFullIntent(context, link, title, text, icon, "", "", false, null);
    }

    public static Intent createIntentFromUriWithCallback(Context context, Uri uri, ShareCallback callback) {
        CustomShareActivity.callback = callback;
        return createIntentFromUri(context, uri);
    }

    /**
     * A picture share carries no link or icon, so share() attaches the file as the only media and
     * builds no web page.
     */
    public static Intent createPicIntent(Context context, File picFile, ArrayList<String> platforms) {
        Intent intent = new Intent(context, CustomShareActivity.class);
        intent.putExtra(EXTRA_PIC_FILE, picFile);
        intent.putStringArrayListExtra(EXTRA_PLATFORMS, platforms);
        return intent;
    }

    public static Intent createIntentFromUri(Context context, Uri uri) {
        // The router URL must carry a params query value that decodes to the JSON object
        // ShareParams describes.
        String params = DecodeUtils.decode(uri.getQueryParameter("params"));
        Gson gson = new Gson();
        ShareParams shareParams = gson.fromJson(params, ShareParams.class);
        return createFullIntent(context, shareParams.link, shareParams.title, shareParams.content, shareParams.icon,
                shareParams.shareBoardTitle, shareParams.shareBoardContent, shareParams.wechatOnly,
                shareParams.platforms);
    }


    /**
     * Every factory except createPicIntent ends here, storing each argument as one extra that
     * onCreate, setupShareBoard and share() read back.
     */
    public static Intent createFullIntent(Context context, String link, String title, String text, String icon,
                                          String customTitle, String customContent, Boolean wechatOnly,
                                          ArrayList<String> platforms) {
        Intent intent = new Intent(context, CustomShareActivity.class);
        intent.putExtra(EXTRA_URL, link);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_TEXT, text);
        intent.putExtra(EXTRA_ICON, icon);
        intent.putExtra(EXTRA_WECHAT_ONLY, wechatOnly);
        intent.putExtra(EXTRA_SHARE_BOARD_TITLE, customTitle);
        intent.putExtra(EXTRA_SHARE_BOARD_CONTENT, customContent);
        intent.putStringArrayListExtra(EXTRA_PLATFORMS, platforms);
        return intent;
    }

    /**
     * Mirrors the JSON keys of the router params value; wechatOnly is a primitive, so an absent
     * key parses as false.
     */
    class ShareParams {
        @SerializedName("title")
        String title;
        @SerializedName("link")
        String link;
        @SerializedName("content")
        String content;
        @SerializedName("icon")
        String icon;
        @SerializedName("shareBoardTitle")
        String shareBoardTitle;
        @SerializedName("shareBoardContent")
        String shareBoardContent;
        @SerializedName("wechatOnly")
        boolean wechatOnly;
        @SerializedName("platforms")
        ArrayList<String> platforms;
    }

    /**
     * Created lazily by showProgress and set back to null by dismissProgress, so each show after a
     * dismiss builds a new dialog.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Copied from the intent extras in onCreate; url is both the web page to share and the text
     * put on the clipboard.
     */
    private String url;
    private String title;
    private String text;
    private CircleAnimationFrame animationFrame;
    private TextView contentView, titleView;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards results to the share SDK so it can deliver platform responses to shareListener;
        // any exception is reported instead of crashing the screen.
        try {
            super.onActivityResult(requestCode, resultCode, data);
            UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            ExceptionReporter.report(e);
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Tapping outside the board or on cancel counts as giving up: the callback hears
        // onShareFinished once and is cleared.
        if (viewId == R.id.bgView || viewId == R.id.btn_cancel) {
            closeWithAnimation();
            if (callback != null) {
                callback.onShareFinished();
                callback = null;
            }
        } else if (viewId == R.id.clipboard) {
            // The clipboard choice goes through notifyCallback, which reports it and clears the
            // callback, so a later cancel is not reported.
            notifyCallback(CLIPBOARD);
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(url);
            ToastUtils.show("复制完成");
            // RESULT_OK is set before the close animation starts; finish() runs only when the
            // animation ends.
            setResult(Activity.RESULT_OK);
            closeWithAnimation();
        } else {
            share(viewId);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back cancels the board like the cancel button, so the caller hears it and the callback
        // is cleared.
        if (callback != null) {
            callback.onShareFinished();
            callback = null;
        }
    }

    private void closeWithAnimation() {
        // Hides the frame with a circle animation toward the center over the platform's short
        // animation time, and finishes only in the animation's end listener.
        animationFrame.hide(CircleAnimationFrame.Gravity.Center, getResources().getInteger(android.R.integer.config_shortAnimTime), true, new CircleAnimationFrame.OnFinishListener() {
            @Override
            public void onFinish() {
                finish();
            }
        });
    }

    private void share(int id) {
        // The flag stops a second tap from starting another share until a listener callback or a
        // missing-app check clears it.
        if (!sharing) {
            sharing = true;
        } else {
            return;
        }

        // Thumbnail choice: a non-empty icon starting with http is loaded from the network, and
        // one starting with res names a resource. Any other icon gives no thumbnail. With no icon,
        // the picture file is used, or the default share logo if there is no file.
        String icon = getIntent().getStringExtra(EXTRA_ICON);
        UMImage thumb = null;
        if (!TextUtils.isEmpty(icon)) {
            if (icon.startsWith("http")) {
                thumb = new UMImage(this, icon);//网络图片
            } else if (icon.startsWith("res")) {
                String resourceId = Uri.parse(icon).getHost();
                thumb = new UMImage(this, BitmapFactory.decodeResource(getResources(), Integer.parseInt(resourceId)));//资源图片（本地图片）
            }
        } else {
            File picFile = (File) getIntent().getSerializableExtra(EXTRA_PIC_FILE);
            if (picFile == null) {
                thumb = new UMImage(this, BitmapFactory.decodeResource(getResources(), R.drawable.share_logo));
            } else {
                thumb = new UMImage(this, picFile);
            }
        }
        ShareAction shareAction = new ShareAction(this);
        if (thumb != null) {
            shareAction.withMedia(thumb);
        }
        // Without a url only the image is attached; with one, a web page is added too, and its
        // title is set only when non-empty.
        if (!TextUtils.isEmpty(url)) {
            UMWeb web = new UMWeb(url);
            if (!TextUtils.isEmpty(title)) {
                web.setTitle(title);
            }//标题
            web.setThumb(thumb);  //缩略图
            web.setDescription(text);//描述
            shareAction.withMedia(web);
        }
        shareAction.setCallback(shareListener);

        // The WeChat and QQ entries bail out when their app is missing, clearing sharing so
        // another tap can work, and report their platform through notifyCallback.
        if (id == R.id.wexin) {
            if (!AppInstallUtils.isWeChatInstalled(this)) {
                sharing = false;
                ToastUtils.show("请先安装微信客户端");
                return;
            }
            shareAction.setPlatform(SHARE_MEDIA.WEIXIN);
            notifyCallback(WX_FRIEND);
        } else if (id == R.id.weixinpengyouquan) {
            if (!AppInstallUtils.isWeChatInstalled(this)) {
                sharing = false;
                ToastUtils.show("请先安装微信客户端");
                return;
            }
            shareAction.setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE);
            notifyCallback(WX_TIMELINE);
        } else if (id == R.id.sina) {
            shareAction.setPlatform(SHARE_MEDIA.SINA);
        } else if (id == R.id.qq) {
            if (!AppInstallUtils.isQqInstalled(this)) {
                sharing = false;
                ToastUtils.show("请先安装QQ客户端");
                return;
            }
            shareAction.setPlatform(SHARE_MEDIA.QQ);
            notifyCallback(QQ);
        } else if (id == R.id.qzone) {
            if (!AppInstallUtils.isQqInstalled(this)) {
                sharing = false;
                ToastUtils.show("请先安装QQ客户端");
                return;
            }
            shareAction.setPlatform(SHARE_MEDIA.QZONE);
            notifyCallback(QZONE);
        }

        // Weibo goes through a second check, and its platform is set again here; the caller hears
        // WEIBO only once Weibo is known to be installed.
        if (id == R.id.sina) {
            if (!AppInstallUtils.isWeiboInstalled(this)) {
                sharing = false;
                ToastUtils.show("请先安装微博客户端");
                return;
            }
            shareAction.setPlatform(SHARE_MEDIA.SINA);
            notifyCallback(WEIBO);
        }
        shareAction.share();
        // The dialog stays up until finish() dismisses it, called from shareListener or onResume.
        showProgress(this, "正在加载...");

    }

    /**
     * Reports at most one platform per callback, since the callback is cleared after the first
     * call.
     */
    private void notifyCallback(String platform) {
        if (callback != null) {
            callback.onPlatformSelected(platform);
            callback = null;
        }
    }

    @Override
    public void finish() {
        // Dismissed first so the dialog does not outlive its Activity window; the zero transition
        // removes the exit animation.
        dismissProgress();
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        com.lib.hook.CreateHook.onCreate();
        setContentView(R.layout.activity_share);
        initViews();
        url = getIntent().getStringExtra(EXTRA_URL);
        title = getIntent().getStringExtra(EXTRA_TITLE);
        text = getIntent().getStringExtra(EXTRA_TEXT);
        animationFrame.show(CircleAnimationFrame.Gravity.Center, getResources().getInteger(android.R.integer.config_shortAnimTime));
        setupShareBoard();

        // Asks for both storage permissions at once, with request code 1, when either one is
        // missing.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // 申请WRITE_EXTERNAL_STORAGE权限
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                    1);
        }
    }

    @Override
    protected void initViews() {
        contentView = findViewById(R.id.tv_content);
        titleView = findViewById(R.id.tv_title);
        animationFrame = findViewById(R.id.animationFrame);
    }

    private void setupShareBoard() {
        String customTitle = getIntent().getStringExtra(EXTRA_SHARE_BOARD_TITLE);
        String customContent = getIntent().getStringExtra(EXTRA_SHARE_BOARD_CONTENT);
        // An empty or null custom title or content hides its label instead of showing blank text.
        if (TextUtils.isEmpty(customTitle)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(customTitle);
        }
        if (TextUtils.isEmpty(customContent)) {
            contentView.setVisibility(View.GONE);
        } else {
            contentView.setText(customContent);
        }

        // A WeChat-only board hides the QQ, Qzone and Weibo entries.
        if (getIntent().getBooleanExtra(EXTRA_WECHAT_ONLY, false)) {
            hideViews(new int[]{R.id.qq, R.id.qzone, R.id.sina});
        }

        SimpleGridLayout gridLayout = findViewById(R.id.grid_container);
        // Pairs each key with the grid child at the same index and tags the child with it, so the
        // layout needs at least six children in PLATFORM_KEYS order.
        Map<String, View> map = new HashMap<>(PLATFORM_KEYS.length);
        for (int i = 0; i < PLATFORM_KEYS.length; i++) {
            map.put(PLATFORM_KEYS[i], gridLayout.getChildAt(i));
            gridLayout.getChildAt(i).setTag(PLATFORM_KEYS[i]);
        }

        if (getIntent().getStringArrayListExtra(EXTRA_PLATFORMS) != null) {
            ArrayList<String> platformList = getIntent().getStringArrayListExtra(EXTRA_PLATFORMS);
            // Rebuilds the grid with only the listed platforms, in list order. An unknown name
            // maps to null in the map and a name listed twice finds its view already added; both
            // are skipped.
            gridLayout.removeAllViews();
            for (String platform : platformList) {
                View view = map.get(platform);
                if (view != null && view.getParent() == null) {
                    gridLayout.addView(view);
                }
            }
            // Column count follows the list length up to three, e.g. two names give two columns
            // and five give three; skipped names still count, so ["qq","qq"] gives one view in two
            // columns.
            if (platformList.size() < 4) {
                gridLayout.setColumn(platformList.size());
            } else {
                gridLayout.setColumn(3);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // sharing is still true when the screen resumes after handing off to a platform app, so
        // returning closes the board; on the first resume it is false.
        if (sharing) {
            finish();
        } else {
            sharing = false;
        }
    }

    /**
     * onPlatformSelected gets one of the public platform keys; onShareFinished means the board was
     * dismissed by cancel, outside tap or back, and each callback hears only one of the two.
     */
    public interface ShareCallback {
        void onShareFinished();

        void onPlatformSelected(String platform);
    }

    public void showProgress(Context context, String content) {
        // An existing dialog is reused even when context is null; the null check guards only the
        // creation of a new one.
        if (progressDialog == null) {
            // 防止在回退动作时context已为空
            if (context == null)
                return;
            progressDialog = new ProgressDialog(context);
        }

        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(content);
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    public void dismissProgress() {
        // Clears the field only when a showing dialog is dismissed; a dialog that exists but is
        // not showing is kept for reuse.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
