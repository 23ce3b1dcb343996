// Stand-in for the Unity Ads SDK listener (com.unity3d.ads.IUnityAdsListener): the callbacks the game's ad classes implement.
package com.unity3d.ads;

public interface IUnityAdsListener {
    void onUnityAdsReady(String placementId);

    void onUnityAdsStart(String placementId);

    void onUnityAdsFinish(String placementId, UnityAds.FinishState result);

    void onUnityAdsError(UnityAds.UnityAdsError error, String message);
}
