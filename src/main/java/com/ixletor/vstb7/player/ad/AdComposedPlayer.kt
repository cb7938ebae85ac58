/*
 * Joins playback with ad management and keeps ad listeners as weak references, so registering one
 * does not keep it alive. Listeners are added by registerAdListener, removed along with collected
 * entries by unregisterAdListener, and called through forEachAdListener.
 */
package com.ixletor.vstb7.player.ad

import android.widget.FrameLayout
import com.ixletor.vstb7.player.Player
import com.ixletor.vstb7.player.ad.om.OpenMeasurementEventObserver
import com.ixletor.vstb7.player.model.PlayerContext
import java.lang.ref.WeakReference

interface AdComposedPlayer : Player, AdsManager {
    val adInsertionType: AdInsertionType?
    val adPlayerViews: List<FrameLayout>?
    val playerContext: PlayerContext
    @Deprecated("Use registerAdListener/unregisterAdListener functions instead")
    var adEventListener: AdEventListener?
    var omEventObserver: OpenMeasurementEventObserver?

    fun registerAdListener(adListener: AdEventListener) {
        // Registering the same listener twice adds two references; one unregister call removes
        // both.
        adListeners.add(WeakReference(adListener))
    }

    // Also drops references whose listener has already been collected.
    fun unregisterAdListener(adListener: AdEventListener) {
        // Matches are gathered first and removed afterwards, rather than removed while forEach
        // walks the list.
        val removeAdListener = mutableListOf<WeakReference<AdEventListener>>()
        adListeners.forEach { weakRef ->
            if (weakRef.get() == null || weakRef.get() == adListener) {
                removeAdListener.add(weakRef)
            }
        }
        adListeners.removeAll(removeAdListener)
    }

    val adListeners: MutableList<WeakReference<AdEventListener>>

    /** Skips the playing ad, where the ad player allows it. */
    fun skipAd() {}

    /** Leaves the playing ad break. */
    fun discardAdBreak() {}

    fun forEachAdListener(action: (AdEventListener) -> Unit) {
        // Iterates a copy, so listeners registered or unregistered inside a callback don't change
        // this pass; a collected reference is skipped without ending the loop.
        adListeners.toTypedArray().forEach { action.invoke(it.get() ?: return@forEach) }
    }
}
