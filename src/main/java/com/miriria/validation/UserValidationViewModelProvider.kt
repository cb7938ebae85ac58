/*
 * Acts as a () -> ViewModel function that obtains a UserValidationViewModel through Koin's
 * getViewModel on the activity. It forwards the qualifier, the view-model store of the owner that
 * ownerProducer gives and the parameters; the saved-state producer is kept but not passed on (Koin 3.2
 * takes the saved state from the store owner).
 */
package com.miriria.validation

import android.os.Bundle

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModel

import org.koin.androidx.viewmodel.ViewModelOwner
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

import viewmodel.UserValidationViewModel

class UserValidationViewModelProvider(
    private val activity: ComponentActivity,
    private val qualifier: Qualifier?,
    private val state: (() -> Bundle)?,
    private val ownerProducer: () -> ViewModelOwner,
    private val parameters: ParametersDefinition?
) : () -> ViewModel {
    /**
     * Each call asks Koin again, so the activity must be usable as a Koin component when this is
     * invoked.
     */
    override fun invoke(): ViewModel {
        return activity.getViewModel<UserValidationViewModel>(qualifier, ownerProducer().storeOwner, parameters)
    }
}
