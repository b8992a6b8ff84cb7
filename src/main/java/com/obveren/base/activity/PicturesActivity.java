/*
 * A chooser dialog offers the camera or the gallery. The camera path first goes through
 * PermissionActivity and then writes to a time-named cache file; a gallery pick is copied into its
 * own cache file. Either result may be replaced by a cropped copy, and finishWith hands the file,
 * or null as a cancel, to the callback kept in a static field. pickPicture adapts the listener
 * interface to PictureCallback.
 */
package com.obveren.base.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;

import com.obveren.core.utils.FileUtils;
import com.obveren.core.utils.exception.ExceptionReporter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Lets the user take a picture or pick one from the gallery, optionally cropped to a centred
 * square (of size x size pixels when a size is given), and hands the picture's file to the caller.
 */
public class PicturesActivity extends Activity {
    private static final String EXTRA_CROP = "crop";
    private static final String EXTRA_SIZE = "size";
    private static final String STATE_PHOTO = "photo";
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_GALLERY = 2;

    /**
     * finishWith calls onCancelled, which by default forwards to onCancel, so an implementation
     * may override either one.
     */
    public interface PictureCallback {
        void onPicked(File file);

        default void onCancelled() {
            onCancel();
        }

        default void onCancel() {
        }
    }

    public interface OnPictureSelectedListener {
        void onPictureSelected(File file);

        void onCancel();
    }

    /**
     * Static because the callback cannot travel in an Intent; a later start replaces it.
     */
    private static PictureCallback pendingCallback;

    /**
     * Where the camera writes. It is kept in the saved state because the activity may be recreated
     * while the camera app is in front.
     */
    private File photoFile;

    public static void pickPicture(Activity activity, boolean crop, final OnPictureSelectedListener listener) {
        start(activity, crop, new PictureCallback() {
            @Override
            public void onPicked(File file) {
                listener.onPictureSelected(file);
            }

            // Overriding onCancelled sends cancels straight to the listener.
            @Override
            public void onCancelled() {
                listener.onCancel();
            }
        });
    }

    public static void start(Activity activity, boolean crop, PictureCallback callback) {
        // A size of 0 means the crop is not scaled.
        start(activity, crop, 0, callback);
    }

    public static void start(Activity activity, boolean crop, int size, PictureCallback callback) {
        pendingCallback = callback;
        Intent intent = new Intent(activity, PicturesActivity.class);
        intent.putExtra(EXTRA_CROP, crop);
        intent.putExtra(EXTRA_SIZE, size);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored activity only recovers photoFile; the pending result still arrives in
        // onActivityResult, and the chooser is not shown again.
        if (savedInstanceState != null) {
            photoFile = (File) savedInstanceState.getSerializable(STATE_PHOTO);
            return;
        }
        new AlertDialog.Builder(this)
                .setItems(new CharSequence[]{"拍照", "从相册选择"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Item 0 is the camera; any other item is the gallery.
                        if (which == 0) {
                            // the app declares CAMERA (QR scan), so the camera app may only be used once it is granted
                            PermissionActivity.request(PicturesActivity.this, Manifest.permission.CAMERA, "如果禁用则不能拍照",
                                    new PermissionActivity.PermissionListener() {
                                        @Override
                                        public void onGranted() {
                                            takePhoto();
                                        }

                                        @Override
                                        public void onDenied() {
                                            // A refused camera permission ends the flow as a
                                            // cancel.
                                            finishWith(null);
                                        }
                                    });
                        } else {
                            startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_GALLERY);
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Backing out of the chooser also finishes with a cancel.
                        finishWith(null);
                    }
                })
                .show();
    }

    private void takePhoto() {
        // The millisecond time keeps each photo's file name apart from earlier ones.
        photoFile = FileUtils.getCacheFile("photo_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUtils.getFileUri(photoFile));
        // Lets the camera app write to the file behind the uri from FileUtils.getFileUri.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(STATE_PHOTO, photoFile);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        File file = null;
        try {
            // A camera result counts only when the file has bytes; length() is 0 for an empty or
            // missing file.
            if (resultCode == RESULT_OK && requestCode == REQUEST_CAMERA && photoFile.length() > 0) {
                file = photoFile;
            } else if (resultCode == RESULT_OK && requestCode == REQUEST_GALLERY && data != null && data.getData() != null) {
                // The picked content is copied to a local file so the caller and crop() get a
                // plain file rather than a content uri.
                file = FileUtils.getCacheFile("picked_" + System.currentTimeMillis() + ".jpg");
                InputStream in = getContentResolver().openInputStream(data.getData());
                copy(in, new FileOutputStream(file));
            }
            if (file != null && getIntent().getBooleanExtra(EXTRA_CROP, false)) {
                file = crop(file, getIntent().getIntExtra(EXTRA_SIZE, 0));
            }
        } catch (Exception e) {
            // Any failure in copying or cropping is reported and turned into a cancel.
            ExceptionReporter.report(e);
            file = null;
        }
        finishWith(file);
    }

    /**
     * The centred square of the picture, scaled to size x size when size > 0, as a new JPEG file.
     */
    private File crop(File file, int size) throws Exception {
        // Example: a 4000x3000 picture gives side 3000, an x offset of (4000-3000)/2 = 500 and a y
        // offset of 0; with size 200 the square is then scaled to 200x200.
        Bitmap source = BitmapFactory.decodeFile(file.getPath());
        int side = Math.min(source.getWidth(), source.getHeight());
        Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - side) / 2, (source.getHeight() - side) / 2, side, side);
        if (size > 0) {
            square = Bitmap.createScaledBitmap(square, size, size, true);
        }
        File cropped = FileUtils.getCacheFile("crop_" + System.currentTimeMillis() + ".jpg");
        OutputStream out = new FileOutputStream(cropped);
        try {
            // Quality 90 of 100; the stream is closed even if compress throws.
            square.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            out.close();
        }
        return cropped;
    }

    private static void copy(InputStream in, OutputStream out) throws Exception {
        try {
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at the end of the stream, and only the n bytes read are written.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            // Both streams are closed here, so callers pass fresh streams and do not close them.
            in.close();
            out.close();
        }
    }

    private void finishWith(File file) {
        PictureCallback callback = pendingCallback;
        // Cleared before the callback runs, so each start reports once, and a callback that starts
        // a new pick keeps its own.
        pendingCallback = null;
        finish();
        if (callback != null) {
            if (file != null) {
                callback.onPicked(file);
            } else {
                callback.onCancelled();
            }
        }
    }
}
