// Stand-in for the minified outside hook oh0.c_2 (called first in MainActivity.onCreate, a splash-screen
// show); the vendor code is not part of this code base, so it does nothing.
package oh0;

import android.app.Activity;

public class c_2 {
  public static void f(Activity activity) {}
}
