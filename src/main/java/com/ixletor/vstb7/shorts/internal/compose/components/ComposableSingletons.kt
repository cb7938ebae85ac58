/*
 * Holds three shared lambda instances, one per component, each built once by d_2.c from a
 * stateless object with a fixed integer key and false.
 */
package com.ixletor.vstb7.shorts.internal.compose.components

import b2.y0_2
import e2.l_2
import ic0.g0_2
import m2.d_2
import vc0.p_2
import vc0.q_2

internal object ComposableSingletons {

  internal object BottomBarKt {

    /**
     * The key -1101405010 is the same integer BottomBarLambda passes to o_2.U, and the result is
     * cast to the q_2 type that object implements.
     */
    internal val lambda_1: q_2<y0_2, l_2, Int, g0_2> =
        d_2.c(
            -1101405010,
            false,
            BottomBarLambda) as q_2<y0_2, l_2, Int, g0_2>
  }

  internal object EpisodeSelectorHeaderBarKt {

    internal val lambda_1: p_2<l_2, Int, g0_2> =
        d_2.c(
            521473372,
            false,
            EpisodeSelectorHeaderBarLambda) as p_2<l_2, Int, g0_2>
  }

  internal object TimelineBarKt {

    internal val lambda_1: q_2<y0_2, l_2, Int, g0_2> =
        d_2.c(
            -1808368576,
            false,
            TimelineBarLambda) as q_2<y0_2, l_2, Int, g0_2>
  }
}
