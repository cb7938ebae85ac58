/*
 * A question with two answers (positive and negative) in a dialog; the screen that shows it decides what each does.
 * screenName, screenType and popupName name the dialog for analytics.
 */
package dialog

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment

/**
 * Shows an AlertDialog built from the fragment arguments. The constructor writes every text and
 * flag into the arguments bundle, the setters add button texts there, and onCreateDialog reads it
 * all back when the dialog is built. Click actions live in plain fields, not in the bundle. A
 * dialog recreated by the framework therefore keeps its texts but has no actions, and its buttons
 * then only close it.
 */
open class ConfirmationDialog(
    title: String = "",
    message: CharSequence = "",
    showTitle: Boolean = false,
    cancelOnTouchOutside: Boolean = false,
    screenName: String = "",
    screenType: String = "",
    popupName: String = ""
) : DialogFragment() {
    /** A two-button question whose buttons answer one click listener (1: first button, 2: second). */
    constructor(message: String, cancelOnTouchOutside: Boolean) : this("", message, false, cancelOnTouchOutside, "", "", "")

    /**
     * The arguments are set at construction, so the setters' requireArguments() calls work before
     * the dialog is shown.
     */
    init {
        arguments = bundleOf("title" to title, "message" to message, "showTitle" to showTitle, "cancelOnTouchOutside" to cancelOnTouchOutside,
            "screenName" to screenName, "screenType" to screenType, "popupName" to popupName)
    }

    // Read from the arguments, which the framework restores when it recreates this dialog; the setters below write there.
    private val title get() = requireArguments().getString("title")
    /**
     * Read as a CharSequence so that styled spans in message survive, unlike the String fields.
     */
    private val message get() = requireArguments().getCharSequence("message")
    private val showTitle get() = requireArguments().getBoolean("showTitle")
    private val cancelOnTouchOutside get() = requireArguments().getBoolean("cancelOnTouchOutside")
    val screenName get() = requireArguments().getString("screenName").orEmpty()
    val screenType get() = requireArguments().getString("screenType").orEmpty()
    val popupName get() = requireArguments().getString("popupName").orEmpty()

    private val positiveText get() = requireArguments().getString("positiveText")
    private val negativeText get() = requireArguments().getString("negativeText")
    /**
     * Held only in memory and null until a setter runs; a null action makes its button just close
     * the dialog.
     */
    private var onPositiveClick: (() -> Unit)? = null
    private var onNegativeClick: (() -> Unit)? = null

    /**
     * Texts must be set before the dialog is created, because onCreateDialog reads them only once.
     */
    fun setPositiveText(text: String) { requireArguments().putString("positiveText", text) }

    fun setNegativeText(text: String) { requireArguments().putString("negativeText", text) }

    fun setPrimaryText(text: String) = setPositiveText(text)

    fun setSecondaryText(text: String) = setNegativeText(text)

    /**
     * First and second map to negative and positive, the reverse of primary and secondary:
     * setFirstButtonText("No") labels the negative button.
     */
    fun setFirstButtonText(text: String) = setNegativeText(text)

    fun setSecondButtonText(text: String) = setPositiveText(text)

    /**
     * Overwrites both actions, reporting the negative button as 1 and the positive as 2; whichever
     * setter runs last wins.
     */
    fun setClickListener(listener: (Int) -> Unit) {
        onNegativeClick = { listener(1) }
        onPositiveClick = { listener(2) }
    }

    fun setShowTitle(show: Boolean) { requireArguments().putBoolean("showTitle", show) }

    fun setOnPositiveClick(action: () -> Unit) { onPositiveClick = action }

    fun setPositiveListener(action: () -> Unit) = setOnPositiveClick(action)

    fun setNegativeListener(action: () -> Unit) = setOnNegativeClick(action)

    fun setOnNegativeClick(action: () -> Unit) { onNegativeClick = action }

    fun setOnConfirm(action: () -> Unit) = setOnPositiveClick(action)

    fun setOnCancel(action: () -> Unit) = setOnNegativeClick(action)

    /**
     * A button whose text was never set gets null text, and AlertDialog leaves out buttons with
     * empty text. A dialog with no texts set therefore shows only its message.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .apply { if (showTitle) setTitle(title) }
            .setMessage(message)
            .setPositiveButton(positiveText) { _, _ -> onPositiveClick?.invoke() }
            .setNegativeButton(negativeText) { _, _ -> onNegativeClick?.invoke() }
            .create()
            .apply { setCanceledOnTouchOutside(cancelOnTouchOutside) }
}
