/*
 * The social SDK's log.
 */
package logging

import android.util.Log

/**
 * Writes debug lines to Logcat under one tag; formatting runs only when arguments are given.
 */
object Logger {
    fun log(message: String, vararg args: Any?) {
        Log.d("MiriRia", if (args.isEmpty()) message else String.format(message, *args))
    }
}
