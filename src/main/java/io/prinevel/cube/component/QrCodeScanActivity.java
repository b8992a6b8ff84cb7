/*
 * Scan screen. It asks for camera permission at most once per instance, opens the camera only when
 * permission is granted and a preview surface exists, then creates a CaptureActivityHandler, which
 * it also exposes through getHandler. onPause stops decoding and closes the camera; onResume opens
 * it again at once, or waits for surfaceCreated when there is no surface. A denied permission or a
 * camera that fails to open puts the viewfinder into its error state.
 */
package io.prinevel.cube.component;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.Result;
import com.obveren.base.c.route.CommonRoutes;
import com.obveren.base.router.UrlRouter;
import com.obveren.core.base.BaseActivity;
import com.obveren.core.utils.exception.ExceptionReporter;
import com.obveren.support.zxing.R;
import com.obveren.support.zxing.camera.CameraManager;
import com.obveren.support.zxing.camera.ViewfinderView;
import com.obveren.support.zxing.decoding.CaptureActivityHandler;
import com.obveren.support.zxing.decoding.DecodeCallback;

/**
 * 扫描二维码，识别出的文字以 RESULT_OK 和 "result_key" 返回给调用方；
 * 不等结果的打开方式下，扫到的 tlkj:// 码按本应用的 URL 路由
 */
public class QrCodeScanActivity extends BaseActivity implements DecodeCallback, SurfaceHolder.Callback {

    public static final String RESULT_KEY = "result_key";

    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_CAMERA = 1;

    private CameraManager cameraManager;
    // 解码线程也会读取
    private volatile CaptureActivityHandler handler;
    private ViewfinderView viewfinderView;
    /**
     * True between surfaceCreated and surfaceDestroyed; it tells onResume whether the camera can
     * open now or must wait for the surface callback.
     */
    private boolean hasSurface;
    /**
     * Set before the first request, so later resumes do not ask again after the user has answered.
     */
    private boolean permissionAsked;

    public static Intent createIntent(Context context) {
        return new Intent(context, QrCodeScanActivity.class);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zxing_activity_capture);
        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        setClickListenerById(this, R.id.back_ibtn);
        cameraManager = new CameraManager();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (!permissionAsked) {
                permissionAsked = true;
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
            }
            // Without permission the camera is left closed; after a grant, the next onResume gets
            // past this check.
            return;
        }
        SurfaceHolder holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
        if (hasSurface) {
            initCamera(holder);
        } else {
            // Once the surface exists, surfaceCreated opens the camera.
            holder.addCallback(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 允许后 onResume 会再打开相机
        if (requestCode == REQUEST_CAMERA
                && (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
            viewfinderView.setError(true);
        }
    }

    @Override
    protected void onPause() {
        if (handler != null) {
            // Decoding stops before the camera closes. Clearing the handler makes getHandler
            // return null, so a frame still being decoded is dropped.
            handler.quitSynchronously();
            handler = null;
        }
        cameraManager.closeDriver();
        // Removes the callback that onResume added while no surface existed, so the next onResume
        // does not register it a second time.
        if (!hasSurface) {
            ((SurfaceView) findViewById(R.id.preview_view)).getHolder().removeCallback(this);
        }
        super.onPause();
    }

    private void initCamera(SurfaceHolder holder) {
        try {
            cameraManager.openDriver(holder);
        } catch (Exception e) {
            // 相机不可用（被占用或没有权限）
            ExceptionReporter.report(e);
            // Closing after a failed open releases whatever part of the camera had been opened.
            cameraManager.closeDriver();
            viewfinderView.setError(true);
            return;
        }
        viewfinderView.setError(false);
        // The handler is built only when none exists; onPause clears it, so each resume that opens
        // the camera gets a new one.
        if (handler == null) {
            // 不限码制：一维码、二维码和 Data Matrix
            handler = new CaptureActivityHandler(this, null, null, cameraManager);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The guard stops a second surfaceCreated, arriving without a destroy in between, from
        // opening the camera twice.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera is not closed here; onPause does that.
        hasSurface = false;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_ibtn) {
            // Leaving by the back button reports an explicit cancel to a caller waiting for a
            // result.
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    @Override
    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    @Override
    public void drawViewfinder() {
        viewfinderView.drawViewfinder();
    }

    @Override
    public void handleDecode(Result rawResult, Bitmap barcode) {
        String text = rawResult.getText();
        // 没有等待结果的调用方（startActivity 打开）时，本应用的 tlkj:// 码直接按路由打开
        if (getCallingActivity() == null && text.toLowerCase().startsWith(CommonRoutes.appScheme + "://")) {
            UrlRouter.open(this, text);
        } else {
            setResult(RESULT_OK, new Intent().putExtra(RESULT_KEY, text));
        }
        // The screen finishes on either branch, so each opening handles one scan.
        finish();
    }
}
