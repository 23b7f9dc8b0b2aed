// Stand-in for Google's ad SDK com.google.android.gms.ads.InterstitialAd (not served here): no ad
// network is here, so no ad ever fills; isLoaded stays false and show has nothing to show.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    /**
     * The SDK throws on a second call.
     */
    public void setAdUnitId(String adUnitId) {
        // No ad network: the unit is never asked.
    }

    public void setAdListener(AdListener adListener) {
        // No ad ever fills, so the listener is never called.
    }

    public void loadAd(AdRequest request) {
        // No ad fills here, so the listener is never told of a loaded ad.
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
        // Nothing is loaded, so nothing is shown.
    }
}
