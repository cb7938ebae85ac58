/*
 * Function object that fetches the VideoDetailViewModel through Koin's getViewModel. It stores the
 * activity, the qualifier, the optional Bundle supplier, the owner supplier and the parameters so
 * that the fetch can run later.
 */
package com.miriria.presentation.activities

import android.os.Bundle

import androidx.activity.ComponentActivity

import org.koin.androidx.viewmodel.ViewModelOwner
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

import videodetail.VideoDetailViewModel

class ViewModelLazyProvider(
    private val activity: ComponentActivity,
    private val qualifier: Qualifier?,
    private val state: (() -> Bundle)?,
    private val owner: () -> ViewModelOwner,
    private val parameters: ParametersDefinition?,
) : () -> VideoDetailViewModel {
    /**
     * The owner supplier picks the ViewModelStore, and a store that already holds a matching view
     * model returns that one rather than creating another.
     */
    override fun invoke(): VideoDetailViewModel =
        activity.getViewModel(qualifier, state, owner, VideoDetailViewModel::class, parameters)
}
