/*
 * Lazily supplies a WebViewViewModel tied to a fragment. invoke passes the fragment, optional
 * qualifier, optional saved-state producer, owner factory, class and optional parameters to one
 * call, so the result is typed and needs no cast.
 */
package com.miriria.creator.ui

import android.os.Bundle

import androidx.fragment.app.Fragment

import viewmodel.WebViewViewModel

internal class WebViewFragmentD(
    private val fragment: Fragment,
    private val qualifier: ki0.a_2?,
    private val state: (() -> Bundle)?,
    private val owner: () -> uh0.a_2,
    private val parameters: (() -> Any?)?,
) : () -> WebViewViewModel {

    override fun invoke(): WebViewViewModel =
        wh0.b_2.a(fragment, qualifier, state, owner, WebViewViewModel::class, parameters)
}
