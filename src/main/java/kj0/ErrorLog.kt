/* The social SDK's error log. */
package kj0

import android.util.Log

object ErrorLog {
    fun report(error: Throwable) {
        Log.e("MiriRia", error.message, error)
    }

    fun log(message: String) {
        Log.d("MiriRia", message)
    }

    fun log(tag: String, message: String) {
        Log.d(tag, message)
    }

    fun log(error: Throwable) = report(error)
}

/** Logs the error in the SDK's error log. */
fun Throwable.toErrorReport() = ErrorLog.report(this)
