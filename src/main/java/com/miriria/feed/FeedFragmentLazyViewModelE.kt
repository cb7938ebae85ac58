/*
 * Produces an a_2 on demand by passing the same fragment twice to a_2.c.a.
 */
package com.miriria.feed

import androidx.fragment.app.p_2
import uh0.a_2

class FeedFragmentLazyViewModelE(private val fragment: p_2) : () -> a_2 {
    override fun invoke(): a_2 {
        return a_2.c.a(fragment, fragment)
    }
}
