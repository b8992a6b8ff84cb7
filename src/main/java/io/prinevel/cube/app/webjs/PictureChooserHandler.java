package io.prinevel.cube.app.webjs;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.obveren.base.activity.PicturesActivity;
import com.obveren.base.utils.FileUtils;
import com.obveren.base.utils.ImageUtils;
import com.obveren.base.webview.UrlOverrideCallback;
import com.obveren.base.webview.UrlParamReader;
import com.obveren.core.http.ResultCallback;
import com.obveren.core.http.ServerResultCode;
import com.obveren.core.utils.SafeTask;
import com.obveren.core.utils.ToastUtils;
import com.obveren.core.utils.exception.ExceptionReporter;
import com.tencent.smtt.sdk.WebView;

import java.io.File;

import io.prinevel.cube.net.api.upload.ImageUploadApi;

public class PictureChooserHandler implements UrlOverrideCallback {
    @Override
    public boolean shouldOverrideUrl(WebView view, Uri uri) {
        if ("jsbridge".equals(uri.getScheme()) && "choosePic".equals(uri.getHost())) {
            choosePicture(view, uri);
            return true;
        }
        return false;
    }

    private void choosePicture(final WebView view, Uri uri) {
        // 获取压缩图片的最大大小、图片尺寸、裁剪、图片上传地址
        String maxSizeString = uri.getQueryParameter("maxSize");
        String sizeString = uri.getQueryParameter("size");
        String cropString = uri.getQueryParameter("crop");
        final String postUrl = UrlParamReader.getQueryParam(uri, "postUrl");
        int maxSize = 0;
        int size = 0;
        // Boolean.parseBoolean returns false for null or for anything other than true, ignoring
        // case, so a missing crop means no cropping.
        boolean crop = Boolean.parseBoolean(cropString);
        try {
            // A missing or non-numeric value makes parseInt throw; the error is reported and the
            // value stays 0.
            maxSize = Integer.parseInt(maxSizeString);
        } catch (NumberFormatException e) {
            ExceptionReporter.report(e);
        }
        try {
            size = Integer.parseInt(sizeString);
        } catch (NumberFormatException e) {
            ExceptionReporter.report(e);
        }
        Activity activity = (Activity) view.getContext();
        // The size-taking start is used only when cropping with a non-zero size; crop=true with
        // size 0 goes to the other branch with crop still set.
        if (crop && size != 0) {
            final int maxSizeCopy = maxSize;
            PicturesActivity.start(activity, crop, size, new PicturesActivity.PictureCallback() {
                @Override
                public void onPicked(File file) {
                    compressAndUpload(view, postUrl, maxSizeCopy, file);
                }

                @Override
                public void onCancelled() {
                }
            });
        } else {
            final int maxSizeCopy = maxSize;
            // 启动相册并发起选择图片
            PicturesActivity.start(activity, crop, new PicturesActivity.PictureCallback() {
                @Override
                public void onPicked(File file) {
                    compressAndUpload(view, postUrl, maxSizeCopy, file);
                }

                @Override
                public void onCancelled() {
                }
            });
        }
    }

    private void compressAndUpload(final WebView view, final String postUrl, final int maxSize, final File file) {
        new Thread(new SafeTask() {
            // These task fields carry the last compressed file and its size from the worker loop
            // to the main-thread step.
            File compressedFile = file;
            double sizeMb;

            @Override
            public void execute() {
                int targetSize = 1000 * 1000;

                do {
                    // Every pass compresses the original file, not the previous result, so the
                    // loss from one pass does not carry into the next.
                    compressedFile = ImageUtils.compressImage(file, 50, targetSize);
                    try {
                        sizeMb = Double.parseDouble(FileUtils.getFileSizeMb(compressedFile));
                    } catch (NumberFormatException e) {
                        ExceptionReporter.report(e);
                    }
                    // shrink size, giving up at a target of no pixels (a picture above maxSize is not uploaded)
                    targetSize *= 0.64f;
                } while (maxSize < sizeMb && targetSize > 0);
                // 主线程上传图片并通知H5图片地址
                new Handler(Looper.getMainLooper()).post(new SafeTask() {
                    @Override
                    public void execute() throws Exception {
                        // Nothing is uploaded when the size is 0 or still above maxSize; with
                        // maxSize left at 0, every non-zero size fails here too.
                        if (sizeMb == 0 || !(sizeMb <= maxSize)) {
                            return;
                        }
                        // 上传图片
                        ImageUploadApi.uploadImage(postUrl, compressedFile.getPath(), new ResultCallback<String>() {
                            @Override
                            public void onSuccess(String data) {
                                view.loadUrl("javascript:onImageSelected('" + data + "')");
                            }

                            @Override
                            public void onError(ServerResultCode code, String errorMessage) {
                                ToastUtils.show(errorMessage);
                            }
                        });
                    }
                });
            }
        }).start();
    }

}
