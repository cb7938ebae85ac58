package tv.garrorel.app.presentation.setting.items.fragments

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

fun getDateTime(timestamp: Long): String {
    // "HH" is a 24-hour clock; timestamp 0 in UTC gives "01/01/1970 00:00
    // (GMT)".
    val formatter = SimpleDateFormat("dd/MM/yyyy HH:mm (ZZZZ)", Locale.getDefault())
    formatter.timeZone = TimeZone.getTimeZone(TimeZone.getDefault().id)
    return formatter.format(Date(timestamp))
}
