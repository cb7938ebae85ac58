/*
 * Wraps a fragment as a () -> uh0.a_2 function that passes it in both argument positions to
 * uh0.a_2.c.a.
 */
package com.miriria.profile.fragment

import androidx.fragment.app.Fragment

class PrivateProfileScopeProvider(val fragment: Fragment) :
    () -> uh0.a_2 {
    override fun invoke(): uh0.a_2 {
        return uh0.a_2.c.a(fragment, fragment)
    }
}
