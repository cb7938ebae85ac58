/* Short messages of the home feed (base.ToastHelper); nothing is shown once the screen is gone. */
package tp

import android.app.Activity
import base.ToastHelper

object ToastUtils {
    fun show(activity: Activity?, message: String?) {
        if (activity != null) ToastHelper.show(activity, message.orEmpty())
    }
}
