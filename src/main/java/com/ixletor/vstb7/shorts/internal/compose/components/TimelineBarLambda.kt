/*
 * Three-argument lambda object with the same skip test as BottomBarLambda, whose drawing branch
 * makes only the o_2.U and o_2.T calls with key -1808368576.
 */
package com.ixletor.vstb7.shorts.internal.compose.components

import b2.y0_2
import e2.l_2
import e2.o_2
import ic0.g0_2
import vc0.q_2

internal object TimelineBarLambda : q_2<y0_2, l_2, Int, g0_2> {
  override fun G(p1: y0_2, p2: l_2, p3: Int): g0_2 {
    content(p1, p2, p3)
    return g0_2.a
  }

  fun content(it: y0_2, composer: l_2, changed: Int) {
      // Skip when nothing changed and the composer allows skipping
      if ((changed and 0x11) == 0x10 && composer.h()) { composer.J() }
      else {
          if (o_2.M()) {
              o_2.U(
                  -1808368576,
                  changed,
                  -1,
                  "com.ixletor.vstb7.shorts.internal.compose.components.ComposableSingletons\$TimelineBarKt.lambda-1.<anonymous> (TimelineBar.kt:71)",
              )
          }
          // o_2.T is called under its own o_2.M check, after nothing else has run in this branch.
          if (o_2.M()) {
              o_2.T()
          }
      }
    }

}
