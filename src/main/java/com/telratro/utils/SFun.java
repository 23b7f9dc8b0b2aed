package com.telratro.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

/**
 * Stored values, the saved profile picture, the full-screen ad timing and helpers for a picked
 * image.
 */
public class SFun {

    /**
     * The full-screen ad at start is due again this many milliseconds (one day) after the last
     * one was shown.
     */
    private static final long WAZZ_AD_INTERVAL = 24 * 60 * 60 * 1000L;

    private Context context;

    public SFun(Context context) {
        this.context = context;
    }

    /**
     * Values are kept in the same store the services read, so both use ServiceClosedApp's methods.
     */
    public String getVar(String key) {
        return ServiceClosedApp.getVar(key);
    }

    public void setVar(String key, String val) {
        ServiceClosedApp.setVar(key, val);
    }

    /**
     * Reads a picture saved by saveImage; null when there is none.
     */
    public Bitmap loadImage(String name) {
        File file = new File(context.getFilesDir(), name);
        if (!file.exists()) return null;
        // decodeFile also returns null when the file exists but can't be decoded.
        return BitmapFactory.decodeFile(file.getPath());
    }

    /**
     * Saves the picture as a JPEG under the name in the app's own files.
     */
    public void saveImage(String name, Bitmap bitmap) {
        try {
            // MODE_PRIVATE replaces any earlier file of that name.
            FileOutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE);
            // Quality 90 of 100. A failed write is dropped silently, and loadImage then finds no
            // file or an older one.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (IOException e) {
        }
    }

    /**
     * True when no full-screen ad was shown yet or the last one ("wazzad_showtime", in ms) is at
     * least WAZZ_AD_INTERVAL ago.
     */
    public boolean checkWazzAdShow() {
        String showTime = getVar("wazzad_showtime");
        if (showTime.equals("")) return true;
        long curTime = Calendar.getInstance().getTimeInMillis();
        // Shown at 1,000,000 ms and now 87,400,000 ms gives 86,400,000, exactly the interval, so
        // the ad is due. A stored value that is not a number makes parseLong throw.
        return curTime - Long.parseLong(showTime) >= WAZZ_AD_INTERVAL;
    }

    /**
     * The file path of a picked image: a file Uri's own path, or the media store's DATA column
     * for a content Uri; null when the media store has none.
     */
    public static String getPath(Context context, Uri uri) {
        // A file Uri needs no query; its path is returned as it stands.
        if ("file".equalsIgnoreCase(uri.getScheme())) return uri.getPath();
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null) return null;
        String path = null;
        if (cursor.moveToFirst())
            path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
        cursor.close();
        return path;
    }

    /**
     * The rotation in degrees (0, 90, 180 or 270) stored in the image file's EXIF data; 0 when it
     * has none or can't be read. The picture is found by its path only.
     */
    public static int getCameraPhotoOrientation(Context context, Uri imageUri, String imagePath) {
        int rotate = 0;
        try {
            ExifInterface exif = new ExifInterface(imagePath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // Any other value, the flipped ones included, leaves 0.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
            }
        } catch (Exception e) {
        }
        // Any failure to read, including a null or unreadable path, also gives 0.
        return rotate;
    }
}
