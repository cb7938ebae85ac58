/*
 * A zero-argument function that builds a fresh InitParams from the held fragment each time it is
 * invoked.
 */
package com.obvato.notification.fragment

import androidx.fragment.app.Fragment
import kotlin.jvm.internal.Lambda
import params.InitParams

class ProviderLazy(
    private val fragment: Fragment
) : Lambda<InitParams>(0), Function0<InitParams> {

    // The fragment serves as both owners.
    override fun invoke() = InitParams.create(
        fragment,
        fragment
    )
}
