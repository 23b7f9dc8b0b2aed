/*
 * A SurfaceView that shows the live preview of the legacy android.hardware.Camera and captures
 * single frames as Bitmaps. onResume, toggleCamera and resumeCamera open the camera, and onPause
 * releases it. surfaceCreated runs when the system creates the surface, or directly through
 * open(). It attaches the preview and frame callback, applies the flash choice, resizes the view
 * to the preview's aspect ratio and starts the preview. shot() sets a flag, and the next preview
 * frame is converted to a rotated, view-sized Bitmap, stored in cam_bmp and handed to the
 * registered callback. setFrontCamera and enableFlash only store choices that the next open or
 * surface setup applies.
 */
package com.telratro.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class CameraView extends SurfaceView implements Camera.PreviewCallback, SurfaceHolder.Callback {
    private static final String TAG = "CameraFaceView";
    /**
     * The facing constant is passed as the camera id to Camera.open.
     */
    private int currentCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
    private android.hardware.Camera mCam;
    private SurfaceHolder mCamSH;
    private Context context;
    private BitmapFactory.Options options = new BitmapFactory.Options();

    /**
     * Set by shot() and cleared by the preview frame that performs the capture.
     */
    private boolean screenshot = false;
    /**
     * Read only in surfaceCreated, so a change applies at the next surface setup.
     */
    private boolean flashEnabled = false;

    public Bitmap cam_bmp = null;

    private int w, h;

    /**
     * When null, captures are kept only in cam_bmp.
     */
    private CameraViewCallback callback = null;

    public CameraView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public CameraView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    /**
     * Registering this as the holder callback is what makes the system call surfaceCreated once
     * the surface exists.
     */
    private void init(Context context, AttributeSet attrs, int defStyle) {
        this.context = context;
        mCamSH = getHolder();
        mCamSH.addCallback(this);
        mCamSH.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        setKeepScreenOn(true);
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

        try {
            // mCam is null when the camera has not been opened or opening it failed; then the
            // whole setup below is skipped.
            if (mCam != null) {
                mCam.setPreviewDisplay(mCamSH);
                mCam.setPreviewCallback(this);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (mCam != null) {
            Camera.Size previewSize = mCam.getParameters().getPreviewSize();
            // Aspect of the unrotated preview, e.g. 1280x720 gives 1.777.
            float aspect = (float) previewSize.width / previewSize.height;
            // The flash mode is only touched when the device reports a camera flash.
            if (checkFlash()) {
                Camera.Parameters p = mCam.getParameters();
                // An enabled flash stays lit as a torch for the whole preview.
                if (flashEnabled) {
                    p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    mCam.setParameters(p);
                } else {
                    p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    mCam.setParameters(p);
                }
            }

            int previewSurfaceWidth = getWidth();
            int previewSurfaceHeight = getHeight();
            RelativeLayout.LayoutParams lp = null;

            // Portrait preview is rotated, so the height follows the inverted aspect
            if (this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                mCam.setDisplayOrientation(90);
                w = previewSurfaceWidth;
                // E.g. a 720-pixel-wide view with aspect 1.777 gets h = 1279 after the cast.
                h = (int) (previewSurfaceWidth * aspect);

                lp = new RelativeLayout.LayoutParams(w, h);
                lp.topMargin = 0;
                // Negative by the amount the computed height exceeds the current one, e.g. -279
                // for a 1000-pixel-tall view, so the taller preview can extend below the view's
                // slot.
                lp.bottomMargin = -(h - getHeight());
            } else {
                mCam.setDisplayOrientation(0);
                w = previewSurfaceWidth;
                // Landscape keeps the aspect unrotated: a 1280-pixel-wide view with aspect 1.777
                // gets h = 720.
                h = (int) (previewSurfaceWidth / aspect);
                lp = new RelativeLayout.LayoutParams(w, h);
                lp.topMargin = 0;
                lp.bottomMargin = -(h - getHeight());
            }

            // Fixes the surface buffer to the computed size so the preview is not stretched to the
            // old view bounds.
            getHolder().setFixedSize(w, h);
            setLayoutParams(lp);
            Log.d("eee", "set size " + w + "x" + h);

            mCam.startPreview();
        }
    }

    public boolean checkFlash() {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    /**
     * Only stores the choice; call open() or wait for the next surface creation to apply it.
     */
    public void enableFlash(boolean enable) {
        flashEnabled = enable;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    /**
     * Reruns the full surface setup with this view's own holder after the camera changes.
     */
    private void surfaceCreated() {
        surfaceCreated(mCamSH);
    }

    public interface CameraViewCallback {
        public void OnShot(Bitmap img);
    }

    public void setCallback(CameraViewCallback callback) {
        this.callback = callback;
    }

    /**
     * The capture happens asynchronously on the next preview frame, through the callback set in
     * surfaceCreated.
     */
    public void shot() {
        screenshot = true;
    }


    /**
     * The preview callback is cleared before release so no frame arrives for a released camera. An
     * open failure is swallowed and leaves mCam null, and the setup call then does nothing.
     */
    public void toggleCamera() {

        if (mCam != null) {
            mCam.setPreviewCallback(null);
            mCam.stopPreview();
            mCam.release();
            mCam = null;
        }

        if (currentCameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
            currentCameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
        } else {
            currentCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
        }
        try {

            mCam = Camera.open(currentCameraId);

        } catch (Exception e) {
        }
        surfaceCreated();
    }

    /**
     * Releases and reopens the camera with the current facing unchanged (both branches keep the
     * same value), then reruns the surface setup.
     */
    public void resumeCamera() {

        if (mCam != null) {
            mCam.setPreviewCallback(null);
            mCam.stopPreview();
            mCam.release();
            mCam = null;
        }


        if (currentCameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
            currentCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
        } else {
            currentCameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
        }
        try {

            mCam = Camera.open(currentCameraId);

        } catch (Exception e) {
        }
        surfaceCreated();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {

        Camera.Parameters params = camera.getParameters();
        int width = params.getPreviewSize().width;
        int height = params.getPreviewSize().height;

        // Cleared first so one shot() call yields exactly one captured frame.
        if (screenshot) {
            screenshot = false;

            ByteArrayOutputStream outstr = new ByteArrayOutputStream();
            Rect rect = new Rect(0, 0, width, height);
            // NV21 preview bytes are compressed to JPEG at quality 100 and decoded as RGB_565,
            // which turns the raw frame into a Bitmap.
            YuvImage yuvimage = new YuvImage(data, ImageFormat.NV21, width, height, null);
            yuvimage.compressToJpeg(rect, 100, outstr);
            options.inPreferredConfig = Bitmap.Config.RGB_565;

            // The frame is turned as the preview is: a quarter turn in portrait, none in landscape.
            int angle = getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE ? 90 : 0;
            // The front camera's frame is mirrored as well as rotated.
            if (currentCameraId == Camera.CameraInfo.CAMERA_FACING_BACK)
                cam_bmp = RotateBitmap(BitmapFactory.decodeByteArray(outstr.toByteArray(), 0, outstr.size(), options), angle, false);
            else
                cam_bmp = RotateBitmap(BitmapFactory.decodeByteArray(outstr.toByteArray(), 0, outstr.size(), options), angle, true);

            if (this.getWidth() > width || this.getHeight() > height) {
                cam_bmp = Bitmap.createScaledBitmap(cam_bmp, getWidth(), getHeight(), false);
            }

            // Whenever the view has a nonzero size, the result is stretched to exactly that size,
            // e.g. 720x1279, whatever the preview size was.
            if (getWidth() > 0 && getHeight() > 0)
                cam_bmp = Bitmap.createScaledBitmap(cam_bmp, getWidth(), getHeight(), false);
            if (callback != null && cam_bmp != null)
                callback.OnShot(cam_bmp);
        }
    }

    /**
     * preScale mirrors horizontally before postRotate turns the image, and createBitmap returns a
     * new filtered bitmap without changing the source.
     */
    public static Bitmap RotateBitmap(Bitmap source, float angle, boolean flip) {
        Matrix matrix = new Matrix();
        if (flip)
            matrix.preScale(-1.0f, 1.0f);
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Releases the camera so it is free while paused; call onResume and then open() to show the
     * preview again.
     */
    public void onPause() {
        if (mCam != null) {
            mCam.setPreviewCallback(null);
            mCam.stopPreview();
            mCam.release();
            mCam = null;
        }
    }

    /**
     * Only opens the camera; the preview starts in surfaceCreated. A failure is swallowed and
     * leaves mCam null.
     */
    public void onResume() {
        try {

            mCam = Camera.open(currentCameraId);

        } catch (Exception e) {
        }
    }

    public void open() {
        surfaceCreated();
    }

    /**
     * Has effect only on devices with more than one camera, and only at the next open.
     */
    public void setFrontCamera() {
        if (Camera.getNumberOfCameras() > 1)
            currentCameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
    }
}
