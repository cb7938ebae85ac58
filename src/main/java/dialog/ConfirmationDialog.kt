/*
 * A question with two answers (positive and negative) in a dialog; the screen that shows it decides what each does.
 * screenName, screenType and popupName name the dialog for analytics.
 */
package dialog

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

open class ConfirmationDialog(
    private val title: String,
    private val message: CharSequence,
    private var showTitle: Boolean,
    private val cancelOnTouchOutside: Boolean,
    val screenName: String,
    val screenType: String,
    val popupName: String
) : DialogFragment() {
    /** A two-button question whose buttons answer one click listener (1: first button, 2: second). */
    constructor(message: String, cancelOnTouchOutside: Boolean) : this("", message, false, cancelOnTouchOutside, "", "", "")

    private var positiveText: String? = null
    private var negativeText: String? = null
    private var onPositiveClick: (() -> Unit)? = null
    private var onNegativeClick: (() -> Unit)? = null

    fun setPositiveText(text: String) { positiveText = text }

    fun setNegativeText(text: String) { negativeText = text }

    fun setPrimaryText(text: String) = setPositiveText(text)

    fun setSecondaryText(text: String) = setNegativeText(text)

    fun setFirstButtonText(text: String) = setNegativeText(text)

    fun setSecondButtonText(text: String) = setPositiveText(text)

    fun setClickListener(listener: (Int) -> Unit) {
        onNegativeClick = { listener(1) }
        onPositiveClick = { listener(2) }
    }

    fun setShowTitle(show: Boolean) { showTitle = show }

    fun setOnPositiveClick(action: () -> Unit) { onPositiveClick = action }

    fun setPositiveListener(action: () -> Unit) = setOnPositiveClick(action)

    fun setNegativeListener(action: () -> Unit) = setOnNegativeClick(action)

    fun setOnNegativeClick(action: () -> Unit) { onNegativeClick = action }

    fun setOnConfirm(action: () -> Unit) = setOnPositiveClick(action)

    fun setOnCancel(action: () -> Unit) = setOnNegativeClick(action)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .apply { if (showTitle) setTitle(title) }
            .setMessage(message)
            .setPositiveButton(positiveText) { _, _ -> onPositiveClick?.invoke() }
            .setNegativeButton(negativeText) { _, _ -> onNegativeClick?.invoke() }
            .create()
            .apply { setCanceledOnTouchOutside(cancelOnTouchOutside) }
}
