/*
 * Stateless helpers for screens: read a raw resource as text, turn a count of seconds into an hour
 * and minute label, map a language code to its display name, and check the device model string.
 * They share no state and can be called in any order.
 */
package tv.garrorel.app.presentation.utils

import android.app.Application
import android.os.Build
import java.util.Locale

object QPUtils {

    fun readJsonFromFile(id: Int, application: Application): String {
        val inputStream = application.resources.openRawResource(id)
        // The use block closes the reader even when reading fails, and the whole resource is held
        // in memory.
        return inputStream.bufferedReader().use { it.readText() }
    }

    fun formatRunnningTime(time: Int, isFullString: Boolean,isDurationSplitEnabled:Boolean = false): String {
        val hourSec: Int = 3600
        val minuteSec: Int = 60
        val hour: Double = Math.floor(((time / hourSec)).toDouble())
        // For a time of 3725, hour is 1 and minute is 2; leftover seconds are dropped, so 59 gives
        // "0m".
        val minute: Double = Math.floor((time - (hour * hourSec)) / minuteSec)
        var hourText = if (isFullString) {
            "hr"
        } else {
            "h"
        }
        var minuteText = if (isFullString) {
            "min"
        } else {
            "m"
        }
        var buff = StringBuffer()
        // Hours are left out when zero, but minutes are always written, so 3725 gives "1h 2m" or
        // "1 hr 2 min".
        if (hour > 0.0) {
            if(isDurationSplitEnabled)
            {
                buff.append("${hour.toInt()} $hourText")
                buff.append(" ")
            }else
            {
                buff.append("${hour.toInt()}$hourText")
                buff.append(" ")
            }
        }
        if(isDurationSplitEnabled)
        {
            buff.append("${minute.toInt()} $minuteText")
        }else
        {
            buff.append("${minute.toInt()}$minuteText")
        }

        return buff.toString()

    }

    fun getFullLangCode(langCode: String?): String? {
        return if (langCode.isNullOrEmpty()) {
            null
        } else {
            val locale = Locale(langCode)
            // The name is given in the device's default locale.
            locale.displayLanguage
        }
    }

    fun isFireTV(): Boolean {
        return Build.MODEL.contains("AFT")
    }

}
