// Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads is not served here): the
// called members only. No ad is ever filled: every load ends in the no-fill error, as an ad server with no ad does.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
  public static final int ERROR_CODE_NO_FILL = 3;

  public LoadAdError(int code, String message, String domain) {
    super(code, message, domain);
  }
}
