/*
 * A zero-argument function that, when invoked, fetches the NotificationService from the root scope
 * of the container that getKoin returns for the given callbacks.
 */
package com.obvato.notification.fragment

import android.content.ComponentCallbacks
import injection.getKoin
import kotlin.jvm.internal.Lambda
import qualifier.Qualifier
import service.NotificationService

class SecondInjection(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: Function0<Any?>?
) : Lambda<Any>(0), Function0<Any> {

    /**
     * Every call repeats the lookup; nothing is cached in this class.
     */
    override fun invoke() = getKoin(callbacks).registry.rootScope.get(
        NotificationService::class,
        qualifier,
        parameters
    )
}
