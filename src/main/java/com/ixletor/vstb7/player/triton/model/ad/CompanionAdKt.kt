/*
 * Turns parsed VAST companions into CompanionAd models and sends fire-and-forget HTTP GET pings
 * for click, creative-event and impression tracking. Each public tracker gets the platform default
 * HTTP client and a new CoroutineScope on Dispatchers.Default with a SupervisorJob. It then
 * launches one coroutine per URL, and that coroutine only enqueues the request. Outcomes are never
 * returned to the caller: a transport failure, or any status other than HTTP_STATUS_CODE_SUCCESS,
 * is only written to the player logger at trace level. No state is shared between calls.
 */
@file:JvmName("CompanionAdKt")

package com.ixletor.vstb7.player.triton.model.ad

import com.ixletor.vstb7.FoundationFactory
import com.ixletor.vstb7.http.Call
import com.ixletor.vstb7.http.Callback
import com.ixletor.vstb7.http.HttpClient
import com.ixletor.vstb7.http.HttpClientException
import com.ixletor.vstb7.player.triton.internal.defaultPlayerLogger
import com.ixletor.vstb7.util.VASTAd
import com.ixletor.vstb7.util.VASTCompanion
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Builds one CompanionAd per VAST companion and copies the ad-level title and impression URLs into
 * each one. An ad with three companions therefore yields three models that share the same
 * impression list. An ad with no companions yields an empty list.
 */
internal fun VASTAd.toCompanionAds(): List<CompanionAd> {
    val list = arrayListOf<CompanionAd>()

    (companions).forEach {
        list.add(
            CompanionAd(
                title,
                impressionTrackingURLs,
                it.companionWidth,
                it.companionHeight,
                it.companionResourceURI,
                it.companionAltText,
                it.companionClickThroughURL,
                it.companionClickTrackingURL,
                it.toTrackingEvents()
            )
        )
    }

    return list
}

/**
 * A null companionTrackingEvents gives an empty list rather than null, so CompanionAds built by
 * toCompanionAds always carry a non-null trackingEvents.
 */
internal fun VASTCompanion.toTrackingEvents(): List<TrackingEvent> {
    val list = arrayListOf<TrackingEvent>()

    companionTrackingEvents?.forEach {
        list.add(TrackingEvent(it.type, it.trackingResourceURI))
    }

    return list
}

/**
 * Called to track a click event on the ad when the ad is clicked, if clickTrackingURL is not null
 */
fun CompanionAd.trackAdClicks() {
    // Does nothing when clickTrackingURL is null; no client or scope is created in that case.
    clickTrackingURL?.let {
        FoundationFactory.defaultPlatformHttpClient().let { httpClient ->
            CoroutineScope(Dispatchers.Default + SupervisorJob()).launch {
                httpClient.callWith(Unit::class, Unit::class, {
                    url(it)
                    get()
                }).enqueue(object : Callback<Unit, Unit> {
                    override fun onFailure(call: Call<Unit, Unit>, exception: HttpClientException) {
                        defaultPlayerLogger.trace { "Ad Click tracking call has failed: ${exception.message}"}
                    }
                    override fun onResponse(call: Call<Unit, Unit>, response: Unit) {
                        val statusCode = call.response?.code
                        // Only exactly 200 counts as success, so a 204 or a 3xx code is also
                        // logged as failed. A null code covers a call that has no recorded
                        // response.
                        if (statusCode == null || statusCode != HTTP_STATUS_CODE_SUCCESS) {
                            defaultPlayerLogger.trace { "Ad Click tracking call has failed with http status code: $statusCode"}
                        }
                    }
                })
            }
        }
    }
}

/**
 * Called to track each tracking event associated with this ad, if trackingEvents is not null
 */
fun CompanionAd.trackAdCreatives() {
    // A null or empty event list skips client and scope creation entirely. Every event is pinged
    // whatever its type string says.
    trackingEvents?.takeIf { it.isNotEmpty() }?.let { events ->
        FoundationFactory.defaultPlatformHttpClient().let { httpClient ->
            CoroutineScope(Dispatchers.Default + SupervisorJob()).let { coroutineScope ->
                events.forEach {
                    trackCreativeViewEvent(httpClient, coroutineScope, it)
                }
            }
        }
    }
}

/**
 * Used by trackAdImpressions for each URL. The coroutine only enqueues the call, so it ends
 * quickly, and the outcome arrives later through the callback.
 */
private fun trackAdImpression(httpClient: HttpClient, coroutineScope: CoroutineScope, url: String) {
    coroutineScope.launch {
        httpClient.callWith(Unit::class, Unit::class, {
            url(url)
            get()
        }).enqueue(object : Callback<Unit, Unit> {
            override fun onFailure(call: Call<Unit, Unit>, exception: HttpClientException) {
                defaultPlayerLogger.trace { "Ad Impression tracking call has failed: ${exception.message}"}
            }
            override fun onResponse(call: Call<Unit, Unit>, response: Unit) {
                val statusCode = call.response?.code
                if (statusCode == null || statusCode != HTTP_STATUS_CODE_SUCCESS) {
                    defaultPlayerLogger.trace { "Ad Impression tracking call has failed with http status code: $statusCode"}
                }
            }
        })
    }
}

/**
 * Called to track all impressions of this ad that are listed in impressionTrackingURLs
 */
fun CompanionAd.trackAdImpressions() {
    // All impression URLs share one scope, and its SupervisorJob keeps one failing child coroutine
    // from cancelling the others.
    if (impressionTrackingURLs.isNotEmpty()) {
        FoundationFactory.defaultPlatformHttpClient().let { httpClient ->
            CoroutineScope(Dispatchers.Default + SupervisorJob()).let { coroutineScope ->
                for (url in impressionTrackingURLs) {
                    trackAdImpression(httpClient, coroutineScope, url)
                }
            }
        }
    }
}

/**
 * Follows the same request and logging pattern as trackAdImpression, but takes its URL from the
 * event's trackingResourceURI.
 */
private fun trackCreativeViewEvent(
    httpClient: HttpClient,
    coroutineScope: CoroutineScope,
    trackingEvent: TrackingEvent
) {
    coroutineScope.launch {
        httpClient.callWith(Unit::class, Unit::class, {
            url(trackingEvent.trackingResourceURI)
            get()
        }).enqueue(object : Callback<Unit, Unit> {
            override fun onFailure(call: Call<Unit, Unit>, exception: HttpClientException) {
                defaultPlayerLogger.trace { "Ad Creative View tracking call has failed: ${exception.message}"}
            }
            override fun onResponse(call: Call<Unit, Unit>, response: Unit) {
                val statusCode = call.response?.code
                if (statusCode == null || statusCode != HTTP_STATUS_CODE_SUCCESS) {
                    defaultPlayerLogger.trace { "Ad Creative View tracking call has failed with http status code: $statusCode"}
                }
            }
        })
    }
}

/**
 * All three tracking callbacks compare against this exact value, so no other 2xx code is accepted.
 */
internal const val HTTP_STATUS_CODE_SUCCESS = 200
