// Stand-in for Google's ad SDK com.google.android.gms.ads.AdListener (not served here): the
// callbacks the app overrides. No ad ever loads here, so neither is called.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdLoaded() {
    }
}
