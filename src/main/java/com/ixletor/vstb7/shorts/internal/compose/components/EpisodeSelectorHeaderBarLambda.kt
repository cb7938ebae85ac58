/*
 * Two-argument lambda object that draws the share drawable, tinted Color.primary with the
 * description "Share", through s_2.a, unless the changed bits and composer.h() send it to
 * composer.J() instead.
 */
package com.ixletor.vstb7.shorts.internal.compose.components

import b2.s_2
import com.ixletor.vstb7.shorts.R
import com.ixletor.vstb7.shorts.internal.theme.Color
import e2.l_2
import e2.o_2
import ic0.g0_2
import v3.c_2
import vc0.p_2

internal object EpisodeSelectorHeaderBarLambda : p_2<l_2, Int, g0_2> {
  override operator fun invoke(p1: l_2, p2: Int): g0_2 {
    content(p1, p2)
    return g0_2.a
  }

  fun content(composer: l_2, changed: Int) {
      // The test here is inverted from the other lambdas. With changed 2 and composer.h() true,
      // control goes to composer.J(). With changed 3, or with any changed value when h() is false,
      // the body runs.
      if ((changed and 3) != 2 || !composer.h()) {
          if (o_2.M()) {
              o_2.U(
                  521473372,
                  changed,
                  -1,
                  "com.ixletor.vstb7.shorts.internal.compose.components.ComposableSingletons\$EpisodeSelectorHeaderBarKt.lambda-1.<anonymous> (EpisodeSelectorHeaderBar.kt:124)",
              )
          }
          s_2.a(
              c_2.c(R.drawable.share, composer, 0),
              "Share",
              null,
              Color.primary,
              composer,
              3120,
              4,
          )
          if (o_2.M()) {
              o_2.T()
          }
      } else {
          composer.J()
      }
    }

}
