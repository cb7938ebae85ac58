/*
 * Lazily supplies an EditCoverViewModel tied to an activity. It forwards the activity, optional
 * qualifier, optional saved-state producer, owner factory, class and optional parameters to
 * wh0.a_2.a, where the fragment variants call wh0.b_2.a instead.
 */
package com.miriria.creator.ui

import android.os.Bundle

import androidx.activity.ComponentActivity

import viewmodel.EditCoverViewModel

internal class EditCoverActivityC(
    private val activity: ComponentActivity,
    private val qualifier: ki0.a_2?,
    private val state: (() -> Bundle)?,
    private val owner: () -> uh0.a_2,
    private val parameters: (() -> Any?)?,
) : () -> EditCoverViewModel {

    override fun invoke(): EditCoverViewModel =
        wh0.a_2.a(activity, qualifier, state, owner, EditCoverViewModel::class, parameters)
}
