/*
 * Supplies a FeedService on demand: each invoke passes the stored callbacks, qualifier and
 * parameters, together with the FeedService class, to the c0_2 lookup.
 */
package com.miriria.feed

import android.content.ComponentCallbacks
import feedservice.FeedService
import ki0.a_2
import la0.c0_2

class FeedFragmentLazyServiceB(
    private val callbacks: ComponentCallbacks,
    private val qualifier: a_2?,
    private val parameters: (() -> Any?)?
) : () -> FeedService {
    override fun invoke(): FeedService {
        return c0_2.a(callbacks).g(FeedService::class, qualifier, parameters)
    }
}
