/*
 * Defines the analytics calls that the player and app code make, so that callers depend on the
 * interface rather than on the Conviva SDK. It covers the user, app lifecycle, session start,
 * cleanup, playback state, buffering, errors and ad break and ad events. Callers are expected to
 * call init, then initConvivaAnalyticsInstance, before reporting, and cleanupConvivaSession when a
 * playback ends.
 */
package tv.garrorel.app.presentation.conviva

import android.content.Context

import com.ixletor.vstb7.error.Error
import com.ixletor.vstb7.player.ad.AdInfo
import com.ixletor.vstb7.player.model.BufferingState
import com.ixletor.vstb7.player.model.PlaybackState

import tv.garrorel.app.domain.model.ResourceDomainModel
import tv.garrorel.app.network.model.EvergenAccountProfileResponse.GetAccountProfileResponseMessage
import tv.garrorel.app.network.model.EvergenGetContactResponse.GetContactResponseMessage.ContactMessage

/**
 * Sends playback and ad metadata to Conviva.
 */

interface IConvivaUtil {
    /**
     * A null profile clears the stored user.
     */
    fun setUser(accountProfileResponseMessage: GetAccountProfileResponseMessage?)
    fun setProfile(profile: ContactMessage?)
    fun init(context: Context)
    /**
     * Needs init to have run first.
     */
    fun initConvivaAnalyticsInstance(context: Context)
    fun appForeground()
    fun appBackground()
    /**
     * The map may be changed: implementations can add entries such as the viewer id.
     */
    fun triggerConvivaPlaybackStartEvent(
        playerData: HashMap<String?, Any?>,
        updateMetadata: Boolean
    )

    fun cleanupConvivaSession()
    fun clearConviva()
    fun setPlayer(player: Any)
    fun recordPlaybackError(message: String, error: Error)
    fun recordPlaybackState(state: PlaybackState)
    fun recordBufferingState(bufferingState: BufferingState)
    fun recordAdPlaybackState(playbackState: PlaybackState)
    fun recordAdBufferingState(bufferingState: BufferingState)
    fun recordAdBreakStart(isSSAI: Boolean)

    fun recordAdStart(
        bitRate: Int?,
        adInfo: AdInfo,
        resourceDomainModel: ResourceDomainModel
    )

    fun recordAdEnd()
    fun recordAdBreakEnd()
    fun recordAdError(error: Error)
    /**
     * Reports whether init has run and clearConviva has not undone it since.
     */
    val isInitalized: Boolean

}
