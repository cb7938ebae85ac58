/*
 * Its g returns uh0.a_2.c.a called with the held fragment as both arguments.
 */
package com.miriria.creator.ui.square

import androidx.fragment.app.p_2

import wc0.q_2

class EditorFragmentViewModelLazy(
    private val fragment: p_2
) : q_2<uh0.a_2>(0),
    vc0.a_2<uh0.a_2> {
    override fun g() = uh0.a_2.c.a(fragment, fragment)
}
