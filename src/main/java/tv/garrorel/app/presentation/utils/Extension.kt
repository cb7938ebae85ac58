/*
 * Nullable-string helpers and a UTC time window check for classifying content as live.
 */
package tv.garrorel.app.presentation.utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/**
 * The literal text "null" counts as no value, the same as null or an empty string.
 */
fun String?.hasValue() = this != null && this != "null" && this.length > 0


fun String?.isNumber(): Boolean {
    // Falls back to Double parsing, so decimals like "3.5" also count; null gives false.
    return this?.toIntOrNull() != null || this?.toDoubleOrNull() != null
}

fun isLiveEvent(
    startTime: String?,
    endTime: String?,
    cardType: String?
): Boolean {
    // The current time goes through the same second-precision UTC format, so the inclusive range
    // compares like values; any parse failure returns false.
    return try {
        if (startTime != null && endTime != null) {
            val simpleDateFormat =
                SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault())
            simpleDateFormat.timeZone = TimeZone.getTimeZone("UTC")
            val currentDate = simpleDateFormat.parse(
                getCurrentTime()
            )
            val startingTime = simpleDateFormat.parse(startTime)
            val endDate = simpleDateFormat.parse(endTime)
            (currentDate in startingTime..endDate!!) && cardType == "liveevent"

        } else {
            false
        }
    } catch (e: Exception) {
        e.stackTrace
        false
    }
}

fun getCurrentTime(): String {
    return try {
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault())
        simpleDateFormat.timeZone = TimeZone.getTimeZone("UTC")
        simpleDateFormat.format(Calendar.getInstance().time)
    } catch (e: Exception) {
        e.stackTrace
        ""
    }
}

/**
 * Comparisons ignore case; a null receiver matches none of them and gives false.
 */
fun String?.isLive() = (this.equals("liveevent", true) || this.equals("channel", true)
        || this.equals("livechannel", true) || this.equals("airing", true))
