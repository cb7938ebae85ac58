/*
 * Supplies an AppService on demand, resolving it on every invoke from the stored callbacks,
 * qualifier and parameters plus the AppService class.
 */
package com.miriria.feed

import android.content.ComponentCallbacks
import appservice.AppService
import ki0.a_2
import la0.c0_2

class FeedFragmentLazyServiceC(
    private val callbacks: ComponentCallbacks,
    private val qualifier: a_2?,
    private val parameters: (() -> Any?)?
) : () -> AppService {
    override fun invoke(): AppService {
        return c0_2.a(callbacks).g(AppService::class, qualifier, parameters)
    }
}
