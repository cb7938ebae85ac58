package com.ixletor.vstb7.player.ad

import com.ixletor.vstb7.error.Error

/**
 * Ad event listener notifying the Ad state and error.
 */
interface AdEventListener {

    /**
     * Notifies when ad starts
     */
    fun onAdStart(adInfo: AdInfo) {}

    /**
     * Notifies when ad ends
     */
    fun onAdEnd(adInfo: AdInfo) {}

    /**
     * Notifies when ad break starts
     */
    fun onAdBreakStart(adBreakInfo: AdBreakInfo?) {}

    /**
     * Notifies when ad break ends
     */
    fun onAdBreakEnd(adBreakInfo: AdBreakInfo?) {}

    /**
     * Notifies ad in progress
     */
    fun onAdPlaybackProgress(adProgresInfo: AdProgressInfo) {}

    /**
     * Notifies a detected ad errors
     */
    fun onAdError(error: Error) {}

    /**
     * Notifies available ad cue points
     */
    fun onAdCuePointsAvailable(cuePoints: LongArray) {}

    /**
     * Notifies an ad tracking event
     */
    fun onAdTrackingEvent(adTrackingEvent: AdTrackingEvent) {}

    /**
     * Callback function that provides implementation specific raw data in the format of last resort.
     */
    fun onAdRawEvent(adRawEvent: Any){}
}
