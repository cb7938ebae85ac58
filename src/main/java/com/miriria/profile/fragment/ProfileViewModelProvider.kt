/*
 * Function object for a lazy lookup of ProfileViewModel. Invoking it forwards the fragment,
 * qualifier, parameters, stateOwner function and extras, together with the ProfileViewModel class,
 * to wh0.b_2.a. It returns that result unchanged.
 */
package com.miriria.profile.fragment

import androidx.fragment.app.Fragment
import viewmodel.ProfileViewModel

class ProfileViewModelProvider(
    val fragment: Fragment,
    val qualifier: ki0.a_2?,
    val parameters: (() -> Any?)?,
    val stateOwner: () -> uh0.a_2,
    val extras: (() -> Any?)?
) : () -> ProfileViewModel {
    override fun invoke(): ProfileViewModel {
        return wh0.b_2.a(
            fragment,
            qualifier,
            parameters,
            stateOwner,
            ProfileViewModel::class,
            extras
        )
    }
}
