/*
 * Forwards player events from the React Native layer to the Conviva SDK through one shared
 * reporter. Callers first build or inject a content video analytics session and an ad analytics
 * session. onContentPlaybackStart then sends the content metadata and caches the stream URL and
 * viewer ID, which reportAdStarted later reuses for ad metadata. Ad events go to the ad session.
 * Player state changes are forwarded only while the player looked up in QpNxgPlayerModule is
 * playing an ad. A STOPPING state and release both remove the player's reporter from
 * QpNxgPlayerModule.
 */
package com.ixletor

import android.content.Context

import com.conviva.sdk.ConvivaAdAnalytics
import com.conviva.sdk.ConvivaAnalytics
import com.conviva.sdk.ConvivaSdkConstants
import com.conviva.sdk.ConvivaVideoAnalytics
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.ReadableMap
import com.google.ads.interactivemedia.v3.api.AdsLoader
import com.ixletor.playback.QpNxgPlayerModule
import com.ixletor.vstb7.player.Player
import com.ixletor.vstb7.player.ad.AdContentTimePosition
import com.ixletor.vstb7.player.ad.AdInfo
import com.ixletor.vstb7.player.model.BufferingState
import com.ixletor.vstb7.player.model.PlaybackState

class QPNxgConvivaReporter {
    /**
     * Set by onContentPlaybackStart; reportAdStarted sends "NA" while it is still null.
     */
    var streamURL: String? = null
    var isLive: Boolean = true
    /**
     * Set by onContentPlaybackStart; reportAdStarted sends "ANONYMOUS" while it is still null.
     */
    var viewerId: String? = null
    /**
     * Content session, set by initVideoAnalytics or buildConvivaAnalytics; every content report is
     * skipped while it is null.
     */
    var videoAnalytics: ConvivaVideoAnalytics? = null
    /**
     * Ad session, set by initAdVideoAnalytics, buildConvivaAnalytics or initAdSession; every ad
     * report is skipped while it is null.
     */
    var adAnalytics: ConvivaAdAnalytics? = null
    
    companion object {
        private var instance: QPNxgConvivaReporter? = null

        /**
         * Creates the shared reporter on the first call. The second null check inside the lock
         * stops two threads that both saw null from each creating an instance.
         */
        fun getInstance(): QPNxgConvivaReporter {
            return instance ?: synchronized(QPNxgConvivaReporter::class.java) {
                instance ?: QPNxgConvivaReporter().also { instance = it }
            }
        }
    }


    /**
     * Looks up the player registered under playerId in QpNxgPlayerModule. A null result makes
     * callers skip their ad-only work.
     */
    fun getPlayer(playerId: Int): Player? {
        return QpNxgPlayerModule.playerFor(playerId)
    }

    fun initConviva(context: Context, gatewayURL: String?, customerKey: String) {
        val settings = HashMap<String, Any>()
        gatewayURL?.let { settings[ConvivaSdkConstants.GATEWAY_URL] = it }
        ConvivaAnalytics.init(context, customerKey, settings)
    }


    /**
     * Releases the ad session but keeps the reference in adAnalytics.
     */
    fun releaseAdAnalytics() {
        adAnalytics?.release()
    }

    /**
     * Marks an ad break on the content session as a server-side ad played by the content player.
     */
    fun reportAdBreakStarted() {
        videoAnalytics?.reportAdBreakStarted(ConvivaSdkConstants.AdPlayer.CONTENT, ConvivaSdkConstants.AdType.SERVER_SIDE)
    }

    fun reportAdBreakEnded() {
        videoAnalytics?.reportAdBreakEnded()
    }

    /**
     * Has the same effect as releaseAdAnalytics.
     */
    fun releaseAdSession() {
        adAnalytics?.release()
    }

    /**
     * Builds the content metadata and reports the playback request on the session passed in, not
     * on the videoAnalytics field. A missing key falls back to "NA", viewerId to "ANONYMOUS" and
     * isLive to false. If options is null, every value takes its default.
     */
    fun onContentPlaybackStart(videoAnalytics: ConvivaVideoAnalytics, playerData: ReadableMap, options: ReadableMap?) {
        val metadata: HashMap<String, Any?> = HashMap()

        // Stored in the field so that reportAdStarted can reuse it in ad metadata.
        streamURL = if(playerData.hasKey("mediaURL") == true) playerData.getString("mediaURL") else "NA"

        // Stored in the field so that reportAdStarted can reuse it in ad metadata.
        isLive = if(options?.hasKey("isLive") == true) options.getBoolean("isLive") else false
        viewerId = if(options?.hasKey("viewerId") == true) options.getString("viewerId") else "ANONYMOUS"
        val assetName = if(options?.hasKey("mediaName") == true) options.getString("mediaName") else "NA"
        val playerName = if(options?.hasKey("playerName") == true) options.getString("playerName") else "NA"
        // The brand key fills both affiliate here and brand below.
        val affiliate = if(options?.hasKey("brand") == true) options.getString("brand") else "NA"
        val id = if(options?.hasKey("assetId") == true) options.getString("assetId") else "NA"
        val name = if(options?.hasKey("assetProvider") == true) options.getString("assetProvider") else "NA"
        val channel = if(options?.hasKey("channel") == true) options.getString("channel") else "NA"
        val contentCategory = if(options?.hasKey("contentCategory") == true) options.getString("contentCategory") else "NA"
        val contentType = if(options?.hasKey("contentType") == true) options.getString("contentType") else "NA"
        val episodeNumber = if(options?.hasKey("episodeNumber") == true) options.getString("episodeNumber") else "NA"
        val showTitle = if(options?.hasKey("showTitle") == true) options.getString("showTitle") else "NA"
        val seasonNumber = if(options?.hasKey("seasonNumber") == true) options.getString("seasonNumber") else "NA"
        val seriesName = if(options?.hasKey("seriesName") == true) options.getString("seriesName") else "NA"
        val genre = if(options?.hasKey("genre") == true) options.getString("genre") else "NA"
        val primaryGenre = if(options?.hasKey("primaryGenre") == true) options.getString("primaryGenre") else "NA"
        val brand = if(options?.hasKey("brand") == true) options.getString("brand") else "NA"
        val cdnName = if(options?.hasKey("cdnName") == true) options.getString("cdnName") else "NA"
        
        metadata["Conviva.streamUrl"] = streamURL
        metadata["Conviva.assetName"] = assetName
        metadata["Conviva.isLive"] = isLive
        metadata["Conviva.playerName"] = playerName
        metadata["Conviva.viewerId"] = viewerId
        metadata["c3.cm.affiliate"] = affiliate
        metadata["c3.cm.id"] = id
        metadata["c3.cm.name"] = name
        metadata["c3.cm.channel"] = channel
        metadata["c3.cm.contentType"] = contentType
        metadata["c3.cm.episodeNumber"] = episodeNumber
        metadata["c3.cm.showTitle"] = showTitle
        metadata["c3.cm.categoryType"] = contentCategory
        metadata["c3.cm.seasonNumber"] = seasonNumber
        metadata["c3.cm.seriesName"] = seriesName
        // The keys cross over: primaryGenre fills c3.cm.genre, and genre fills c3.cm.genreList.
        metadata["c3.cm.genre"] = primaryGenre
        metadata["c3.cm.genreList"] = genre
        metadata["c3.cm.brand"] = brand
        metadata["Conviva.defaultResource"] = cdnName

        videoAnalytics.reportPlaybackRequested(metadata)

    }



    /**
     * Calls remove with playerId on the reporter collection that QpNxgPlayerModule holds; this
     * reporter's own sessions are not released.
     */
    fun release(playerId: Int) {
        QpNxgPlayerModule.convivaReporterList.remove(playerId)
    }

    fun initVideoAnalytics(convivaAnalytics: ConvivaVideoAnalytics) {
        videoAnalytics = convivaAnalytics
    }

    fun initAdVideoAnalytics(convivaAdAnalytics: ConvivaAdAnalytics) {
        adAnalytics = convivaAdAnalytics
    }

    /**
     * STARTED and LOADED both count as PLAYING, LOADING counts as BUFFERING, and any state not
     * listed becomes UNKNOWN.
     */
    private fun getConvivaPlaybackState(playbackState: PlaybackState): ConvivaSdkConstants.PlayerState {
        return when (playbackState) {
            PlaybackState.PAUSED -> {
                ConvivaSdkConstants.PlayerState.PAUSED
            }
            PlaybackState.STARTED -> {
                ConvivaSdkConstants.PlayerState.PLAYING
            }
            PlaybackState.LOADED -> {
                ConvivaSdkConstants.PlayerState.PLAYING
            }
            PlaybackState.LOADING -> {
                ConvivaSdkConstants.PlayerState.BUFFERING
            }
            PlaybackState.STOPPING -> {
                ConvivaSdkConstants.PlayerState.STOPPED
            }
            else -> {
                ConvivaSdkConstants.PlayerState.UNKNOWN
            }
        }
    }

    /**
     * Reports state only to the ad session, and only while the player is playing an ad. In that
     * case playbackState must be a PlaybackState, because the cast below throws otherwise.
     */
    fun onStateChange(playbackState: Any, bufferingState: BufferingState, playerId: Int) {
        // STOPPING removes the player's reporter first, yet an ad state is still reported for this
        // same call.
        if (playbackState == PlaybackState.STOPPING) {
            release(playerId)
        }
        val player = getPlayer(playerId)
        if (player?.isPlayingAd == true) {
            var state: PlaybackState = playbackState as PlaybackState
            // Active buffering overrides the playback state. For example, PAUSED with ACTIVE
            // buffering is sent as LOADING, which maps to BUFFERING.
            if (bufferingState == BufferingState.ACTIVE) {
                state = PlaybackState.LOADING
            }
            adAnalytics?.reportAdMetric("Conviva.playback_state", getConvivaPlaybackState(state))
        }
    }

    /**
     * Only to be called for AD playbacks.
     * @param message Error message.
     */
    fun recordAdError(message: String) {
        // Every ad error is reported with FATAL severity.
        adAnalytics?.apply {
            reportAdError(message, ConvivaSdkConstants.ErrorSeverity.FATAL)
        }
    }

    /**
     * Only to be called for AD playbacks.
     * @param bitRate AD's current bitrate.
     * @param adInfo AD's information.
     */
    fun reportAdStarted(bitRate: Int?, adInfo: AdInfo) {
        // Combines the cached content fields with the ad's info, starts the ad on the ad session,
        // then reports PLAYING and the bitrate.
        val metadata: HashMap<String, Any?> = HashMap()

        metadata["Conviva.viewerId"] = viewerId ?: "ANONYMOUS"
        metadata["Conviva.streamUrl"] = streamURL ?: "NA"
        metadata["Conviva.isLive"] = isLive
        metadata["Conviva.framework"] = "Google IMA"
        metadata["Conviva.frameworkVersion"] = "3.28.1"

        // The ad ID and position are added only when the ad carries break info.
        adInfo.adBreakInfo?.let {
            metadata["c3.ad.id"] = adInfo.adID
            metadata["c3.ad.position"] = getAdPositionLabel(it.contentTimePosition)
        }

        // Converts milliseconds to seconds by dividing by 1000.
        metadata["Conviva.duration"] = (adInfo.durationMs / 1000)

        adInfo.adVastProperties?.let {
            metadata["c3.ad.system"] = it.adSystem ?: "NA"
            metadata["c3.ad.creativeId"] = it.creativeId ?: "NA"
            // Both creative keys receive the same creative ID.
            metadata["c3.ad.firstCreativeId"] = it.creativeId ?: "NA"
            metadata["Conviva.assetName"] = it.adTitle ?: "NA"
        }
        metadata["c3.ad.technology"] = "Server Side"
        metadata["c3.ad.isSlate"] = false
        metadata["c3.ad.mediaFileApiFramework"] = "NA"
        metadata["c3.ad.adStitcher"] = "Google DAI"
        metadata["c3.ad.firstAdId"] = "NA"
        metadata["c3.ad.firstAdSystem"] = "NA"

        adAnalytics?.apply {
            reportAdStarted(metadata)
            reportAdMetric("Conviva.playback_state", ConvivaSdkConstants.PlayerState.PLAYING)
            // Integer division by 1000, so a bitRate of 2,500,000 is sent as 2500 and a null
            // bitRate is sent as 0.
            reportAdMetric("Conviva.playback_bitrate", (bitRate?.div(1000) ?: 0))
        }
    }

    fun recordAdEnded() {
        adAnalytics?.apply {
            reportAdEnded()
        }
    }

    /**
     * Always reports the failure on the content session. It also reports a fatal ad error when the
     * player is in the middle of an ad.
     */
    fun videoReportPlaybackError(message: String, playerId: Int) {
        videoAnalytics?.reportPlaybackFailed(message)
        val player = getPlayer(playerId)
        if (player?.isPlayingAd == true) {
            recordAdError(message)
        }
    }

    fun initAdSession(context: ReactContext, adsLoader: AdsLoader, videoAnalytics: ConvivaVideoAnalytics, url: String) {
        // The ad session is built from the passed videoAnalytics and stored before the throw, so
        // adAnalytics is replaced even though the call never returns normally.
        adAnalytics = ConvivaAnalytics.buildAdAnalytics(context, videoAnalytics)
        // The ad tags are never set up here, so this always fails after building the ad analytics.
        throw UninitializedPropertyAccessException("lateinit property tags has not been initialized")
    }

    fun buildConvivaAnalytics(context: Context) {
        // The content session must exist first, because the ad session is built from it.
        videoAnalytics = ConvivaAnalytics.buildVideoAnalytics(context)
        adAnalytics = ConvivaAnalytics.buildAdAnalytics(context, videoAnalytics)
    }

    fun convivaRecordMetrics(playerId: Int) {
        val player = getPlayer(playerId)
        // A missing player passes null to setPlayer.
        val playerInstance = player?.rawPlayer
        videoAnalytics?.setPlayer(playerInstance)
    }

    /**
     * The when covers every AdContentTimePosition value, so it needs no else branch, and a new
     * enum value would stop this from compiling.
     */
    fun getAdPositionLabel(adPosition: AdContentTimePosition): String {
        return when (adPosition) {
            AdContentTimePosition.POSTROLL -> {
                "Post-roll"
            }
            AdContentTimePosition.MIDROLL -> {
                "Mid-roll"
            }
            AdContentTimePosition.PREROLL -> {
                "Pre-roll"
            }
            AdContentTimePosition.UNKNOWN -> {
                "UNKNOWN"
            }
        }
    }
}
