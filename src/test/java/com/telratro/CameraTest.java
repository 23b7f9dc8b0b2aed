/*
 * Robolectric tests of the camera screen and of the profile picture. Before each test, the camera
 * permission is granted and two cameras are added. shoot presses the shot button and feeds the
 * view one all-zero NV21 frame. The tests then check the flash, coins, stored counters, the share
 * from the result popup, retake and toggle, the permission-dialog path, and how a taken or a
 * picked picture becomes the profile picture.
 */
package com.telratro;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.funxl.cattranslator.R;
import com.telratro.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics make bitmaps really encode and decode, which the saved JPEGs and the EXIF
 * rotation test depend on.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CameraTest.GreyJpegYuvImage.class)
public class CameraTest extends AppTestBase {

    /** Robolectric's YuvImage has no JPEG encoder: this one writes the frame's luma as grey. */
    @Implements(YuvImage.class)
    public static class GreyJpegYuvImage {
        @RealObject
        private YuvImage real;

        /**
         * Replaces the JPEG step so a preview frame can still become a picture under the test
         * runner.
         */
        @Implementation
        protected boolean compressToJpeg(Rect r, int quality, OutputStream out) {
            int w = r.width();
            int[] pixels = new int[w * r.height()];
            // Pixel i of the crop comes from row r.top + i / w and column r.left + i % w of a
            // frame that is real.getWidth() bytes per row. In NV21 the Y plane comes first, so
            // these indexes fall inside it. Each pixel is its byte times 0xff010101; for the
            // all-zero frames shoot passes, every pixel is 0.
            for (int i = 0; i < pixels.length; i++)
                pixels[i] = 0xff010101 * (real.getYuvData()[(r.top + i / w) * real.getWidth() + r.left + i % w] & 0xff);
            // The pixels go through a real Bitmap's JPEG compressor, so the output decodes as a
            // JPEG the size of the crop.
            return Bitmap.createBitmap(pixels, w, r.height(), Bitmap.Config.ARGB_8888)
                    .compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
    }

    @Before
    public void giveCameras() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Two cameras, ids 0 and 1, give the toggle button a second camera to switch to. After
        // toggling, the test expects id 1, which equals CAMERA_FACING_FRONT.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowCamera.addCameraInfo(1, new Camera.CameraInfo());
    }

    /** Presses the shot button and hands the view the next preview frame (NV21). */
    private void shoot() {
        click(R.id.camera_shot);
        Camera camera = Camera.open();
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The buffer has width × height × 3 / 2 bytes, the NV21 size: a full Y plane plus
        // interleaved chroma at a quarter of the pixels each. For a 640×480 preview that would be
        // 460800 bytes.
        activity.camera.onPreviewFrame(new byte[size.width * size.height * 3 / 2], camera);
    }

    private ViewGroup commandRow() {
        return (ViewGroup) activity.findViewById(R.id.cats_camera_layout);
    }

    @Test
    public void shotPaysAndSharesThenRetakeToggleAndAddCommand() {
        click(R.id.choose_photo);
        // Taps the second command in the camera screen's row. The command's sound starts there,
        // and shoot runs after a further second.
        commandRow().getChildAt(1).findViewById(R.id.command_button_cam).performClick();
        idle(1000);
        shoot();
        assertTrue(shown(R.id.flash));
        assertTrue(shown(R.id.camera_img));
        assertEquals("2", text(R.id.money_all_count));
        assertEquals("1", MainActivity.sFun.getVar("achieve_CameraShot"));
        // The 0.5 s clip was still playing at the shot, 2 s after the tap: it loops.
        assertEquals("1", MainActivity.sFun.getVar("camerashot_sound"));
        // One more second hides the flash and shows the result popup with the greatphoto heading.
        idle(1000);
        assertFalse(shown(R.id.flash));
        assertEquals(activity.getString(R.string.greatphoto), text(R.id.popup_head));
        click(R.id.popup_button);
        // The share chooser wraps the send intent, so the test reads it from EXTRA_INTENT.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(
                activity.getString(R.string.mycat) + " " + activity.getString(R.string.unknowncat)));
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("1", MainActivity.sFun.getVar("achieve_ShareImage"));
        // Retake hides the shot and brings back the toggle. Toggling then opens camera 1.
        click(R.id.camera_retake);
        assertFalse(shown(R.id.camera_img));
        assertTrue(shown(R.id.camera_toggle));
        click(R.id.camera_toggle);
        assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, ShadowCamera.getLastOpenedCameraId());
        // The first command of the row leads back to the commands grid, whose list view is then
        // found.
        commandRow().getChildAt(0).findViewById(R.id.command_button_cam).performClick();
        idle(1000);
        assertNotNull(activity.findViewById(R.id.cats_commands_left));
    }

    @Test
    public void cameraPermissionGrantedInDialogSetsUpPreview() {
        // Denying the permission first makes the screen ask for it. The answer is then delivered
        // by hand as granted, using the request's own code and permissions.
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        activity.findViewById(R.id.choose_photo).performClick(); // its delayed resume still waits
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // The preview set-up sizes the view by the preview's aspect.
        assertNotEquals(ViewGroup.LayoutParams.MATCH_PARENT, activity.camera.getLayoutParams().width);
    }

    @Test
    public void profilePhotoByCameraIsSavedAndShown() {
        ShadowChoreographer.setPaused(true); // the profile's fish: see ProfileTest
        click(R.id.profile_top);
        click(R.id.profile_frame);
        shoot();
        click(R.id.camera_check);
        // The taken picture is written as profile_img.jpg in the app's files. The same Bitmap
        // object is both the static profileIcon and the one the profile's image view shows.
        assertTrue(new File(activity.getFilesDir(), "profile_img.jpg").exists());
        assertSame(MainActivity.profileIcon, ((BitmapDrawable) ((ImageView) activity
                .findViewById(R.id.profile_icon)).getDrawable()).getBitmap());
    }

    @Test
    public void galleryPictureIsTurnedByItsExifOrientation() throws Exception {
        ShadowChoreographer.setPaused(true);
        // Builds a 40×20 JPEG tagged ROTATE_90. Turned by 90 degrees, it should be saved 20 wide
        // and 40 tall, which the asserts check.
        File picked = new File(activity.getFilesDir(), "picked.jpg");
        FileOutputStream out = new FileOutputStream(picked);
        Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        ExifInterface exif = new ExifInterface(picked.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        click(R.id.profile_top);
        click(R.id.profile_frame);
        click(R.id.camera_gallery);
        // Answers the gallery request as if the user had picked the file, giving a file Uri for
        // it.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(),
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        idle(1000);
        Bitmap saved = BitmapFactory.decodeStream(
                new FileInputStream(new File(activity.getFilesDir(), "profile_img.jpg")));
        assertEquals(20, saved.getWidth());
        assertEquals(40, saved.getHeight());
        // Finding profile_name shows the profile screen is back after the pick.
        assertNotNull(activity.findViewById(R.id.profile_name));
    }
}
