/*
 * Three-argument lambda object whose body makes one call to
 * androidx.compose.foundation.layout.d_2.a with a modifier built from h_2.j(0f), between optional
 * o_2.U and o_2.T calls.
 */
package com.ixletor.vstb7.shorts.internal.compose.components

import androidx.compose.foundation.layout.p_2
import androidx.compose.ui.d_2
import b2.y0_2
import e2.l_2
import e2.o_2
import ic0.g0_2
import n4.h_2
import vc0.q_2

internal object BottomBarLambda : q_2<y0_2, l_2, Int, g0_2> {
  /**
   * Forwards all three arguments to content and then returns g0_2.a, so the object can be stored
   * as the shared BottomBarKt lambda.
   */
  override fun G(p1: y0_2, p2: l_2, p3: Int): g0_2 {
    content(p1, p2, p3)
    return g0_2.a
  }

  fun content(it: y0_2, composer: l_2, changed: Int) {
      // Skip when nothing changed and the composer allows skipping
      if ((changed and 0x11) == 0x10 && composer.h()) { composer.J() }
      else {
          // This branch is reached, for example, with changed 0x11: it masks to 0x11, not 0x10, so
          // composer.h() is never consulted; changed 0x10 lands here only when h() is false.
          if (o_2.M()) {
              o_2.U(
                  -1101405010,
                  changed,
                  -1,
                  "com.ixletor.vstb7.shorts.internal.compose.components.ComposableSingletons\$BottomBarKt.lambda-1.<anonymous> (BottomBar.kt:165)",
              )
          }
          androidx.compose.foundation.layout.d_2.a(p_2.i(d_2.a_5, h_2.j(0f)), composer, 6)
          if (o_2.M()) {
              o_2.T()
          }
      }
    }

}
