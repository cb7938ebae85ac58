/*
 * Fans out ad events to weakly held listeners on the main thread. It also carries the stream
 * loading error and the inactive-stream flag that the ads loader sets. Every AdEventListener
 * callback it receives is forwarded through forEachAdListener, so the caller's thread does not
 * decide where listeners run.
 */
package com.ixletor.vstb7.player.ima.internal.sdk

import com.ixletor.vstb7.error.Error
import com.ixletor.vstb7.player.ad.AdBreakInfo
import com.ixletor.vstb7.player.ad.AdEventListener
import com.ixletor.vstb7.player.ad.AdInfo
import com.ixletor.vstb7.player.ad.AdProgressInfo
import com.ixletor.vstb7.player.ad.AdTrackingEvent
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

internal class AdEventListenerProxy : AdEventListener {
    private var streamLoadingErrorInner: Error? = null

    internal var streamLoadingError: Error?
        get() = streamLoadingErrorInner
        set(value) {
            streamLoadingErrorInner = value
        }

    /**
     * Set to true when the SDK reports a LOAD error with the unknown error code.
     */
    internal var isStreamInactiveError: Boolean = false

    private val coroutineScope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    /**
     * Listeners are held weakly, so a collected listener is skipped during notification and pruned
     * on the next unregister. Registering the same listener twice gives two entries, and both are
     * notified.
     */
    private val adListeners = ArrayList<WeakReference<AdEventListener>>()
    private var cuePoints: LongArray? = null

    internal fun forEachAdListener(action: (AdEventListener) -> Unit) {
        // Main.immediate runs the loop inline when the caller is already on the main thread and
        // posts it to the main thread otherwise.
        coroutineScope.launch(Dispatchers.Main.immediate) {
            // Iterate over a snapshot so listeners may (un)register while being notified
            adListeners.toTypedArray().forEach { weakRef ->
                weakRef.get()?.let { adEventListener ->
                    action(adEventListener)
                }
            }
        }
    }

    fun registerAdListener(adListener: AdEventListener) {
        adListeners.add(WeakReference(adListener))
    }

    fun unregisterAdListener(adListener: AdEventListener) {
        // Removes every entry for this listener, duplicates included, along with any entry whose
        // referent has been collected.
        val listenersToRemove = adListeners.filter { adListenerWeakRef ->
            adListenerWeakRef.get() == null || adListenerWeakRef.get() == adListener
        }
        adListeners.removeAll(listenersToRemove)
    }

    override fun onAdCuePointsAvailable(cuePoints: LongArray) {
        this.cuePoints = cuePoints
        forEachAdListener {
            it.onAdCuePointsAvailable(cuePoints)
        }
    }

    override fun onAdBreakStart(adBreakInfo: AdBreakInfo?) {
        forEachAdListener {
            it.onAdBreakStart(adBreakInfo)
        }
    }

    override fun onAdPlaybackProgress(adProgresInfo: AdProgressInfo) {
        forEachAdListener {
            it.onAdPlaybackProgress(adProgresInfo)
        }
    }

    override fun onAdBreakEnd(adBreakInfo: AdBreakInfo?) {
        forEachAdListener {
            it.onAdBreakEnd(adBreakInfo)
        }
    }

    override fun onAdStart(adInfo: AdInfo) {
        forEachAdListener {
            it.onAdStart(adInfo)
        }
    }

    override fun onAdEnd(adInfo: AdInfo) {
        forEachAdListener {
            it.onAdEnd(adInfo)
        }
    }

    override fun onAdError(error: Error) {
        forEachAdListener {
            it.onAdError(error)
        }
    }

    override fun onAdTrackingEvent(adTrackingEvent: AdTrackingEvent) {
        forEachAdListener {
            it.onAdTrackingEvent(adTrackingEvent)
        }
    }

    override fun onAdRawEvent(adRawEvent: Any) {
        forEachAdListener {
            it.onAdRawEvent(adRawEvent)
        }
    }

}
