/*
 * Acts as a lazy producer. Each invoke looks up the DeviceFetchMusicViewModel with the optional
 * qualifier and parameter producer, and returns it as Any?, so the caller must cast it.
 */
package com.miriria.creator.ui

import android.content.ComponentCallbacks

import music.DeviceFetchMusicViewModel

// Resolves a DeviceFetchMusicViewModel from the root Koin scope
internal class AddMusicFragmentC(
    private val callbacks: ComponentCallbacks,
    private val qualifier: ki0.a_2?,
    private val parameters: (() -> Any?)?,
) : () -> Any? {

    override fun invoke(): Any? =
        sh0.a_2.a(callbacks).f().i().g(DeviceFetchMusicViewModel::class, qualifier, parameters)
}
