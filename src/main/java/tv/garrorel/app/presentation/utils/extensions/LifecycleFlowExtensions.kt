/*
 * Collection starts each time the owner reaches STARTED, is cancelled when it falls below, and
 * begins a fresh collect on the next start; everything ends with the owner's lifecycleScope.
 */
package tv.garrorel.app.presentation.utils.extensions

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/** Collects [flow] while [owner] is at least started. */
fun <T> collectLifecycleFlow(owner: LifecycleOwner, flow: Flow<T>, collect: suspend (T) -> Unit) {
    owner.lifecycleScope.launch {
        // repeatOnLifecycle suspends until the owner is destroyed, so it runs inside launch.
        owner.repeatOnLifecycle(Lifecycle.State.STARTED) { flow.collect(collect) }
    }
}

/** Like [collectLifecycleFlow], but a new value cancels the block still running for the old one. */
fun <T> collectLatestLifecycleFlow(owner: LifecycleOwner, flow: Flow<T>, collect: suspend (T) -> Unit) {
    owner.lifecycleScope.launch {
        owner.repeatOnLifecycle(Lifecycle.State.STARTED) { flow.collectLatest(collect) }
    }
}

/**
 * JvmName avoids a JVM signature clash with the top-level function, whose parameters compile the
 * same.
 */
@JvmName("collectLifecycleFlowOf")
fun <T> LifecycleOwner.collectLifecycleFlow(flow: Flow<T>, collect: suspend (T) -> Unit) =
    collectLifecycleFlow(this, flow, collect)

/**
 * The same clash is avoided for the latest variant.
 */
@JvmName("collectLatestLifecycleFlowOf")
fun <T> LifecycleOwner.collectLatestLifecycleFlow(flow: Flow<T>, collect: suspend (T) -> Unit) =
    collectLatestLifecycleFlow(this, flow, collect)
