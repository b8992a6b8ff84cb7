package io.prinevel.cube.net.api.upload;

import com.obveren.core.http.ResultCallback;

import java.io.File;

import io.prinevel.cube.utils.http.ApiClient;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Uploads a picture that a web page asked for (PictureChooserHandler) to the page's postUrl, as a
 * multipart form with the file in the part "file"; the callback gets the server's answer data.
 */
public class ImageUploadApi {

    public static void uploadImage(String postUrl, String filePath, ResultCallback<String> callback) {
        File file = new File(filePath);
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("image/jpeg"), file))
                .build();
        // Sent through the long-timeout client, not the default one.
        ApiClient.getLongTimeoutInstance().post(postUrl, body, callback);
    }
}
