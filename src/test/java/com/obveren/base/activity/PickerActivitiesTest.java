/*
 * Drives the picture, permission and contact picker activities under Robolectric from a plain
 * caller activity, and records what each one hands back. Each test starts a picker through its
 * static entry point and builds the started activity from the caller's queue with next. It then
 * plays the user's part: it picks a dialog item, cancels the dialog, or feeds in a result intent
 * or a permission result. Callbacks append files, URIs or marker strings to one answers list,
 * which is checked by index in arrival order. setUp binds AppContext to this test's application
 * before any picker runs.
 */
package com.obveren.base.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.content.pm.PackageManager;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import com.obveren.core.base.AppContext;
import com.obveren.core.utils.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PickerActivitiesTest {
    private Application app;
    private Activity caller;
    /**
     * This list is shared by every callback in a test, so an index here is the position of an
     * answer in arrival order.
     */
    private final List<Object> answers = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // AppContext is a static binding, so it is pointed at this test's application before any
        // activity is built.
        AppContext.init(app);
        caller = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Builds the activity that the caller (or the given activity) started last. */
    private <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Started intents that have no component, or that name another class, are skipped. The
        // wanted activity must already have been started: once the queue is empty,
        // getNextStartedActivity returns null and the next getComponent call throws.
        while (intent.getComponent() == null || !type.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(from).getNextStartedActivity();
        }
        // Building with the found intent hands the caller's extras to the new activity, and setup
        // takes it through create, start and resume.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * This callback is used for the PicturesActivity.start tests. It records the file on a pick
     * and the string "cancelled" on a cancel.
     */
    private PicturesActivity.PictureCallback recorder() {
        return new PicturesActivity.PictureCallback() {
            @Override
            public void onPicked(File file) {
                answers.add(file);
            }

            @Override
            public void onCancelled() {
                answers.add("cancelled");
            }
        };
    }

    /**
     * This fills a bitmap of the given size with red and encodes it as PNG bytes. The bytes are
     * used as the picture content that is fed to the pickers.
     */
    private static byte[] png(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Test
    public void galleryPictureComesBackCroppedToTheAskedSize() {
        // A crop size of 30 is asked for, so the 80x40 image fed in below must come back as 30x30.
        PicturesActivity.start(caller, true, 30, recorder());
        PicturesActivity pictures = next(caller, PicturesActivity.class);
        // Item 1 of the choice dialog leads to the gallery, as the ACTION_PICK assertion that
        // follows shows.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult pick = shadowOf(pictures).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The shadow content resolver serves these bytes when the activity opens the picked URI.
        shadowOf(app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png(80, 40)));
        // The activity gets RESULT_OK with the picked URI as its data. It is then expected to
        // decode and crop the image, write it to a file and finish.
        shadowOf(pictures).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));

        assertTrue(pictures.isFinishing());
        Bitmap result = BitmapFactory.decodeFile(((File) answers.get(0)).getPath());
        assertEquals(30, result.getWidth());
        assertEquals(30, result.getHeight());
    }

    @Test
    public void photoTakenWithTheCameraIsHandedBack() throws Exception {
        // The camera permission is granted first, because the capture intent is expected right
        // after item 0 is chosen.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        PicturesActivity.pickPicture(caller, false, new PicturesActivity.OnPictureSelectedListener() {
            @Override
            public void onPictureSelected(File f) {
                answers.add(f);
            }

            @Override
            public void onCancel() {
                answers.add("cancel");
            }
        });
        PicturesActivity pictures = next(caller, PicturesActivity.class);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult capture = shadowOf(pictures).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());

        // the camera app writes the photo where it was asked to
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The last path segment of the output URI names the file inside FileUtils.getOpenDir,
        // where the test expects the activity to read the photo back.
        File photo = new File(FileUtils.getOpenDir(), output.getLastPathSegment());
        FileOutputStream out = new FileOutputStream(photo);
        out.write(png(10, 10));
        out.close();
        // The camera's result carries no data intent, so the activity has to find the photo at the
        // output location it chose itself.
        shadowOf(pictures).receiveResult(capture.intent, Activity.RESULT_OK, null);

        // Canonical paths are compared, so two spellings of the same file still count as equal.
        assertEquals(photo.getCanonicalPath(), ((File) answers.get(0)).getCanonicalPath());
    }

    @Test
    public void cancellingThePickerOrTheCameraTellsTheCaller() {
        // the React Native module names the cancel onCancel
        PicturesActivity.start(caller, false, new PicturesActivity.PictureCallback() {
            @Override
            public void onPicked(File file) {
                answers.add(file);
            }

            @Override
            public void onCancel() {
                answers.add("cancel");
            }
        });
        next(caller, PicturesActivity.class);
        // This first half cancels the choice dialog itself, without choosing any item.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        // Dialog.cancel delivers its cancel message through the main looper, so the looper is
        // idled before the answer is read.
        ShadowLooper.idleMainLooper();
        assertEquals("cancel", answers.get(0));

        // In the second half the gallery is chosen and then cancelled, so "cancelled" from
        // recorder must land at index 1.
        PicturesActivity.start(caller, false, recorder());
        PicturesActivity pictures = next(caller, PicturesActivity.class);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult pick = shadowOf(pictures).getNextStartedActivityForResult();
        shadowOf(pictures).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertEquals("cancelled", answers.get(1));
    }

    @Test
    public void permissionIsGrantedOrDeniedWithTheCallersHint() {
        PermissionActivity.PermissionListener listener = new PermissionActivity.PermissionListener() {
            @Override
            public void onGranted() {
                answers.add("granted");
            }

            @Override
            public void onDenied() {
                answers.add("denied");
            }
        };
        PermissionActivity.request(caller, Manifest.permission.READ_CONTACTS, "需要手动输入", listener);
        PermissionActivity asking = next(caller, PermissionActivity.class);
        // The activity must have asked the system for exactly the permission that was passed in.
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(asking).getLastRequestedPermission().requestedPermissions[0]);
        // The denial is delivered straight to the activity with request code 1.
        asking.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_DENIED});
        ShadowLooper.idleMainLooper();
        assertEquals("denied", answers.get(0));
        // On a denial, the hint given by the caller is shown as a toast.
        assertEquals("需要手动输入", ShadowToast.getTextOfLatestToast());
        assertTrue(asking.isFinishing());

        PermissionActivity.request(caller, Manifest.permission.READ_CONTACTS, "需要手动输入", listener);
        next(caller, PermissionActivity.class).onRequestPermissionsResult(1,
                new String[]{Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("granted", answers.get(1));

        // already granted: no screen
        while (shadowOf(caller).getNextStartedActivity() != null) {
        }
        // The loop above empties the caller's queue of started activities, so the null check below
        // sees only what this request starts.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        PermissionActivity.request(caller, Manifest.permission.READ_CONTACTS, "需要手动输入", listener);
        // While the permission is already held, the listener answers during the request call
        // itself, and no PermissionActivity is started.
        assertEquals("granted", answers.get(2));
        assertNull(shadowOf(caller).getNextStartedActivity());
    }

    @Test
    public void pickedContactIsHandedBackAndACancelHandsNothing() {
        // The contacts permission is granted, so the helper is expected to go straight to the pick
        // intent.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        ContactHelperActivity.ContactPickCallback callback = new ContactHelperActivity.ContactPickCallback() {
            @Override
            public void onPicked(Uri contactData) {
                answers.add(contactData);
            }
        };
        ContactHelperActivity.start(caller, callback);
        ContactHelperActivity helper = next(caller, ContactHelperActivity.class);
        ShadowActivity.IntentForResult pick = shadowOf(helper).getNextStartedActivityForResult();
        assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.intent.getData());
        Uri contact = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "12");
        // The picked contact URI is the contacts content URI with id 12 appended, and it must
        // reach the callback unchanged.
        shadowOf(helper).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(contact));
        assertEquals(contact, answers.get(0));
        assertTrue(helper.isFinishing());

        ContactHelperActivity.start(caller, callback);
        helper = next(caller, ContactHelperActivity.class);
        pick = shadowOf(helper).getNextStartedActivityForResult();
        shadowOf(helper).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        // A cancelled pick calls no callback method, so the list still holds only the first
        // contact.
        assertEquals(1, answers.size());
        assertTrue(helper.isFinishing());
    }
}
