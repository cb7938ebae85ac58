// Stand-in for the minified outside SDK initialiser fj.a_2 (a singleton started from Application.onCreate);
// the vendor code is not part of this code base, so it does nothing.
package fj;

import android.app.Application;

public class a_2 {
  private static final a_2 INSTANCE = new a_2();

  public static a_2 d() {
    return INSTANCE;
  }

  public void a(Application application, boolean enabled) {}
}
