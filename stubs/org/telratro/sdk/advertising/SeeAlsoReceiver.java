// Stand-in for the app maker's SDK org.telratro.sdk.advertising.SeeAlsoReceiver (not served here):
// the callback the app's activity implements.
package org.telratro.sdk.advertising;

import android.graphics.Bitmap;

public interface SeeAlsoReceiver {
    void onSeeAlsoReceived(String successText, Bitmap icon, Runnable clickAction);
}
