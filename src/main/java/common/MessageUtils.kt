/*
 * Short messages of the SDK's screens: a snackbar at the bottom of a screen, or a toast.
 */
package common

import android.app.Activity
import android.content.Context
import android.widget.Toast
import com.google.android.material.snackbar.Snackbar

object MessageUtils {
    fun showSnackbar(activity: Activity?, message: String?) {
        val root = activity?.findViewById<android.view.View>(android.R.id.content) ?: return
        Snackbar.make(root, message.orEmpty(), Snackbar.LENGTH_SHORT).show()
    }

    fun showToast(context: Context?, message: String?) {
        if (context != null) Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }
}
