/*
 * Resolves the activity's view model through Koin's getViewModel, always requesting
 * CommentViewModel but exposing it only as ViewModel, so callers cast before using
 * comment-specific members. The qualifier, optional saved-state bundle supplier, owner producer
 * and parameters pass through untouched; a producer such as ActivityViewModelProvider decides
 * which owner holds the instance.
 */
package com.miriria.presentation.activities

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModel
import org.koin.androidx.viewmodel.ViewModelOwner
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import viewmodel.CommentViewModel

private class CommentViewModelLazyProvider(
    private val owner: ComponentActivity,
    private val qualifier: Qualifier?,
    private val state: (() -> Bundle)?,
    private val producer: () -> ViewModelOwner,
    private val parameters: ParametersDefinition?
) : () -> ViewModel {
    override fun invoke(): ViewModel =
        owner.getViewModel(
            qualifier,
            state,
            producer,
            CommentViewModel::class,
            parameters
        )
}
