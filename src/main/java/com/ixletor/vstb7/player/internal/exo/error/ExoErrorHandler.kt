/*
 * Turns ExoPlayer failures into the player's Error values built by playbackError, choosing a
 * numeric code and a readable message for each kind of failure. ExoPlaybackException.toError
 * splits on the exception type and hands the wrapped source, renderer or unexpected cause to a
 * matching converter, which may narrow further by subclass or cause. PlaybackException.toError
 * instead switches on the library's integer error code, and for DRM content it appends codec
 * details parsed from the exception text. isRecoverable then classifies a produced Error by its
 * component code. The functions hold no state and can be called in any order.
 */
package com.ixletor.vstb7.player.internal.exo.error

import android.content.Context
import android.media.MediaCodec
import android.os.Build

import androidx.media3.common.PlaybackException
import androidx.media3.datasource.HttpDataSource
import androidx.media3.exoplayer.ExoPlaybackException
import androidx.media3.exoplayer.drm.DrmSession
import androidx.media3.exoplayer.mediacodec.MediaCodecRenderer
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil
import androidx.media3.exoplayer.source.BehindLiveWindowException

import com.ixletor.vstb7.error.Error
import com.ixletor.vstb7.performance.DevicePerformanceClassifier
import com.ixletor.vstb7.player.playbackError
import com.ixletor.vstb7.player.internal.exo.util.isNetworkConnected
import com.ixletor.vstb7.player.internal.exo.util.maxSupportedSecuredDecoders

import java.io.IOException
import java.net.HttpRetryException
import java.net.SocketTimeoutException

import javax.net.ssl.SSLHandshakeException
import javax.net.ssl.SSLPeerUnverifiedException

import okhttp3.internal.toHexString

/**
 * Renderer class names that getCodecType searches for in the exception's text to tell whether a
 * video or an audio renderer failed.
 */
internal const val MEDIA_CODEC_VIDEO_RENDERER = "MediaCodecVideoRenderer"
internal const val MEDIA_CODEC_AUDIO_RENDERER = "MediaCodecAudioRenderer"
/**
 * Keys of the comma-separated key:value pairs that getCodecErrorInfo appends to the message;
 * CT_AUDIO and CT_VIDEO are the values stored under CODEC_TYPE.
 */
internal const val CODEC_TYPE =  "i_ct"
internal const val CODEC_USED =  "i_cc"
internal const val VIDEO_DECODER_COUNT =  "i_vd"
internal const val DEVICE_CAPABILITIES =  "i_dc"
internal const val CT_AUDIO = "Audio"
internal const val CT_VIDEO = "Video"


/**
 * Each branch reads only the accessor that matches the type, since the ExoPlaybackException
 * accessors throw when called for another type; any other type falls to the catch-all code, with
 * this exception kept as the cause.
 */
internal fun ExoPlaybackException.toError(extraErrorContext: String): Error {
    return when (type) {
        ExoPlaybackException.TYPE_SOURCE -> convertSourceExceptionToError(sourceException, extraErrorContext)
        ExoPlaybackException.TYPE_RENDERER -> convertRendererExceptionToError(rendererException, extraErrorContext)
        ExoPlaybackException.TYPE_UNEXPECTED -> convertUnExpectedExceptionToError(unexpectedException, extraErrorContext)
        else -> playbackError(4194824, "Error whose cause could not be identified. $extraErrorContext", this)
    }

}

/**
 * The context is needed only for the connectivity check on one network code, and isDrmContent
 * decides whether codec details are appended.
 */
internal fun PlaybackException.toError(appContext: Context, isDrmContent: Boolean = false): Error {
    return convertExceptionToError(this, appContext, isDrmContent)
}

/**
 * Compares hex strings of the component code, which match exactly when the integers are equal; for
 * example, a component code of 525 gives "20d" on both sides and returns true, while 523 returns
 * false.
 */
internal fun PlaybackException.isRecoverable(error: Error): Boolean {
    val errorCode = error.componentErrorCode.toHexString()
    return when (errorCode) {
        525.toHexString() -> true
        520.toHexString() -> true
        526.toHexString() -> true
        527.toHexString() -> true
        else -> false
    }
}

/**
 * HTTP and live-window failures get dedicated converters, and any other IOException gets the
 * generic fetch-failure code.
 */
internal fun convertSourceExceptionToError(exception: IOException, extraErrorContext: String): Error {
    return when (exception) {
        is HttpDataSource.HttpDataSourceException -> convertHttpDataSourceExceptionToError(exception, extraErrorContext)
        is BehindLiveWindowException -> convertBehindLiveWindowExceptionToError(exception, extraErrorContext)
        else -> playbackError(131585, "Failed to fetch Media Source. $extraErrorContext", exception)
    }
}

/**
 * Decoder setup failures and DRM session failures are split out, and every other renderer
 * exception gets the generic rendering code 520.
 */
internal fun convertRendererExceptionToError(exception: Exception, extraErrorContext: String): Error {
    return when (exception) {
        is MediaCodecRenderer.DecoderInitializationException -> convertDecoderInitializationExceptionToError(exception, extraErrorContext)
        is DrmSession.DrmSessionException -> convertDRMSessionExceptionToError(exception, extraErrorContext)
        else -> playbackError(520, "Error Occurred while rendering Content. $extraErrorContext", exception)
    }
}

internal fun convertUnExpectedExceptionToError(exception: Exception, extraErrorContext: String): Error {
    return playbackError(520, "Unexpected Error Occurred. $extraErrorContext", exception)
}

/**
 * Matches on the library's integer code rather than on the exception class; the when takes the
 * first matching branch and its ranges are inclusive, so 2003, 2004, 2005 and 2006 all yield
 * 131585.
 */
internal fun convertExceptionToError(exception: PlaybackException, appContext: Context, isDrmContent: Boolean = false): Error {
    // Every branch uses this prefix as its message, so the original code and its name survive the
    // mapping.
    val prefix = "Internal Error Code: ${exception.errorCode}, Internal Error Code Name: ${exception.errorCodeName}"

    // Code 2001 is split by a live connectivity check: 66062 when the device has no network and
    // 66063 when it has one.
    return when (exception.errorCode) {
        //Network errors
        2001 -> if (!isNetworkConnected(appContext)) playbackError(66062, prefix, exception)
                else playbackError(66063, prefix, exception)
        2002 -> playbackError(66050, prefix, exception)
        in 2003..2006 -> playbackError(131585, prefix, exception)
        //DRM errors
        6001 -> playbackError(523, prefix, exception)
        6007 -> playbackError(523, prefix, exception)
        6000 -> playbackError(523, prefix, exception)
        6002 -> playbackError(515, prefix, exception)
        6008 -> playbackError(519, prefix, exception)
        in 6003..6006 -> playbackError(517, prefix, exception)
        //Playback fell behind the live window
        1002 -> playbackError(525, prefix, exception)
        //Parsing errors
        in 3001..3004 -> playbackError(131585, prefix, exception)

        2007 -> playbackError(66049, prefix, exception)
        else -> {
            //Any other error, with codec details appended for DRM content
            playbackError(520, "$prefix${getCodecErrorInfo(exception, isDrmContent) ?: ""}", exception)
        }
    }
}

/**
 * Returns null for non-DRM content, or when any exception is thrown while gathering details, so
 * the caller falls back to the bare prefix. Otherwise it builds ",key:value" pairs in insertion
 * order, since mutableMapOf keeps that order; for a video failure whose text mentions video/avc on
 * API 23 or later, the result reads ",i_ct:Video,i_cc:video/avc,i_vd:<count>,i_dc:<capabilities>".
 */
internal fun getCodecErrorInfo(exception: PlaybackException, isDrmContent: Boolean): String? {
    if (!isDrmContent) {
        return null
    }
    try {
        val javaExceptionString = exception.toString()
        val codecAttributeMap = mutableMapOf<String, String>()
        // The type and the codec are inferred only from the exception's toString text, not from
        // structured fields.
        val codecTypeStr = getCodecType(javaExceptionString)
        codecTypeStr?.let {
            codecAttributeMap[CODEC_TYPE] = codecTypeStr
        }
        val codecNameStr = if (codecTypeStr == CT_VIDEO) {//Only interested in Video Decoders
            getVideoCodecDetails(javaExceptionString)
        } else null

        codecNameStr?.let {
            codecAttributeMap[CODEC_USED] = codecNameStr
        }

        // The secure decoder count is queried only on API 23 and above, and only when a codec name
        // was found.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && codecNameStr != null) {
            codecAttributeMap[VIDEO_DECODER_COUNT] = maxSupportedSecuredDecoders(codecNameStr).toString()
        }

        // Device capabilities are added for every DRM failure that reaches this point, even when
        // no codec was recognised, so the map always holds at least one entry here.
        codecAttributeMap[DEVICE_CAPABILITIES] = DevicePerformanceClassifier.getDeviceCapabilities().toString()

        val builder = StringBuilder()
        codecAttributeMap.forEach {
            builder.append(",")
            builder.append("${it.key}:${it.value}")
        }
        return builder.toString()
    } catch (exception: Exception) {
        return null
    }
}

/**
 * The video check runs first, so text naming both renderers is reported as Video; text naming
 * neither gives null and no type entry.
 */
internal fun getCodecType(exceptionString: String): String? {
    return when {
        exceptionString.contains(MEDIA_CODEC_VIDEO_RENDERER) -> {
            CT_VIDEO
        }
        exceptionString.contains(MEDIA_CODEC_AUDIO_RENDERER) -> {
            CT_AUDIO
        }
        else -> null
    }
}

/**
 * Only AVC and HEVC are recognised, with AVC taking precedence; any other mime type yields null,
 * which also skips the decoder count.
 */
internal fun getVideoCodecDetails(exceptionString: String): String? {
    return when {
        exceptionString.contains("video/avc") -> {
            "video/avc"
        }
        exceptionString.contains("video/hevc") -> {
            "video/hevc"
        }
        else -> null
    }
}

/**
 * Invalid response codes and content types map straight to 131585. For other HTTP failures the
 * cause decides the code, and that cause, not the wrapper, becomes the Error's cause.
 */
internal fun convertHttpDataSourceExceptionToError(dataSourceException: HttpDataSource.HttpDataSourceException, extraErrorContext: String): Error {
    return when (dataSourceException) {
        is HttpDataSource.InvalidResponseCodeException, is HttpDataSource.InvalidContentTypeException -> {
            playbackError(131585, "Invalid Response Code (or) ContentType received. $extraErrorContext", dataSourceException)
        }
        else -> {
            // A null cause, or a cause that is a Throwable but not an Exception, falls to the
            // generic source code with the wrapper kept as the cause.
            when (val cause = dataSourceException.cause) {
                is Exception -> {
                    when(cause) {
                        is SocketTimeoutException, is HttpRetryException -> playbackError(66050, "Timed-out when making network call to the server. $extraErrorContext", cause)
                        is SSLPeerUnverifiedException, is SSLHandshakeException -> playbackError(66049, "SSL Negotiation Failed. $extraErrorContext", cause)
                        else -> playbackError(66049, "Unexpected Network Exception. $extraErrorContext", cause)
                    }
                }
                else -> playbackError(131585, "Unknown Source Error Occurred. $extraErrorContext", dataSourceException)
            }
        }
    }
}

/**
 * Uses 525, the same code that convertExceptionToError gives for 1002 and one of the codes that
 * isRecoverable lists.
 */
internal fun convertBehindLiveWindowExceptionToError(exception: BehindLiveWindowException, extraErrorContext: String): Error {
    return playbackError(525, "Playback fell behind the available live window. $extraErrorContext", exception)
}

/**
 * A null codecInfo name means no decoder was chosen, so the cause and the secure-decoder flag
 * explain why. With a named codec, a MediaCodec.CodecException cause supplies a message taken from
 * its error code. Every path returns code 523, and only the message and the cause differ.
 */
internal fun convertDecoderInitializationExceptionToError(decoderException: MediaCodecRenderer.DecoderInitializationException, extraErrorContext: String): Error {
    return when (decoderException.codecInfo?.name) {
        null -> {
            when (val cause = decoderException.cause) {
                is MediaCodecUtil.DecoderQueryException -> playbackError(523, "Unable to Query Device Decoders. $extraErrorContext", cause)
                else -> {
                    if (decoderException.secureDecoderRequired) {
                        playbackError(523, "Unable to get Secure decoder for \"${decoderException.mimeType}\" " +
                                "mime type: $extraErrorContext", decoderException)
                    } else {
                        playbackError(523, "Device Hardware unable to process \"${decoderException.mimeType}\" mime type: $extraErrorContext", decoderException)
                    }
                }
            }
        }
        else -> {
            when (val cause = decoderException.cause) {
                is MediaCodec.CodecException -> playbackError(523, "${extractCodecExceptionMessage(cause)} $extraErrorContext", cause)
                else -> playbackError(523, "Decoder Initialization Failure. $extraErrorContext", decoderException)
            }
        }
    }
}

internal fun convertDRMSessionExceptionToError(drmSessionException: DrmSession.DrmSessionException, extraErrorContext: String): Error {
    // An ErrorfulException cause keeps its own code and message, and only the context is appended.
    return when (val cause = drmSessionException.cause) {
        is ErrorfulException -> playbackError(cause.errorCode, "${cause.message}. $extraErrorContext", cause)
        is HttpDataSourceException -> {
            /**
             * Keeps the upper bits of the error mapped from the HTTP failure
             * and replaces the component code with the DRM failure code
             */
            val clearMSBs = convertHttpDataSourceExceptionToError(cause, extraErrorContext)
            // Worked example: if the HTTP mapping gives 66050 (0x10202), clearing the low 16 bits
            // leaves 0x10000, and OR-ing 0x203 gives 0x10203, or 66051.
            playbackError((clearMSBs.errorCode and 0xFFFF.inv()) or 0x203, "DRM Failure Occurred. $extraErrorContext", cause)
        }
        else -> playbackError(517, "Unknown DRM Error Occurred. $extraErrorContext", drmSessionException)
    }
}

/**
 * File-private alias so that the is-check in convertDRMSessionExceptionToError can use the short
 * name.
 */
private typealias HttpDataSourceException = HttpDataSource.HttpDataSourceException

/**
 * Branches are checked from the newest API level down, so devices on API 23 or later never read
 * diagnosticInfo; there, any error code other than the two named ones collapses to the
 * vendor-specific message.
 */
internal fun extractCodecExceptionMessage(codecException: MediaCodec.CodecException) =
    when {
        androidx.media3.common.util.Util.SDK_INT >= Build.VERSION_CODES.M -> {
            when (codecException.errorCode) {
                MediaCodec.CodecException.ERROR_RECLAIMED -> "Resource manager reclaimed the media resource used by the codec."
                MediaCodec.CodecException.ERROR_INSUFFICIENT_RESOURCE -> "Unable to allocate required resources."
                else -> "Vendor Specific Codec Error."
            }
        }
        androidx.media3.common.util.Util.SDK_INT >= Build.VERSION_CODES.LOLLIPOP -> codecException.diagnosticInfo!!
        else -> codecException.localizedMessage ?: "Unknown Codec Exception."
    }
