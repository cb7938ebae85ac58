/*
 * The SDK's full-screen loader: one progress dialog at a time.
 */
package loader

import android.app.Activity
import android.app.Dialog
import android.widget.ProgressBar

object LoadingState {
    private var dialog: Dialog? = null

    fun showLoader(activity: Activity) {
        hideLoader()
        dialog = Dialog(activity).apply {
            setContentView(ProgressBar(activity))
            setCancelable(false)
            show()
        }
    }

    fun hideLoader() {
        dialog?.dismiss()
        dialog = null
    }
}
