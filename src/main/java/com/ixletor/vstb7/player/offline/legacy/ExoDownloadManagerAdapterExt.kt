/*
 * Prepares media3 DownloadHelpers for a download request and then picks the streams to fetch.
 * prepareContent releases any helper cached for the request's URL, builds a new one on the main
 * dispatcher (with a DRM session manager for DASH, Smooth Streaming and HLS), stores it in
 * preparedDownloadHelpers keyed by media URL, and suspends until prepareAsync reports it prepared.
 * A prepared helper can then be passed to downloadLicense, which fetches license bytes through a
 * handler from licenseHandlerFactory. chooseStreams clears each period's selections, adds a video
 * selection capped near the preferred bitrate, and adds the preferred audio and text languages.
 * disposeContent releases the cached helper and removes it from the map.
 */
package com.ixletor.vstb7.player.offline.legacy

import android.content.Context
import android.net.Uri
import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.drm.DrmSession
import androidx.media3.exoplayer.offline.DownloadHelper
import androidx.media3.exoplayer.source.TrackGroupArray
import com.ixletor.vstb7.async.Result
import com.ixletor.vstb7.error.Error
import com.ixletor.vstb7.error.ErrorUtils
import com.ixletor.vstb7.player.internal.exo.util.buildDRMSessionManager
import com.ixletor.vstb7.player.model.MediaType
import com.ixletor.vstb7.player.offline.model.DownloadRequest
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * Slack in bits per second added to the chosen video bitrate when it becomes the maximum video
 * bitrate cap.
 */
const val ONE_KILO_BYTE: Int = 1024

/**
 * Returns an unprepared helper and stores it under request.mediaURL, overwriting any earlier entry
 * without releasing it, so callers such as prepareContent dispose first.
 */
internal suspend fun ExoDownloadManagerAdapter.downloadHelperFor(
    context: Context,
    request: DownloadRequest
): DownloadHelper {
    val uri = Uri.parse(request.mediaURL)
    val dataSourceFactory = downloadDataSourceFactory
    val renderersFactory = renderersFactory
    // Built for every request, though only the streaming branches below pass it on; a null license
    // URL is passed as an empty string.
    val drmSessionManager = buildDRMSessionManager(
        context,
        request.mediaURL,
        request.drmScheme,
        request.drmLicenseURL ?: "",
        request.id,
        drmDelegate,
        this,
        downloadLogger
    )
    val mediaItem = MediaItem.fromUri(uri)

    // Construction runs on the main dispatcher of the adapter's scope and is awaited, so this
    // function suspends until it finishes; the when must stay exhaustive over MediaType to compile
    // as an expression.
    val helperTask = coroutineScope.async(Dispatchers.Main) {
        when (request.mediaType) {
            MediaType.DASH, MediaType.SMOOTH_STREAMING, MediaType.HLS -> {
                DownloadHelper.forMediaItem(
                    mediaItem,
                    DownloadHelper.getDefaultTrackSelectorParameters(context),
                    renderersFactory,
                    dataSourceFactory,
                    drmSessionManager
                )
            }
            // This overload takes only the context and item, so the renderers, data source and DRM
            // objects built above are not used here.
            MediaType.OTHER -> {
                DownloadHelper.forMediaItem(context, mediaItem)
            }
        }
    }

    val helper = helperTask.await()

    downloadLogger.trace { "prepared helper for ${request.mediaURL}" }
    preparedDownloadHelpers[request.mediaURL] = helper

    return helper
}

/**
 * Does nothing when no helper is cached for the URL; otherwise releases it before removing the map
 * entry.
 */
internal fun ExoDownloadManagerAdapter.disposeDownloadHelper(request: DownloadRequest) {
    preparedDownloadHelpers[request.mediaURL]?.apply {
        downloadLogger.trace { "disposing helper ${request.mediaURL}" }
        release()
        preparedDownloadHelpers.remove(request.mediaURL)
    }
}

/**
 * Turns the callback-based prepare into a suspending call: onPrepared resumes with the helper,
 * ignoring tracksInfoAvailable, and onPrepareError rethrows the IOException to the caller.
 */
suspend fun DownloadHelper.prepareAsync(): DownloadHelper =
    suspendCancellableCoroutine<DownloadHelper> { cont ->
        cont.invokeOnCancellation {
            // Cancelling the waiting coroutine releases the helper.
            release()
        }

        val callback = object : DownloadHelper.Callback {
            override fun onPrepared(helper: DownloadHelper, tracksInfoAvailable: Boolean) {
                cont.resume(helper)
            }

            override fun onPrepareError(helper: DownloadHelper, e: IOException) {
                cont.resumeWithException(e)
            }
        }

        prepare(callback)
    }

internal suspend fun ExoDownloadManagerAdapter.prepareContent(
    context: Context,
    request: DownloadRequest
): DownloadHelper {
    // The whole dispose, build and prepare sequence runs on the IO dispatcher, and disposing first
    // releases any earlier helper before its map entry is replaced.
    return withContext(Dispatchers.IO) {
        disposeDownloadHelper(request)
        val helper = downloadHelperFor(context, request)
        helper.prepareAsync()
    }
}

internal fun ExoDownloadManagerAdapter.disposeContent(request: DownloadRequest) {
    disposeDownloadHelper(request)
}

/**
 * Yields Success with the license bytes, or Failure wrapping a DrmSessionException; any other
 * exception from the handler propagates to the caller.
 */
internal suspend fun ExoDownloadManagerAdapter.downloadLicense(
    request: DownloadRequest,
    helper: DownloadHelper
): Result<ByteArray, Error> {
    return withContext(Dispatchers.IO) {
        val licenseHandler = licenseHandlerFactory.createLicenseHandler(request.mediaType, request.drmScheme)
        try {
            Result.Success(licenseHandler.downloadLicense(request, helper))
        } catch (e: DrmSession.DrmSessionException) {
            downloadLogger.trace { "license_failure" }
            Result.Failure(
                ErrorUtils.Error(
                    8389125,
                    "Unable to Obtain License for the Download Candidate",
                    e
                )
            )
        }
    }
}

internal fun ExoDownloadManagerAdapter.chooseStreams(
    context: Context,
    request: DownloadRequest,
    helper: DownloadHelper
) {
    // Stream info is logged before any selection changes.
    printStreamInfo(helper)

    // Clear existing selections for every period
    with(helper) {
        // Clearing every period first means the additions below replace existing selections
        // instead of extending them.
        for (index in 0 until periodCount) {
            clearTrackSelections(index)
        }
    }

    addVideoStreamSelections(context, request, helper)
    addAudioStreams(request, helper)
    addTextStreams(request, helper)
}

internal fun ExoDownloadManagerAdapter.addVideoStreamSelections(
    context: Context,
    request: DownloadRequest,
    helper: DownloadHelper
) {
    val downloadTrackSelectionParams =
        DownloadHelper.getDefaultTrackSelectorParameters(context).buildUpon()
    val preferredValBitrate = request.downloadStreamPreference.preferredVideoVariant.bitRate
    // A bitrate of -1 means no cap: the default parameters are used unchanged.
    if (preferredValBitrate != -1) {
        val maxBitrate = getClosestBitrateFor(preferredValBitrate, helper)
        downloadLogger.trace { "choosing max bitrate as $maxBitrate for preferred value $preferredValBitrate" }
        // Example: preferred 1,500,000 with a closest available 1,200,000 gives a cap of
        // 1,201,024.
        downloadTrackSelectionParams.setMaxVideoBitrate(maxBitrate + ONE_KILO_BYTE)
    }

    val parameters = downloadTrackSelectionParams.build()
    // The same parameters are added to every period.
    for (index in 0 until helper.periodCount) {
        helper.addTrackSelection(index, parameters)
    }
}

internal fun ExoDownloadManagerAdapter.getClosestBitrateFor(
    preferredBitrate: Int,
    helper: DownloadHelper
): Int {
    // Only period 0 is inspected, and the first video renderer that has track groups decides the
    // result; with no periods or no such renderer the preferred bitrate is returned unchanged.
    if (helper.periodCount > 0) {
        with(helper.getMappedTrackInfo(0)) {

            for (rendererIndex in 0 until rendererCount) {
                val trackType = getRendererType(rendererIndex)
                val trackGroups = getTrackGroups(rendererIndex)
                val isRendererEnabled = trackGroups.length != 0
                if (!isRendererEnabled) {
                    continue
                }
                if (trackType == C.TRACK_TYPE_VIDEO) {
                    return getClosesBitrateInTrackGroupFor(preferredBitrate, trackGroups)
                }
            }
        }
    }

    // Only the no-period case is logged; a missing video renderer falls through silently.
    if (helper.periodCount <= 0) {
        downloadLogger.trace { "no periods found, sending back the preferredBitrate" }
    }

    return preferredBitrate
}

/**
 * Scans every format in every group; the strict comparison keeps the first match on ties. Example:
 * preferred 2000 with formats 1500, 2500, 1800 gives diffs 500, 500, 200, so 1800 is chosen. An
 * empty array returns the preferred value.
 */
fun getClosesBitrateInTrackGroupFor(
    preferredBitrate: Int,
    trackGroupArray: TrackGroupArray
): Int {
    var minBitrateDiff = Integer.MAX_VALUE
    var chosenBitrate = preferredBitrate

    for (trackGroupIndex in 0 until trackGroupArray.length) {
        val trackGroup = trackGroupArray[trackGroupIndex]
        for (formatIndex in 0 until trackGroup.length) {
            val format = trackGroup.getFormat(formatIndex)
            // A format whose bitrate is Format.NO_VALUE is compared as -1.
            val diff = abs(format.bitrate - preferredBitrate)
            if (diff < minBitrateDiff) {
                chosenBitrate = format.bitrate
                minBitrateDiff = diff
            }
        }
    }
    return chosenBitrate
}

/**
 * Logs only period 0 and skips renderers that have no track groups.
 */
internal fun ExoDownloadManagerAdapter.printStreamInfo(helper: DownloadHelper) {
    downloadLogger.trace { "===== stream_info ====" }

    if (helper.periodCount <= 0) {
        downloadLogger.trace { "media has no periods." }
        return
    }

    with(helper.getMappedTrackInfo(0)) {
        for (rendererIndex in 0 until rendererCount) {
            val rendererType = getRendererType(rendererIndex)
            val trackGroups = getTrackGroups(rendererIndex)
            val isRendererEnabled = trackGroups.length != 0
            if (isRendererEnabled) {
                printTrackGroupInfo(getRendererLabelFor(rendererType), trackGroups)
            }
        }
    }
    downloadLogger.trace { "===== stream_info-end ====" }
}

/**
 * Track types other than the four listed log a warning and are labelled UNKNOWN.
 */
internal fun ExoDownloadManagerAdapter.getRendererLabelFor(rendererType: Int) =
    when (rendererType) {
        C.TRACK_TYPE_DEFAULT -> "DEFAULT"
        C.TRACK_TYPE_VIDEO -> "VIDEO"
        C.TRACK_TYPE_AUDIO -> "AUDIO"
        C.TRACK_TYPE_TEXT -> "TEXT"
        else -> {
            downloadLogger.warn { "Unsupported Track Type $rendererType" }
            "UNKNOWN"
        }
    }

internal fun ExoDownloadManagerAdapter.printTrackGroupInfo(
    trackLabel: String,
    trackGroupArray: TrackGroupArray
) {
    if (trackGroupArray.isEmpty) {
        downloadLogger.trace { "$trackLabel: No Mapped Streams" }
        return
    }

    for (groupIndex in 0 until trackGroupArray.length) {
        with(trackGroupArray[groupIndex]) {
            // One trace line per track format in each group.
            for (trackIndex in 0 until length) {
                val format = getFormat(trackIndex)
                downloadLogger.trace { "$trackLabel: ${Format.toLogString(format)}" }
            }
        }
    }
}


fun addAudioStreams(
    request: DownloadRequest,
    helper: DownloadHelper
) {
    with(helper) {
        // Language codes are passed in the order of the preferred audio variants.
        addAudioLanguagesToSelection(*request.downloadStreamPreference.preferredAudioVariants
            .map { it.languageCode }
            .toTypedArray())
    }
}

fun addTextStreams(
    request: DownloadRequest,
    helper: DownloadHelper
) {
    with(helper) {
        // Passing true also selects text tracks whose language is undetermined, alongside the
        // listed codes.
        addTextLanguagesToSelection(true, /* selectUndeterminedTextLanguage */
            *request.downloadStreamPreference.preferredTextVariants
                .map { it.languageCode }
                .toTypedArray())
    }
}
