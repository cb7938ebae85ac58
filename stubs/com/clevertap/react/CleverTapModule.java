// Stand-in for com.clevertap.react.CleverTapModule (clevertap-react-native, served only by npm): keeps the URI
// the app was opened with for the CleverTap JavaScript side.
package com.clevertap.react;

import android.net.Uri;

public class CleverTapModule {
  private static Uri initialUri;

  public static void setInitialUri(Uri uri) {
    initialUri = uri;
  }

  public static Uri getInitialUri() {
    return initialUri;
  }
}
