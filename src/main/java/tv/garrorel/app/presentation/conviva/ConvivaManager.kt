/*
 * Forwards app lifecycle, player and ad events to the Conviva SDK, turning this app's player enums
 * and ad models into Conviva keys and player states. The expected order is init, which starts the
 * SDK, then initConvivaAnalyticsInstance, which builds the video and ad analytics objects. After
 * that, triggerConvivaPlaybackStartEvent opens or updates a session, the record methods report
 * while it runs, and cleanupConvivaSession ends it. Reporting calls go through the nullable
 * analytics instances, so calls made before the build or after cleanup are dropped without error.
 * The stored account profile supplies the viewer id for both playback-start and ad-start data.
 */
package tv.garrorel.app.presentation.conviva

import android.content.Context

import com.conviva.sdk.ConvivaAdAnalytics
import com.conviva.sdk.ConvivaAnalytics
import com.conviva.sdk.ConvivaSdkConstants.AdPlayer
import com.conviva.sdk.ConvivaSdkConstants.AdType
import com.conviva.sdk.ConvivaSdkConstants.ErrorSeverity
import com.conviva.sdk.ConvivaSdkConstants.PlayerState
import com.conviva.sdk.ConvivaVideoAnalytics
import com.ixletor.vstb7.error.Error
import com.ixletor.vstb7.player.ad.AdContentTimePosition
import com.ixletor.vstb7.player.ad.AdInfo
import com.ixletor.vstb7.player.model.BufferingState
import com.ixletor.vstb7.player.model.PlaybackState

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.MutableStateFlow

import okhttp3.internal.toHexString

import tv.garrorel.app.domain.model.ResourceDomainModel
import tv.garrorel.app.network.model.EvergenAccountProfileResponse.GetAccountProfileResponseMessage
import tv.garrorel.app.network.model.EvergenGetContactResponse.GetContactResponseMessage.ContactMessage
import tv.garrorel.app.presentation.utils.hasValue
import tv.garrorel.app.presentation.utils.isLive

/**
 * Responsible in sending data to conviva for analytics and metrics
 */
class ConvivaManager(
    private val context: Context,
    private val coroutineDispatcher: CoroutineDispatcher
) : IConvivaUtil {
    /**
     * Set only by init and cleared only by clearConviva; it gates the foreground and background
     * reports, which are the only calls here that go to the SDK-level object without an instance.
     */
    var isInitialized = false

    /**
     * Latest account profile from setUser; its accountId becomes the viewer id, and while it is
     * null ad events use "ANONYMOUS" and playback data gets no viewer id.
     */
    private val _user =
        MutableStateFlow<GetAccountProfileResponseMessage?>(null)
    private val _profile = MutableStateFlow<ContactMessage?>(null)

    /**
     * Null until initConvivaAnalyticsInstance succeeds and again after cleanupConvivaSession or
     * clearConviva.
     */
    var videoAnalytics: ConvivaVideoAnalytics? = null
    /**
     * Built from videoAnalytics, so ad reports belong to the same content session.
     */
    var adAnalytics: ConvivaAdAnalytics? = null


    override fun setUser(accountProfileResponseMessage: GetAccountProfileResponseMessage?) {
        _user.value = accountProfileResponseMessage
    }

    override fun setProfile(profile: ContactMessage?) {
        _profile.value = profile
    }

    /**
     * Must run before the analytics instances are built, because the builders in
     * initConvivaAnalyticsInstance depend on the SDK being initialized.
     */
    override fun init(context: Context) {
        ConvivaAnalytics.init(
            context, "YOUR_CONVIVA_CUSTOMER_KEY"
        )
        isInitialized = true
    }

    /**
     * If either builder throws, the SDK is initialized instead and no retry happens in this call;
     * if only the ad builder failed, videoAnalytics keeps its new value.
     */
    override fun initConvivaAnalyticsInstance(context: Context) {
        try {
            videoAnalytics = ConvivaAnalytics.buildVideoAnalytics(context)
            adAnalytics = ConvivaAnalytics.buildAdAnalytics(context, videoAnalytics)
        } catch (e: Exception) {
            e.printStackTrace()
            this.init(context)
        }
    }


    /**
     * If conviva is not intialized, do nothing else, call ReportAppForegounded
     *
     */
    override fun appForeground() {
        if (isInitialized) {
            ConvivaAnalytics.reportAppForegrounded()
        }
    }

    /**
     * If conviva is not intialized, do nothing else, call reportAppBackgrounded
     */
    override fun appBackground() {
        if (isInitialized) {
            ConvivaAnalytics.reportAppBackgrounded()
        }
    }


    /**
     * Adds the viewer id to the caller's map itself. With updateMetadata true the data updates the
     * running session's content info; with false it requests a new playback session.
     */
    override fun triggerConvivaPlaybackStartEvent(
        playerData: HashMap<String?, Any?>,
        updateMetadata: Boolean
    ) {
        _user.value?.let {
            playerData.put("Conviva.viewerId", it.accountId.toString())
        }

        if (updateMetadata) {
            videoAnalytics?.setContentInfo(playerData)
        } else {
            videoAnalytics?.reportPlaybackRequested(playerData)
        }
    }

    /**
     * Ends playback before releasing, so the end report reaches a live instance; nulling both
     * instances makes later reports no-ops while the SDK itself stays initialized.
     */
    override fun cleanupConvivaSession() {
        videoAnalytics?.reportPlaybackEnded()
        videoAnalytics?.release()
        adAnalytics?.release()
        videoAnalytics = null
        adAnalytics = null
    }

    /**
     * Releases the whole SDK and drops both instances without first reporting playback end, so
     * init must run again before any further reporting.
     */
    override fun clearConviva() {
        ConvivaAnalytics.release()
        isInitialized = false
        videoAnalytics = null
        adAnalytics = null
    }

    override fun setPlayer(player: Any) {
        videoAnalytics?.setPlayer(player)
    }

    /**
     * Builds the failure map from the error, for example errorCode 255 becomes "ff", adds the
     * internal message and code when present, then ends the session so no further events attach to
     * the failed playback.
     */
    override fun recordPlaybackError(message: String, error: Error) {
        val playerInfo = HashMap<String, Any>()
        error.internalError?.errorMessage?.let {
            playerInfo["internalError"] = it
        }
        playerInfo["errorCode"] = error.errorCode.toHexString()

        error.internalError?.let {
            playerInfo["errorInternal"] = it.errorCode
        }

        videoAnalytics?.reportPlaybackFailed(message, playerInfo)
        cleanupConvivaSession()
    }

    /**
     * IDLE sends nothing at all; STARTED and LOADED both report PLAYING, and any state not listed
     * reports UNKNOWN.
     */
    override fun recordPlaybackState(state: PlaybackState) {
        if (state == PlaybackState.IDLE) {
            return
        }

        videoAnalytics?.reportPlaybackMetric(
            "Conviva.playback_state",
            when (state) {
                PlaybackState.PAUSED -> PlayerState.PAUSED
                PlaybackState.STARTED -> PlayerState.PLAYING
                PlaybackState.LOADING -> PlayerState.BUFFERING
                PlaybackState.LOADED -> PlayerState.PLAYING
                PlaybackState.STOPPING -> PlayerState.STOPPED
                else -> PlayerState.UNKNOWN
            }
        )
    }

    /**
     * ACTIVE buffering reports BUFFERING and INACTIVE reports PLAYING, using the same metric key
     * as recordPlaybackState, so the latest of the two calls sets the state.
     */
    override fun recordBufferingState(bufferingState: BufferingState) {
        videoAnalytics?.reportPlaybackMetric(
            "Conviva.playback_state",
            when (bufferingState) {
                BufferingState.ACTIVE -> PlayerState.BUFFERING
                BufferingState.INACTIVE -> PlayerState.PLAYING
                else -> PlayerState.UNKNOWN
            }
        )
    }

    /**
     * Same mapping as recordPlaybackState, but the metric goes to the ad analytics object.
     */
    override fun recordAdPlaybackState(playbackState: PlaybackState) {
        if (playbackState == PlaybackState.IDLE) {
            return
        }

        adAnalytics?.reportAdMetric(
            "Conviva.playback_state",
            when (playbackState) {
                PlaybackState.PAUSED -> PlayerState.PAUSED
                PlaybackState.STARTED -> PlayerState.PLAYING
                PlaybackState.LOADING -> PlayerState.BUFFERING
                PlaybackState.LOADED -> PlayerState.PLAYING
                PlaybackState.STOPPING -> PlayerState.STOPPED
                else -> PlayerState.UNKNOWN
            }
        )
    }

    override fun recordAdBufferingState(bufferingState: BufferingState) {
        adAnalytics?.reportAdMetric(
            "Conviva.playback_state",
            when (bufferingState) {
                BufferingState.ACTIVE -> PlayerState.BUFFERING
                BufferingState.INACTIVE -> PlayerState.PLAYING
                else -> PlayerState.UNKNOWN
            }
        )
    }

    /**
     * Reported on the video analytics with the CONTENT ad player; isSSAI true gives SERVER_SIDE
     * and false gives CLIENT_SIDE.
     */
    override fun recordAdBreakStart(isSSAI: Boolean) {
        videoAnalytics?.reportAdBreakStarted(
            AdPlayer.CONTENT, when (isSSAI) {
                true -> AdType.SERVER_SIDE
                else -> AdType.CLIENT_SIDE
            }
        )
    }

    override fun recordAdStart(
        bitRate: Int?,
        adInfo: AdInfo,
        resourceDomainModel: ResourceDomainModel
    ) {
        reportAdStarted(bitRate, adInfo, resourceDomainModel)
    }

    override fun recordAdEnd() {
        adAnalytics?.reportAdEnded()
    }

    override fun recordAdBreakEnd() {
        videoAnalytics?.reportAdBreakEnded()
    }

    /**
     * Every ad error is reported as FATAL, whatever the error.
     */
    override fun recordAdError(error: Error) {
        adAnalytics?.reportAdError(error.errorMessage, ErrorSeverity.FATAL)
    }

    /**
     * Exposes the field through the interface's property name.
     */
    override val isInitalized: Boolean
        get() = isInitialized


    /**
     * Because the when is used as a value, it must cover every AdContentTimePosition, so a new
     * position needs its own branch here.
     */
    private fun getAdPositionLabel(adPosition: AdContentTimePosition): String {
        return when (adPosition) {
            AdContentTimePosition.PREROLL -> "Pre-roll"
            AdContentTimePosition.POSTROLL -> "Post-roll"
            AdContentTimePosition.MIDROLL -> "Mid-roll"
            AdContentTimePosition.UNKNOWN -> "UNKNOWN"
        }
    }

    private fun reportAdStarted(
        bitRate: Int?,
        adInfo: AdInfo,
        resourceDomainModel: ResourceDomainModel
    ) {
        val adEventData = HashMap<String, Any>()

        // Falls back to "ANONYMOUS" when no account profile has been set.
        val userId = _user.value?.accountId ?: "ANONYMOUS"
        adEventData[VIEWER_ID] = userId

        adEventData[STREAM_URL] = resourceDomainModel.playbackURL ?: "NA"
        adEventData[IS_LIVE] = resourceDomainModel.type.isLive()

        adEventData["Conviva.framework"] = "Google IMA"
        adEventData["Conviva.frameworkVersion"] = "2.19.1"

        // The ad id, position label and ad duration are set only when break info exists; the
        // duration is durationMs divided by 1000.
        adInfo.adBreakInfo?.let {
            adEventData[AD_ID] = adInfo.adID
            adEventData[AD_POSITION] = this.getAdPositionLabel(it.contentTimePosition)
            adEventData[AD_DURATION] = adInfo.durationMs / 1000
        }

        // Written for every ad, with or without break info.
        adEventData[DURATION] = adInfo.durationMs / 1000

        // Any missing VAST field is sent as "NA"; creativeId counts as present only when hasValue
        // returns true.
        adInfo.adVastProperties?.let {
            adEventData[AD_SYSTEM] = it.adSystem ?: "NA"
            adEventData[AD_CREATIVE_ID] = if (it.creativeId.hasValue()) "${it.creativeId}" else "NA"
            adEventData[ASSET_NAME] = it.adTitle ?: "NA"
        }

        // These values are the same for every ad and do not come from adInfo or the resource.
        adEventData[AD_TECH] = "Server Side"
        adEventData[AD_IS_SLATE] = false

        adEventData[AD_MEDIA_FILE_FWK] = "NA"
        adEventData[CREATIVE_ID] = "NA"
        adEventData[AD_STITCHER] = "Google DAI"
        adEventData[AD_FIRST_ID] = "NA"
        adEventData[AD_FIRST_AD_SYS] = "NA"
        adEventData[UTM_URL] = "NA"

        // Sends the start first, then marks the ad as PLAYING, then sends the bitrate.
        adAnalytics?.reportAdStarted(adEventData)

        adAnalytics?.reportAdMetric(
            "Conviva.playback_state",
            PlayerState.PLAYING
        )

        // The bitrate is divided by 1000 with integer division, so 2500500 becomes 2500; a null
        // bitrate is sent as 0.
        adAnalytics?.reportAdMetric(
            "Conviva.playback_bitrate",
            if (bitRate != null) bitRate / 1000 else 0
        )
    }

}
