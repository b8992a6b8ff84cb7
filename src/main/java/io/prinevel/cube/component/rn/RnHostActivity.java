package io.prinevel.cube.component.rn;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.obveren.core.base.BaseActivity;
import com.torlenex.android.router.RouterRequest;
import com.torlenex.android.router.params.ValuesParam;

import java.io.File;
import java.util.List;

import io.prinevel.cube.R;

/**
 * React Native host: runs the module that a tlkjrn://MODULE?key=value url names, with the query as its
 * launch options, over the bundle of RnBundleLoader and the native modules of Rn2NativePackage. The host
 * passes its lifecycle on to the modules' context, so they see it as the current activity while it is
 * resumed. No JS runs here: the screen tells the module, its options and the bundle.
 */
@ValuesParam(values = {"tlkjrn"})
public class RnHostActivity extends BaseActivity {
    private ReactApplicationContext reactContext;
    private List<NativeModule> nativeModules;
    private TextView contentView;

    // Starts the host for the request's url. The router's context may be an application context,
    // which createIntent handles.
    public static void start(RouterRequest request) {
        Context context = request.getContext();
        context.startActivity(createIntent(context, RnHostActivity.class, request.getUrl()));
    }

    protected static Intent createIntent(Context context, Class<? extends RnHostActivity> host, String url) {
        Intent intent = new Intent(context, host);
        intent.setData(Uri.parse(url));
        // A context that is not an activity has no task to start into, so Android needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Context and native modules are made once per activity instance. The lifecycle calls
        // below keep this context in step with the activity.
        reactContext = new ReactApplicationContext(this);
        nativeModules = new Rn2NativePackage().createNativeModules(reactContext);
        contentView = new TextView(this);
        setContentView(contentView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Called after super.onResume so the modules see this activity as current only once it is
        // resumed. onPause and onDestroy tell them before super runs.
        reactContext.onHostResume(this);
        contentView.setText(describe());
    }

    @Override
    protected void onPause() {
        reactContext.onHostPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        reactContext.onHostDestroy();
        super.onDestroy();
    }

    /**
     * The JS module to run: the url's host.
     */
    protected String getModuleName() {
        Uri data = getIntent().getData();
        // Null when the intent has no data or the url has no host, as with an opaque url like
        // tlkjrn:x.
        return data == null ? null : data.getHost();
    }

    /**
     * The module's launch options: the url's query parameters.
     */
    protected Bundle getLaunchOptions() {
        Bundle options = new Bundle();
        Uri data = getIntent().getData();
        // getQueryParameterNames throws on an opaque uri, so only hierarchical ones are read. A
        // repeated key keeps its first value, e.g. ?id=7&id=8 gives id "7".
        if (data != null && data.isHierarchical()) {
            for (String key : data.getQueryParameterNames()) {
                options.putString(key, data.getQueryParameter(key));
            }
        }
        return options;
    }

    /**
     * The native module that JS calls by this name (its getName()), or null.
     */
    public NativeModule getNativeModule(String name) {
        // The first module whose name equals exactly. A null name matches none, so the result is
        // null.
        for (NativeModule module : nativeModules) {
            if (module.getName().equals(name)) {
                return module;
            }
        }
        return null;
    }

    private String describe() {
        // String.valueOf prints "null" when the url names no module.
        StringBuilder sb = new StringBuilder(String.valueOf(getModuleName()));
        Bundle options = getLaunchOptions();
        for (String key : options.keySet()) {
            sb.append('\n').append(key).append(": ").append(options.getString(key));
        }
        // Shows the bundle file's name and size in bytes only when it exists as a file. Otherwise
        // it shows the no-bundle text.
        File bundle = RnBundleLoader.getBundleFile();
        sb.append('\n').append(bundle.isFile()
                ? getString(R.string.rn_host_bundle, bundle.getName(), bundle.length())
                : getString(R.string.rn_host_no_bundle));
        return sb.toString();
    }
}
