/* Short messages of the SDK's screens. */
package base

import android.content.Context
import android.widget.Toast

object ToastHelper {
    fun show(context: Context?, message: String?) {
        if (context == null) return
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }
}
