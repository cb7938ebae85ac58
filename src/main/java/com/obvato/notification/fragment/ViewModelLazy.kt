/*
 * A zero-argument function that gets a NotificationViewModel for a fragment through Resolver,
 * forwarding the qualifier and the optional store, factory and extras producers.
 */
package com.obvato.notification.fragment

import androidx.fragment.app.Fragment
import kotlin.jvm.internal.Lambda
import qualifier.Qualifier
import resolver.Resolver
import viewmodel.NotificationViewModel

class ViewModelLazy(
    private val owner: Fragment,
    private val qualifier: Qualifier?,
    private val storeProducer: Function0<Any?>?,
    private val factoryProducer: Function0<Any?>?,
    private val extrasProducer: Function0<Any?>?
) : Lambda<NotificationViewModel>(0), Function0<NotificationViewModel> {

    /**
     * The producers are passed as functions, not values, so Resolver decides whether and when to
     * call them.
     */
    override fun invoke() = Resolver.resolve(
        owner,
        qualifier,
        storeProducer,
        factoryProducer,
        NotificationViewModel::class,
        extrasProducer
    )
}
