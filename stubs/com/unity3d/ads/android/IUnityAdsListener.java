// Stand-in for Unity's old rewarded-video SDK com.unity3d.ads.android.IUnityAdsListener (not served
// here): the callbacks the app implements.
package com.unity3d.ads.android;

public interface IUnityAdsListener {
    void onHide();

    void onShow();

    void onVideoStarted();

    void onVideoCompleted(String rewardItemKey, boolean skipped);

    void onFetchCompleted();

    void onFetchFailed();
}
