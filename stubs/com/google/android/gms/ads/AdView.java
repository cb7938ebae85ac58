// Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads is not served here): the
// called members only. No ad is ever filled: every load ends in the no-fill error, as an ad server with no ad does.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/** A banner slot; loadAd reports no fill to its listener on the main thread. */
public class AdView extends FrameLayout {
  private AdListener listener;
  private String adUnitId;
  private AdSize adSize;

  public AdView(Context context) {
    super(context);
  }

  public void setAdUnitId(String adUnitId) { this.adUnitId = adUnitId; }

  public void setAdSize(AdSize adSize) { this.adSize = adSize; }

  public void setAdListener(AdListener listener) { this.listener = listener; }

  public void loadAd(AdRequest request) {
    new Handler(Looper.getMainLooper()).post(() -> {
      if (listener != null) listener.onAdFailedToLoad(new LoadAdError(LoadAdError.ERROR_CODE_NO_FILL, "No fill.", "com.google.android.gms.ads"));
    });
  }

  public void destroy() { listener = null; }
}
