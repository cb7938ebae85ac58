/*
 * Function object that fetches the SharedViewModel through Koin's getViewModel, using a qualifier,
 * an optional Bundle supplier, an owner supplier and parameters saved for a later call.
 */
package com.miriria.presentation.activities

import android.os.Bundle

import androidx.activity.ComponentActivity

import org.koin.androidx.viewmodel.ViewModelOwner
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

import shared.SharedViewModel

class ViewModelLazyFactory(
    private val activity: ComponentActivity,
    private val qualifier: Qualifier?,
    private val state: (() -> Bundle)?,
    private val owner: () -> ViewModelOwner,
    private val parameters: ParametersDefinition?,
) : () -> SharedViewModel {
    /**
     * Which instance is returned depends on the store the owner supplier points to; the same store
     * yields the same existing view model.
     */
    override fun invoke(): SharedViewModel =
        activity.getViewModel(qualifier, state, owner, SharedViewModel::class, parameters)
}
