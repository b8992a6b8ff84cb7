/*
 * Uploads an avatar file in three chained steps: it fetches an upload token from the account
 * service, sends the file with UploadManager using that token, then reports the stored key to the
 * profile endpoint as the avatar field. A failure at any step goes to the caller's callback, and
 * on success the profile update's result is passed through unchanged.
 */
package com.obveren.account.http.api;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.obveren.account.config.api.ApiConfig;
import com.obveren.account.http.model.QiniuTokenModel;
import com.obveren.core.http.BaseResponse;
import com.obveren.core.http.ResultCallback;
import com.obveren.core.http.ServerResultCode;
import com.obveren.core.utils.exception.ExceptionReporter;

import io.reactivex.Observable;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class QiniuUploader {

    /**
     * Plain service, so the token response is read as QiniuTokenModel directly, without the OUTPUT
     * envelope.
     */
    private static final TokenApi api = ApiFactory.createPlainService(TokenApi.class,
            ApiConfig.accountBaseUrl);

    public static Observable<QiniuTokenModel> fetchQiniuToken() {

        return api.getQiqiuToken();
    }

    /**
     * 上传头像&更新用户信息
     */
    public static void uploadAvatar(final File file, final ResultCallback<BaseResponse> callback) {
        com.obveren.core.http.RxHelper.subscribe(fetchQiniuToken(), new ResultCallback<QiniuTokenModel>() {

            @Override
            public void onSuccess(final QiniuTokenModel tokenModel) {
                UploadManager uploadManager = new UploadManager();
                uploadManager.put(file, null, tokenModel.uploadToken, new UpCompletionHandler() {

                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject response) {
                        // Only a successful upload goes on to the profile update; otherwise the
                        // upload's error text is forwarded with UNKNOWN_ERROR.
                        if (info.isOK()) {
                            try {
                                // The reported value joins the token's prefix and the key returned
                                // by the upload, e.g. prefix "avatars" and key "f1" give
                                // "avatars/f1"; a response without "key" throws JSONException.
                                String reportKey = tokenModel.keyPrefix + '/' + response.getString("key");
                                // The profile update is subscribed through RxHelper like the token
                                // fetch, and its success or error is handed straight to the
                                // caller's callback.
                                com.obveren.core.http.RxHelper.subscribe(AvatarApi.updateUserProfile(ApiFactory.newForm("avatar",
                                        reportKey).build()), new ResultCallback<BaseResponse>() {

                                            @Override
                                            public void onSuccess(BaseResponse result) {
                                                callback.onSuccess(result);
                                            }

                                            @Override
                                            public void onError(ServerResultCode errCode, String errMsg) {
                                                callback.onError(errCode, errMsg);
                                            }
                                        });
                            } catch (JSONException e) {
                                // A malformed upload response is reported and turned into
                                // UNKNOWN_ERROR, so the caller still gets an answer.
                                ExceptionReporter.report(e);
                                callback.onError(ServerResultCode.UNKNOWN_ERROR, "七牛服务器返回参数出错");
                            }
                        } else {
                            callback.onError(ServerResultCode.UNKNOWN_ERROR, info.error);
                        }
                    }
                },
                        null);
            }

            @Override
            public void onError(ServerResultCode errCode, String errMsg) {
                // A token fetch failure skips the upload entirely.
                callback.onError(errCode, errMsg);
            }
        });
    }
}
