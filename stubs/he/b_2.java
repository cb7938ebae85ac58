// Stand-in for the minified outside start hook he.b_2 (a vendor agent started first thing in
// Application.onCreate); the vendor code is not part of this code base, so it does nothing.
package he;

import android.app.Application;

public class b_2 {
  public static void a(Application application) {}
}
