/*
 * Supplies a FeedConfigService on demand, resolving it on every invoke through c0_2 from the
 * stored callbacks, qualifier, parameters and the FeedConfigService class.
 */
package com.miriria.feed

import android.content.ComponentCallbacks
import feedservice.FeedConfigService
import ki0.a_2
import la0.c0_2

class FeedFragmentLazyServiceD(
    private val callbacks: ComponentCallbacks,
    private val qualifier: a_2?,
    private val parameters: (() -> Any?)?
) : () -> FeedConfigService {
    override fun invoke(): FeedConfigService {
        return c0_2.a(callbacks).g(FeedConfigService::class, qualifier, parameters)
    }
}
