/*
 * Acts as a lazy producer. Each invoke looks up a RemoteDataSource by class, optional qualifier
 * and optional parameter producer, and returns it untyped, so the caller must cast it.
 */
package com.miriria.creator.ui

import android.content.ComponentCallbacks

import datasource.RemoteDataSource

// Resolves a RemoteDataSource from the root Koin scope
internal class AddMusicFragmentD(
    private val callbacks: ComponentCallbacks,
    private val qualifier: ki0.a_2?,
    private val parameters: (() -> Any?)?,
) : () -> Any? {

    override fun invoke(): Any? =
        sh0.a_2.a(callbacks).f().i().g(RemoteDataSource::class, qualifier, parameters)
}
