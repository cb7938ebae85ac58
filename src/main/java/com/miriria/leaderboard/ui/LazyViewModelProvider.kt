/*
 * Defers obtaining the fragment's view model until invoke. FragmentViewModels.obtain receives the
 * fragment, the qualifier, the owner and extras producers and the parameters. The class is fixed
 * to LeaderBoardViewModel, although the return type is the general ViewModel.
 */
package com.miriria.leaderboard.ui

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel

import injection.qualifier.InjectionQualifier
import injection.viewmodel.StoreOwnerHolder
import injection.viewmodel.fragment.FragmentViewModels
import viewmodel.LeaderBoardViewModel

import kotlin.jvm.internal.Lambda

/**
 * Every argument except fragment may be null and is forwarded as is.
 */
class LazyViewModelProvider(
    val fragment: Fragment,
    val qualifier: InjectionQualifier?,
    val ownerProducer: (() -> StoreOwnerHolder)?,
    val extrasProducer: (() -> Any?)?,
    val parameters: (() -> Any?)?
) : Lambda<ViewModel>(0),
    () -> ViewModel {
    override fun invoke(): ViewModel {
        return FragmentViewModels.obtain(
            fragment,
            qualifier,
            ownerProducer,
            extrasProducer,
            LeaderBoardViewModel::class,
            parameters
        )
    }
}
