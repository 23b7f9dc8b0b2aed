// Stand-in for the app maker's SDK org.telratro.sdk.WazzAdvertising (not served here): there is no
// ad service here, so no ad is ever ready and no see-also offer comes.
package org.telratro.sdk;

import android.app.Activity;

import org.telratro.sdk.advertising.SeeAlsoReceiver;

public class WazzAdvertising {

    public WazzAdvertising(Activity activity) {
    }

    public void loadAd(boolean fullScreen) {
        // No ad service: nothing loads.
    }

    public void loadSeeAlso(SeeAlsoReceiver receiver) {
        // No ad service: the receiver is never called.
    }

    public boolean isAdReady() {
        return false;
    }

    public void showAd() {
        // No ad is ever ready, so nothing is shown.
    }
}
