package tv.garrorel.app.domain.util

import android.content.Context
import android.os.Build
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import tv.garrorel.app.domain.model.ResourceDomainModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Returns -1 both for null and for text that fails to parse, so callers cannot tell the two cases
 * apart.
 */
fun getDateMilli(inputDate: String?): Long {
    if (inputDate == null) return -1
    // The quoted 'Z' is matched as literal text, not read as an offset. The next line makes the
    // parsed wall time UTC.
    val parser = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'")
    parser.timeZone = TimeZone.getTimeZone("UTC")
    try {
        return parser.parse(inputDate).time
    } catch (e: Exception) {
        e.printStackTrace()
        return -1
    }
}

/**
 * Checks whether the given time (currentTime) falls between the provided start and end datetime strings.
 *
 * @param startDate The start date as a string in the format "yyyy-MM-dd'T'HH:mm:ss'Z'".
 * @param endDate The end date as a string in the format "yyyy-MM-dd'T'HH:mm:ss'Z'".
 * @param currentTime The timestamp (in milliseconds) to compare.
 * @return True if currentTime is within the range [startDate, endDate], otherwise false.
 */
fun isBetween(startDate: String?, endDate: String?, currentTime: Long): Boolean {
    if(startDate == null || endDate == null) return false
    val inputFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'")
    inputFormat.timeZone = TimeZone.getTimeZone("UTC")
    return try {
        val startMillis = inputFormat.parse(startDate).time
        val endMillis = inputFormat.parse(endDate).time
        // Both ends are inclusive. If the end is before the start, the range is empty and the
        // result is false.
        currentTime in startMillis..endMillis
    } catch (e: Exception) {
        e.printStackTrace()
        false
    }
}

fun timestampToDate(timestamp: Long): String {
    return try {
        val date = Date(timestamp)
        // Locale.US keeps month names and AM/PM in English. The time is rendered in the device's
        // default zone.
        val format = SimpleDateFormat("MMM d, yyyy h:mm a", Locale.US)
        format.format(date)
    } catch (e: Exception) {
        ""
    }
}

fun showCountLabel(layout: ConstraintLayout, card: ResourceDomainModel) {
    layout.visibility = View.GONE
    // Shown only for live events whose vcs value toBoolean() reads as true.
    layout.visibility = if (card.type == "liveevent" && card.vcs.toBoolean()) View.VISIBLE
    else View.GONE
}

/**
 * The tag is always hidden; card and hideTag are never read.
 */
fun showPremiumLabel(tagView: TextView, card: ResourceDomainModel, hideTag: Boolean = false) {
    tagView.visibility = View.GONE
}

fun showLiveLabel(tagView: TextView, card: ResourceDomainModel) {
    tagView.visibility = if (card.type == "liveevent") View.VISIBLE else View.GONE
}

/**
 * Sets the given drawable on the card view: as foreground on API 23+, otherwise as background.
 */
fun setCardBorder(cardView: View, context: Context, backgroundResource: Int) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        cardView.foreground = ContextCompat.getDrawable(context, backgroundResource)
    } else {
        cardView.background = ContextCompat.getDrawable(context, backgroundResource)
    }
}

/**
 * Truncates to one decimal rather than rounding: 1_250_000 gives "1.2M", 1_050_000 gives "1M", and
 * 999_999 gives "999.9K". Negative values fall through and are printed unchanged.
 */
fun Long.toShortString(): String {
    return when {
        this >= 1_000_000 -> {
            val millions = this / 1_000_000
            val remainder = this % 1_000_000
            if (remainder >= 100_000) "$millions.${remainder / 100_000}M" else "${millions}M"
        }
        this >= 1_000 -> {
            val thousands = this / 1_000
            val remainder = this % 1_000
            if (remainder >= 100) "$thousands.${remainder / 100}K" else "${thousands}K"
        }
        else -> this.toString() // Below 1000, return as is
    }
}
