/*
 * Helpers of the profile edit: the keyboard, name checks, the save button's states, the permission refusal message.
 */
package utils

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment
import res.R

fun Context.hideKeyboard() {
    val focus = (this as? Activity)?.currentFocus ?: return
    (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(focus.windowToken, 0)
}

/** A name is letters and spaces only. */
fun String.isValidName(): Boolean = isNotEmpty() && all { it.isLetter() || it == ' ' }

fun String.stripPrefix(prefix: String): String = removePrefix(prefix).trim()

fun View.setActive() {
    isEnabled = true
    isClickable = true
    alpha = 1f
}

fun View.setInactive() {
    isEnabled = false
    isClickable = false
    alpha = 0.5f
}

fun Fragment.showPermissionDenied() = base.ToastHelper.show(context, getString(R.string.permission_denied))
