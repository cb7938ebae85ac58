/*
 * Helpers for a Media3 ExoPlayer adapter: they convert the app's track, seek, playback-action and
 * ad-overlay models to and from Media3 constants, probe the device (software or hardware decoders,
 * secure decoder limits, Widevine security level, network reachability), and decide from timeline
 * windows whether playback sits at the live edge. The functions keep no state of their own and
 * share only the module logger and the MediaDrm property-name constants. Each DRM helper opens and
 * releases its own MediaDrm instance per call.
 */
package com.ixletor.vstb7.player.internal.exo.util

import android.content.Context
import android.media.MediaCodecList
import android.media.MediaDrm
import android.media.UnsupportedSchemeException
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.support.v4.media.session.PlaybackStateCompat

import androidx.annotation.RequiresApi
import androidx.media3.common.AdOverlayInfo
import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.MimeTypes
import androidx.media3.common.Player
import androidx.media3.common.Timeline
import androidx.media3.common.util.Util
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.SeekParameters
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil
import androidx.media3.exoplayer.source.TrackGroupArray
import androidx.media3.exoplayer.trackselection.MappingTrackSelector

import com.ixletor.vstb7.logging.Logger
import com.ixletor.vstb7.player.ad.AdOverlayUIScope
import com.ixletor.vstb7.player.internal.exo.defaultAdapterLogger
import com.ixletor.vstb7.player.model.DRMScheme
import com.ixletor.vstb7.player.model.SeekPreference
import com.ixletor.vstb7.player.model.TrackVariantInfo

import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Read only below API 28, where MediaDrm has no openSessionCount accessor.
 */
private const val MEDIA_DRM_PROPERTY_NAME_NUMBER_OF_OPEN_SESSIONS = "numberOfOpenSessions"

private const val MEDIA_DRM_PROPERTY_NAME_SECURITY_LEVEL = "securityLevel"

private const val MEDIA_DRM_PROPERTY_VALUE_SECURITY_LEVEL_L1 = "L1"

/**
 * True only for a live, dynamic current item whose current window duration equals latestWindow's
 * after truncation to whole seconds, e.g. 120900 ms and 120100 ms both become 120 and match.
 */
internal fun isPlayerInLivePlaybackMode(exoPlayer: ExoPlayer, latestWindow: Timeline.Window): Boolean {
    if (exoPlayer.isCurrentMediaItemLive && exoPlayer.isCurrentMediaItemDynamic) {
        val currentWindowSeekableEnd = with(exoPlayer.currentTimeline) {
            // This return leaves the whole function, not just the with block, so an empty timeline
            // yields false.
            if (isEmpty) return false
            val currentWindow = getWindow(exoPlayer.currentMediaItemIndex, Timeline.Window())
            defaultAdapterLogger.trace { "Current window duration: ${currentWindow.durationMs}" }
            defaultAdapterLogger.trace { "Latest window duration: ${latestWindow.durationMs}" }
            TimeUnit.MILLISECONDS.toSeconds(currentWindow.durationMs)
        }
        val latestWindowSeekableEnd = TimeUnit.MILLISECONDS.toSeconds(latestWindow.durationMs)
        return (currentWindowSeekableEnd == latestWindowSeekableEnd)
    }

    return false
}

/**
 * Returns the window at the current media item index, or null when the timeline is empty, so
 * callers never index an empty timeline; each call allocates a fresh Window.
 */
internal fun getLatestWindow(player: ExoPlayer): Timeline.Window? {
    return with(player.currentTimeline) {
        defaultAdapterLogger.trace { "Is timeline empty $isEmpty" }

        if(isEmpty) {
            return null
        }

        getWindow(player.currentMediaItemIndex, Timeline.Window())
    }
}

internal fun TrackVariantInfo.Type.toExoTrackType(): Int {
    return when(this) {
        TrackVariantInfo.Type.UNKNOWN -> C.TRACK_TYPE_UNKNOWN
        TrackVariantInfo.Type.AUDIO -> C.TRACK_TYPE_AUDIO
        TrackVariantInfo.Type.VIDEO -> C.TRACK_TYPE_VIDEO
        TrackVariantInfo.Type.TEXT -> C.TRACK_TYPE_TEXT
    }
}

/**
 * Any Media3 type other than audio, video or text maps to UNKNOWN, so a round trip through
 * toExoTrackType can lose the original value.
 */
internal fun toVSTB7TrackType(type: Int): TrackVariantInfo.Type {
    return when(type) {
        C.TRACK_TYPE_AUDIO -> TrackVariantInfo.Type.AUDIO
        C.TRACK_TYPE_VIDEO -> TrackVariantInfo.Type.VIDEO
        C.TRACK_TYPE_TEXT -> TrackVariantInfo.Type.TEXT
        else -> TrackVariantInfo.Type.UNKNOWN
    }
}

/**
 * Visits formats group by group, passing the group index and the format's index within that group;
 * being inline, the action may return from the caller.
 */
internal inline fun TrackGroupArray.forEachFormat(action: (trackGroupIndex: Int, formatIndex: Int, Format) -> Unit) {
    for(trackGroupIndex in 0 until length) {
        val trackGroup = get(trackGroupIndex)

        for(formatIndex in 0 until trackGroup.length) {
            action(trackGroupIndex, formatIndex, trackGroup.getFormat(formatIndex))
        }
    }
}

/**
 * Calls action for every renderer whose reported type equals the mapped type; UNKNOWN matches
 * renderers that report C.TRACK_TYPE_UNKNOWN.
 */
internal inline fun MappingTrackSelector.MappedTrackInfo.forEachRendererOfType(
    type: TrackVariantInfo.Type,
    action: (rendererIndex: Int)->Unit
) {
    val rendererType = type.toExoTrackType()
    for(rendererIndex in 0 until rendererCount) {
        if(rendererType == getRendererType(rendererIndex)) {
            action(rendererIndex)
        }
    }
}

/**
 * Decides from the name alone: "arc." names are hardware, and known software prefixes or any name
 * outside the omx./c2. families are software. For example "OMX.SEC.avc.sw.dec" gives true, while
 * "OMX.qcom.video.decoder.avc" reaches else and gives false. The hevcswvdec check is an exact,
 * case-sensitive match, unlike the prefix checks.
 */
fun isSoftwareCodec(decoderName: String): Boolean {
    return when {
        decoderName.startsWith("arc.", ignoreCase = true) -> false

        decoderName.startsWith("omx.google.", ignoreCase = true)
                || decoderName.startsWith("omx.ffmpeg.", ignoreCase = true)
                || (decoderName.startsWith("omx.sec.", ignoreCase = true)
                && decoderName.contains(".sw.", ignoreCase = true))
                || decoderName == "omx.qcom.video.decoder.hevcswvdec"
                || decoderName.startsWith("c2.android.", ignoreCase = true)
                || decoderName.startsWith("c2.google.", ignoreCase = true)
                || (!decoderName.startsWith("omx.", ignoreCase = true)
                && !decoderName.startsWith("c2.", ignoreCase = true)) -> true

        else -> false
    }
}

/**
 * Scans all codecs for an exact canonical-name match and returns its isSoftwareOnly; the return
 * inside the inline lambda exits this function, and an unknown name gives false.
 */
@RequiresApi(Build.VERSION_CODES.Q)
fun isSoftwareCodecV29(decoderName: String): Boolean {
    return MediaCodecList(MediaCodecList.ALL_CODECS).codecInfos.firstNotNullOfOrNull {
        if (decoderName == it.canonicalName) return it.isSoftwareOnly
        else return@firstNotNullOfOrNull null
    } ?: false
}

/**
 * Encoders are skipped, and each decoder is logged at debug level as SOFTWARE or HARDWARE.
 */
@RequiresApi(Build.VERSION_CODES.Q)
fun logDecoderInfoV29(logger: Logger) {
    with(logger) {
        MediaCodecList(MediaCodecList.ALL_CODECS).codecInfos.forEach {
            val decoderType = if(it.isSoftwareOnly) "SOFTWARE" else "HARDWARE"
            if(!it.isEncoder) {
                debug { "Decoder: ${it.canonicalName}, Type: $decoderType" }
            }
        }
    }
}

/**
 * Looks up the secure decoder for the MIME type and returns -1 when there is none or it has no
 * capabilities.
 */
fun maxSupportedSecuredDecoders(codecMimeType: String, tunnelingMode: Boolean = false): Int {
    return MediaCodecUtil.getDecoderInfo(codecMimeType, /* secure=*/ true, tunnelingMode)
        ?.capabilities
        ?.maxSupportedInstances
        ?: -1
}

/**
 * For Widevine returns (open session count, max secure decoder instances); every other scheme
 * gives null. Constructing MediaDrm throws UnsupportedSchemeException when the scheme is
 * unsupported.
 */
@Throws(UnsupportedSchemeException::class)
fun captureCurrentDRMSessionContext(
    drm: DRMScheme = DRMScheme.WIDEVINE,
    mimeType: String = MimeTypes.VIDEO_H264,
    tunnelingMode: Boolean = false
): Pair<Int, Int>? {
    return when(drm) {
        DRMScheme.WIDEVINE -> {
            val currentOpenSessionCount = with(MediaDrm(C.WIDEVINE_UUID)) {
                try {
                    // From API 28 the count comes from openSessionCount; older releases parse the
                    // string property, and parseInt throws NumberFormatException on a non-numeric
                    // value.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        openSessionCount
                    }else {
                        getPropertyString(MEDIA_DRM_PROPERTY_NAME_NUMBER_OF_OPEN_SESSIONS).let {
                            Integer.parseInt(it)
                        }
                    }
                } finally {
                    // Runs in finally so the MediaDrm is released even when reading the count
                    // throws.
                    release()
                }
            }
            val maxSupportedSecuredDecoders = maxSupportedSecuredDecoders(mimeType, tunnelingMode)

            Pair(currentOpenSessionCount, maxSupportedSecuredDecoders)
        }
        else -> null
    }
}

/**
 * Returns a message only when open sessions exceed secure decoder instances. With no secure
 * decoder the maximum is -1, so even 0 open sessions (0 > -1) produces a message. An unsupported
 * scheme gives null.
 */
fun maybeGenerateDRMSessionContextErrorMessage(): String? {
    val drmSessionContext = try {
        captureCurrentDRMSessionContext()
    }catch (e: UnsupportedSchemeException) {
        defaultAdapterLogger.trace { "${e.message}" }
        return null
    }

    return drmSessionContext?.let {
        val (currentOpenSessionCount, maxSupportedSecuredDecoders) = it

        if(currentOpenSessionCount > maxSupportedSecuredDecoders) {
            "The value of currently opened DRM sessions ($currentOpenSessionCount) is greater than " +
                    "the value o maximum supported secured decoders ($maxSupportedSecuredDecoders)"
        }else {
            null
        }
    }
}

/**
 * Returns false when no secure decoder exists for mimeType and rethrows a decoder query failure as
 * IllegalStateException. Otherwise it compares the Widevine securityLevel property with "L1".
 */
@Throws(UnsupportedSchemeException::class)
fun isWidevineL1Available(mimeType: String = MimeTypes.VIDEO_H264): Boolean {
    return Util.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && try {
        // This return leaves the function early with false instead of creating a MediaDrm.
        MediaCodecUtil.getDecoderInfo(mimeType, true, false)
            ?: return false
    } catch (e: MediaCodecUtil.DecoderQueryException) {
        throw IllegalStateException(e)
    }.let {
        // Both release branches run before the comparison, so the instance is freed whatever the
        // property holds.
        val mediaDrm = MediaDrm(C.WIDEVINE_UUID)
        val securityLevelProperty = mediaDrm.getPropertyString(MEDIA_DRM_PROPERTY_NAME_SECURITY_LEVEL)

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            mediaDrm.release()
        }else {
            //FIXME Do I want to call the deprecated release() method for other versions of Android?
            mediaDrm.release()
        }

        return MEDIA_DRM_PROPERTY_VALUE_SECURITY_LEVEL_L1 == securityLevelProperty
    }
}

/**
 * From API 23, true only when an active network exists and reports the INTERNET capability. Older
 * releases check availability and connection on the active NetworkInfo. No active network gives
 * false.
 */
fun isNetworkConnected(appContext: Context): Boolean {
    val connectivityManager: ConnectivityManager = appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    var result = false

    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        connectivityManager.activeNetwork?.let {
            result = connectivityManager.getNetworkCapabilities(it)?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
        }
    }else {
        result = connectivityManager.activeNetworkInfo.let {
            it != null && it.isAvailable && it.isConnected
        }
    }

    return result
}

/**
 * Null string fields of Format fall back to TrackVariantInfo.UNKNOWN's values. Numeric fields are
 * copied unchanged, so unset ones keep Format.NO_VALUE.
 */
fun buildTrackVariantInfo(type: TrackVariantInfo.Type, format: Format): TrackVariantInfo {
    return TrackVariantInfo.Builder()
        .apply {
                type(type)
                languageCode(format.language ?: TrackVariantInfo.UNKNOWN.languageCode)
                mimeType(format.sampleMimeType ?: TrackVariantInfo.UNKNOWN.mimeType)
                id(format.id ?: TrackVariantInfo.UNKNOWN.id)
                bitRate(format.bitrate)
                codecs(format.codecs ?: TrackVariantInfo.UNKNOWN.codecs)
                channelCount(format.channelCount)
                sampleRate(format.sampleRate)
                width(format.width)
                height(format.height)

                // iso3LanguageCode is set only when a language is present, e.g. "en" becomes
                // "eng"; getISO3Language throws MissingResourceException for a tag with no
                // three-letter code.
                with(format.language) {
                    this?.let {
                        iso3LanguageCode(Locale.forLanguageTag(this).isO3Language ?: TrackVariantInfo.UNKNOWN.languageCode)
                    }
                }
        }.build()
}

/**
 * One-to-one mapping; adding a SeekPreference value makes this when fail to compile until a branch
 * is added.
 */
fun SeekPreference.toExoSeekParameters(): SeekParameters {
    return when(this) {
        SeekPreference.EXACT -> SeekParameters.EXACT
        SeekPreference.CLOSEST_SYNC -> SeekParameters.CLOSEST_SYNC
    }
}

/**
 * Play, pause and play-pause all collapse to COMMAND_PLAY_PAUSE. Any unmapped action returns -1,
 * which is no valid Player command.
 */
fun Long.playbackActionToPlayerCommand(): Int {
    return when (this) {
        PlaybackStateCompat.ACTION_PLAY_PAUSE -> Player.COMMAND_PLAY_PAUSE
        PlaybackStateCompat.ACTION_PLAY -> Player.COMMAND_PLAY_PAUSE
        PlaybackStateCompat.ACTION_PAUSE -> Player.COMMAND_PLAY_PAUSE

        PlaybackStateCompat.ACTION_SEEK_TO -> Player.COMMAND_SEEK_IN_CURRENT_MEDIA_ITEM

        PlaybackStateCompat.ACTION_FAST_FORWARD -> Player.COMMAND_SEEK_FORWARD
        PlaybackStateCompat.ACTION_REWIND -> Player.COMMAND_SEEK_BACK

        PlaybackStateCompat.ACTION_STOP -> Player.COMMAND_STOP

        // The captioning toggle needs the track-selection command, because the Player API has no
        // separate captions command.
        PlaybackStateCompat.ACTION_SET_CAPTIONING_ENABLED -> Player.COMMAND_SET_TRACK_SELECTION_PARAMETERS

        else -> -1
    }
}

/**
 * uiScope values 0 to 3 select controls, close-ad, other and not-visible purposes; any other value
 * falls back to PURPOSE_OTHER, the same as 2.
 */
internal fun AdOverlayUIScope.toExoAdOverlayInfo(): AdOverlayInfo {
    return when(uiScope) {
        0 -> {
            AdOverlayInfo.Builder(view, AdOverlayInfo.PURPOSE_CONTROLS)
        }
        1 -> {
            AdOverlayInfo.Builder(view, AdOverlayInfo.PURPOSE_CLOSE_AD)
        }
        2 -> {
            AdOverlayInfo.Builder(view, AdOverlayInfo.PURPOSE_OTHER)
        }
        3 -> {
            AdOverlayInfo.Builder(view, AdOverlayInfo.PURPOSE_NOT_VISIBLE)
        }
        else -> {
            AdOverlayInfo.Builder(view, AdOverlayInfo.PURPOSE_OTHER)
        }
    }.build()
}
