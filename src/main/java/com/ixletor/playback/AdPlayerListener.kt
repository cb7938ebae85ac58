/*
 * Forwards one player's ad events to JS as device events named after the callbacks (onAdStart, onAdEnd,
 * onAdBreakStart, …), each with the playerID, and reports ad starts, ends, breaks and errors to the
 * player's Conviva reporter when it has one.
 */
package com.ixletor.playback

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactContext
import com.ixletor.ConversionUtils
import com.ixletor.vstb7.error.Error
import com.ixletor.vstb7.player.ad.AdBreakInfo
import com.ixletor.vstb7.player.ad.AdEventListener
import com.ixletor.vstb7.player.ad.AdInfo
import com.ixletor.vstb7.player.ad.AdProgressInfo
import com.ixletor.vstb7.player.ad.AdTrackingEvent

/**
 * One instance per player: every JS event is emitted with playerID, and Conviva calls go to that
 * player's reporter. In each ad callback the Conviva report comes before the JS event.
 */
class AdPlayerListener(private val reactContext: ReactContext, private val playerID: Int) : AdEventListener {
    /**
     * A getter, so the reporter list is read on each event; a reporter added or removed after this
     * listener was built is picked up. When there is none, Conviva reporting is skipped.
     */
    private val conviva get() = QpNxgPlayerModule.convivaReporterList[playerID]

    override fun onAdStart(adInfo: AdInfo) {
        conviva?.reportAdStarted(null, adInfo)
        reactContext.emitPlayerEvent("onAdStart", playerID) { putMap("adInfo", PlaybackConversionUtils.toWritableMap(adInfo)) }
    }

    override fun onAdEnd(adInfo: AdInfo) {
        conviva?.recordAdEnded()
        reactContext.emitPlayerEvent("onAdEnd", playerID) { putMap("adInfo", PlaybackConversionUtils.toWritableMap(adInfo)) }
    }

    /**
     * The break info may be null; then the adBreakInfo key is left out of the event.
     */
    override fun onAdBreakStart(adBreakInfo: AdBreakInfo?) {
        conviva?.reportAdBreakStarted()
        reactContext.emitPlayerEvent("onAdBreakStart", playerID) { adBreakInfo?.let { putMap("adBreakInfo", PlaybackConversionUtils.toWritableMap(it)) } }
    }

    override fun onAdBreakEnd(adBreakInfo: AdBreakInfo?) {
        conviva?.reportAdBreakEnded()
        reactContext.emitPlayerEvent("onAdBreakEnd", playerID) { adBreakInfo?.let { putMap("adBreakInfo", PlaybackConversionUtils.toWritableMap(it)) } }
    }

    /**
     * Progress goes only to JS; it is not reported to Conviva.
     */
    override fun onAdPlaybackProgress(adProgresInfo: AdProgressInfo) =
        reactContext.emitPlayerEvent("onAdPlaybackProgress", playerID) { putMap("adProgressInfo", PlaybackConversionUtils.toWritableMap(adProgresInfo)) }

    override fun onAdError(error: Error) {
        // Only the error message reaches Conviva, while JS gets the full error map.
        conviva?.recordAdError(error.errorMessage)
        reactContext.emitPlayerEvent("onAdError", playerID) { putMap("error", ConversionUtils.toErrorJS(error)) }
    }

    /**
     * Each cue point becomes a {position} map in ms, as a double, kept in the order the SDK gives
     * them.
     */
    override fun onAdCuePointsAvailable(cuePoints: LongArray) =
        reactContext.emitPlayerEvent("onAdCuePointsAvailable", playerID) {
            putArray("cuePoints", Arguments.createArray().apply { cuePoints.forEach { pushMap(PlaybackConversionUtils.toCuePointJS(it)) } })
        }

    /**
     * Only the event type string is sent, under adTrackingEvent.
     */
    override fun onAdTrackingEvent(adTrackingEvent: AdTrackingEvent) =
        reactContext.emitPlayerEvent("onAdTrackingEvent", playerID) { putString("adTrackingEvent", adTrackingEvent.eventType) }
}
