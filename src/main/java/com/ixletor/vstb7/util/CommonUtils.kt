package com.ixletor.vstb7.util

import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.telephony.TelephonyManager
import android.util.DisplayMetrics
import android.view.WindowManager
import com.ixletor.vstb7.async.Result
import com.ixletor.vstb7.internal.FoundationInternals
import java.io.PrintWriter
import java.io.StringWriter
import java.time.LocalTime
import java.time.format.DateTimeParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

@PublishedApi
internal const val UNKNOWN_DOUBLE_VAL = -1.0

@PublishedApi
internal const val ONE_SECOND_IN_MS = 1000

@PublishedApi
internal const val TV_DEVICE = "androidtv"

@PublishedApi
internal const val TABLET_DEVICE = "androidtablet"

@PublishedApi
internal const val MOBILE_DEVICE = "androidmobile"

/**
 *Parses and returns the [Throwable] as a String
 *
 * @receiver [Throwable]
 * @return [String]
 * @hide
 */
internal fun Throwable.stackTraceString(): String {
    val stacktrace = StringWriter()
    this.printStackTrace(PrintWriter(stacktrace))
    return stacktrace.toString()
}

/**
 * Safely converts and returns the nullable [data] or [error] into Type-Safe Quickplay SDK Result
 *
 * @param data [T]
 * @param error [R]
 * @return [Result]
 * @hide
 */
internal fun <T : Any, R : Any> convertToResult(data: T? = null, error: R? = null): Result<T, R> {
    return when {
        // Data wins when both are non-null; when both are null this throws
        // IllegalArgumentException.
        data != null -> Result.Success(data)
        error != null -> Result.Failure(error)
        else -> throw IllegalArgumentException("Required value was null.")
    }
}

/**
 * Safely retrieves Application Context
 *
 * @return [Context]
 * @hide
 */
internal fun getApplicationContext(): Context {
    // Reads the current Application through reflection on ActivityThread, so no Context has to be
    // passed in; the cast throws if none exists yet.
    val activityThread = Class.forName("android.app.ActivityThread")
    return (activityThread.getMethod("currentApplication")
        .invoke(null) as Application).applicationContext
}

/**
 * The application context, for callers that read it as a property.
 */
val applicationContext: Context
    @JvmName("applicationContext") get() = getApplicationContext()

/**
 * Parses and Converts Iso8601 UTC Date into millis
 *
 * @param iso8601Date [String]
 * @result [Long]
 * @hide
 */
internal fun iso8601UTCDateToEpochTime(iso8601Date: String): Long {
    // A new formatter per call, because SimpleDateFormat is not thread-safe. Only whole seconds
    // followed by a literal Z parse.
    val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH)
    simpleDateFormat.timeZone = TimeZone.getTimeZone("UTC")
    return checkNotNull(simpleDateFormat.parse(iso8601Date)) { "Required value was null." }.time
}

/**
 * Converts epochTime to iso8601 UTC Date String
 *
 * @param epochTime
 * @return [String]
 * @hide
 */
internal fun epochTimeToIso8601UTCDate(epochTime: Long): String {
    val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH)
    simpleDateFormat.timeZone = TimeZone.getTimeZone("UTC")
    // Example: 0 formats as 1970-01-01T00:00:00Z.
    return simpleDateFormat.format(Date(epochTime))
}

/**
 *Parses and returns milliseconds into *hh:mm:ss* format
 *
 * @param timeMs [Long]
 * @return [String]
 * @hide
 */
internal fun formatTimeInHHMMSS(timeMs: Long): String {
    // Hours do not wrap at 24, so 90,061,000 ms gives 25:01:01.
    val hours = TimeUnit.MILLISECONDS.toHours(timeMs)
    val minutes = TimeUnit.MILLISECONDS.toMinutes(timeMs) % 60
    val seconds = TimeUnit.MILLISECONDS.toSeconds(timeMs) % 60

    return String.format("%02d:%02d:%02d", hours, minutes, seconds)
}

/**
 * Function to retrieve Display metrics
 *
 * @return pair of Screen width and height
 * @hide
 */
internal fun computeDisplayDimensions(): Pair<Int, Int> {
    // If the window service is missing, the metrics keep their zero defaults and (0, 0) is
    // returned.
    val wm = getApplicationContext().getSystemService(Context.WINDOW_SERVICE) as WindowManager?
    val displayMetrics = DisplayMetrics()
    wm?.defaultDisplay?.getMetrics(displayMetrics)
    return Pair(displayMetrics.widthPixels, displayMetrics.heightPixels)
}

/**
 * Function to retrieve Device type
 *
 * @return [String]
 * @hide
 */
internal fun getDeviceType(): String {
    return getApplicationContext().let { context ->
        when {
            // The leanback feature marks a TV; otherwise a device without a phone radio counts as
            // a tablet.
            context.packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK) -> TV_DEVICE
            else -> {
                if ((context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).phoneType == TelephonyManager.PHONE_TYPE_NONE) TABLET_DEVICE else MOBILE_DEVICE
            }
        }
    }
}

/**
 * Utility method to parse string to retrieve epochtime in millisecs.
 * This will not use date and timezone information present in the String
 *
 * @param time [String]
 * 00:00:00
 * 00:00
 * 00
 * @return [Double] -1 when invalid, else valid epoch-time. **Note:- User should check invalid and
 * handle cases for this function to ensure we've valid date and time**
 * @hide
 */
internal fun parseTimeStringFormatToMillisecondsInDouble(time: String): Double {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        // Example: "12:30" gives 45,000,000. On this path text that LocalTime cannot parse
        // returns UNKNOWN_DOUBLE_VAL.
        return try {
            val localTime = LocalTime.parse(time)
            TimeUnit.NANOSECONDS.toMillis(localTime.toNanoOfDay()).toDouble()
        } catch (e: DateTimeParseException) {
            UNKNOWN_DOUBLE_VAL
        }
    } else {
        // Order matters: parse accepts a matching prefix, so a shorter pattern placed first would
        // drop the trailing fields.
        val timeFormats = listOf(
            SimpleDateFormat("HH:mm:ss.SSSS", Locale.getDefault()),
            SimpleDateFormat("HH:mm:ss", Locale.getDefault()),
            SimpleDateFormat("HH:mm", Locale.getDefault()),
            SimpleDateFormat("HH", Locale.getDefault())
        )
        for (timeFormat in timeFormats) {
            try {
                // UTC makes the result the offset from midnight, e.g. "01:00" gives 3,600,000.
                timeFormat.timeZone = TimeZone.getTimeZone("UTC")
                return timeFormat.parse(time)?.time?.toDouble() ?: UNKNOWN_DOUBLE_VAL
            } catch (e: Exception) {
                val formatPattern = timeFormat.toPattern()
                FoundationInternals.logger.trace { e.localizedMessage?.plus(" for date format $formatPattern").orEmpty() }
            }
        }
        return UNKNOWN_DOUBLE_VAL
    }
}

/**
 * Utility method to parse string to retrieve epochtime in seconds.
 *
 * @param time [String]
 * 00:00:00
 * 00:00
 * 00
 * <p>
 * Full dates are accepted as well, for example:
 * 2021-11-10T22:51:50.008Z
 * @return [Double] -1 when invalid, else valid epoch-time. **Note:- User should check invalid and
 * handle cases for this function to ensure we've valid date and time**
 * @hide
 */
internal fun parseTimeStringToMillisecondsInDouble(time: String): Double {
    // Full dates are tried first, most specific to least, because a shorter pattern could match
    // just a prefix of the input.
    val timeFormats = listOf(
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault()),
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault()),
        SimpleDateFormat("HH:mm:ss.SSSS", Locale.getDefault()),
        SimpleDateFormat("HH:mm:ss", Locale.getDefault()),
        SimpleDateFormat("HH:mm", Locale.getDefault()),
        SimpleDateFormat("HH", Locale.getDefault())
    )
    for (timeFormat in timeFormats) {
        try {
            timeFormat.timeZone = TimeZone.getTimeZone("UTC")
            // The result is in seconds, e.g. "00:01:30" gives 90.0.
            return (timeFormat.parse(time)?.time?.toDouble()
                ?.div(ONE_SECOND_IN_MS)) ?: UNKNOWN_DOUBLE_VAL
        } catch (e: Exception) {
            val formatPattern = timeFormat.toPattern()
            FoundationInternals.logger.trace { e.localizedMessage?.plus(" for date format $formatPattern").orEmpty() }
        }
    }
    return UNKNOWN_DOUBLE_VAL
}
