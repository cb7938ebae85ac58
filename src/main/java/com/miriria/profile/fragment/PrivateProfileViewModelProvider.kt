/*
 * Wraps a lazy lookup of PrivateProfileViewModel as a plain function object, so it can back a by
 * lazy delegate. Invoking it forwards the fragment, qualifier, parameters, stateOwner function and
 * extras, together with the target class, to wh0.b_2.a. It returns that result unchanged.
 */
package com.miriria.profile.fragment

import androidx.fragment.app.Fragment
import viewmodel.PrivateProfileViewModel

class PrivateProfileViewModelProvider(
    val fragment: Fragment,
    val qualifier: ki0.a_2?,
    val parameters: (() -> Any?)?,
    val stateOwner: () -> uh0.a_2,
    val extras: (() -> Any?)?
) : () -> PrivateProfileViewModel {

    override fun invoke(): PrivateProfileViewModel {
        return wh0.b_2.a(
            fragment,
            qualifier,
            parameters,
            stateOwner,
            PrivateProfileViewModel::class,
            extras
        )
    }
}
