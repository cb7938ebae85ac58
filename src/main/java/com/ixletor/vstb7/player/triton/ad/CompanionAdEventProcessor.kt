/*
 * Turns the ad cue point of a Triton stream into the companion ads of its VAST document: the
 * inline document when the cue point carries one, else the one downloaded from its URL. The
 * callback runs on the main thread, so its caller can show the ads at once.
 */
package com.ixletor.vstb7.player.triton.ad

import android.os.Handler
import android.os.Looper
import com.ixletor.vstb7.async.Callback
import com.ixletor.vstb7.error.Error
import com.ixletor.vstb7.player.triton.model.AdCuePointMetadata
import com.ixletor.vstb7.player.triton.model.ad.CompanionAd
import com.ixletor.vstb7.player.triton.model.ad.toCompanionAds
import com.ixletor.vstb7.util.VASTAdParser
import com.ixletor.vstb7.util.downloadVASTDocument

class CompanionAdEventProcessor {

    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Completes [callback] once: with the ad's companions (never an empty list), or with the
     * download or parse error, or an error when the cue point has no VAST or the ad no companion.
     */
    fun processCompanionAdEvent(adCuePointMetadata: AdCuePointMetadata?, callback: Callback<List<CompanionAd>, Error>) {
        val vastInline = adCuePointMetadata?.vastInline
        val vastRemote = adCuePointMetadata?.vastRemote
        when {
            !vastInline.isNullOrBlank() -> parseCompanionAds(vastInline, callback)
            !vastRemote.isNullOrBlank() -> downloadVASTDocument(vastRemote) { vastXML, error ->
                if (vastXML != null) parseCompanionAds(vastXML, callback) else complete(callback, null, error)
            }
            else -> complete(callback, null, Error.create(265985, "The ad cue point has no VAST document"))
        }
    }

    private fun parseCompanionAds(vastXML: String, callback: Callback<List<CompanionAd>, Error>) {
        VASTAdParser.parse(vastXML) { vastAd, error ->
            val companionAds = vastAd?.toCompanionAds()?.takeIf { it.isNotEmpty() }
            complete(callback, companionAds, if (companionAds != null) null else error ?: Error.create(265986, "The VAST ad has no companion ad"))
        }
    }

    private fun complete(callback: Callback<List<CompanionAd>, Error>, companionAds: List<CompanionAd>?, error: Error?) {
        mainHandler.post { callback.complete(companionAds, error) }
    }
}
