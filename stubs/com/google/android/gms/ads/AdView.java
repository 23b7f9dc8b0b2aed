// Stand-in for Google's ad SDK com.google.android.gms.ads.AdView (not served here): a view layouts
// can inflate that shows a plain grey banner placeholder. No ad network is here, so loadAd never
// fills it.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

/**
 * A View here, not the SDK's ViewGroup.
 */
public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout's own background, if it gives one, is kept.
        if (getBackground() == null) setBackgroundColor(Color.parseColor("#e0e0e0"));
    }

    public void loadAd(AdRequest request) {
        // No ad fills here: the placeholder stays.
    }
}
