/*
 * Checks of what the user types on the account screens.
 */
package utils

import android.content.Context
import res.R

object ValidationUtils {
    fun hasMinLength(text: String, length: Int): Boolean = text.length >= length

    /** A new password is valid when it has at least 8 characters; otherwise the reason to show. */
    fun validatePasswords(password: String, confirmPassword: String, context: Context?): Pair<Boolean, String> =
        if (password.length >= 8) true to "" else false to (context?.getString(R.string.password_too_short) ?: "")
}
