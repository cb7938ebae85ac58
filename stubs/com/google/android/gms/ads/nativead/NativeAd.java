// Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads is not served here): the
// called members only. No ad is ever filled: every load ends in the no-fill error, as an ad server with no ad does.
package com.google.android.gms.ads.nativead;

public abstract class NativeAd {
  public abstract String getHeadline();

  public abstract void destroy();

  public interface OnNativeAdLoadedListener {
    void onNativeAdLoaded(NativeAd nativeAd);
  }
}
