package com.telratro.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.funxl.cattranslator.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shares a picture and a text through the system share chooser.
 */
public class Share {

    /**
     * Request code of the chooser; the gallery pick uses 1 and the billing client its own.
     */
    private static final int SHARE_REQUEST_CODE = 2;

    private Activity activity;

    public Share(Activity activity) {
        this.activity = activity;
    }

    /**
     * Saves the picture as name + ".png" in the app's external files, where other apps can read
     * it, and opens the chooser with the picture and the text.
     */
    public void shareButtons(Bitmap bitmap, String name, String text) {
        // The same name overwrites the picture of an earlier share.
        File file = new File(activity.getExternalFilesDir(null), name + ".png");
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            // No chooser opens when the picture can't be written.
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        intent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivityForResult(
                Intent.createChooser(intent, activity.getString(R.string.sharewith)),
                SHARE_REQUEST_CODE);
    }

    /**
     * Returns 0 for the result of its own chooser, which needs nothing more, and 1 for any other
     * result so the caller passes it on.
     */
    public int activityResultVK(int requestCode, int resultCode, Intent data) {
        // resultCode and data are not looked at, so a cancelled share also returns 0.
        if (requestCode == SHARE_REQUEST_CODE) return 0;
        return 1;
    }
}
