/*
 * Obtains the SoundDetailViewModel for a fragment through Koin, forwarding the qualifier, the
 * view-model store of the owner that ownerProducer gives and the parameters; the saved-state producer is
 * kept but not passed on (Koin 3.2 takes the saved state from the store owner).
 */
package com.miriria.sound.ui

import android.os.Bundle
import androidx.fragment.app.Fragment
import org.koin.androidx.viewmodel.ViewModelOwner
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import soundviewmodels.SoundDetailViewModel

/**
 * Provides values of type [SoundDetailViewModel]
 */
class SoundDetailViewModelProvider(
    private val fragment: Fragment,
    private val qualifier: Qualifier?,
    private val state: (() -> Bundle)?,
    private val ownerProducer: () -> ViewModelOwner,
    private val parameters: ParametersDefinition?
) : () -> SoundDetailViewModel {
    /**
     * The owner producer decides whose store holds the view model. SoundFragmentOwnerProvider, for
     * example, ties it to the fragment itself, so repeated invokes return the same instance while
     * that store lives.
     */
    override fun invoke(): SoundDetailViewModel =
        fragment.getViewModel<SoundDetailViewModel>(qualifier, { ownerProducer().storeOwner }, parameters)
}
