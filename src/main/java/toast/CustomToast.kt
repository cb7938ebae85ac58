/*
 * Short messages under the names the profile edit uses: base.ToastHelper, and an error message over a fragment.
 */
package toast

import androidx.fragment.app.Fragment

typealias CustomToast = base.ToastHelper

fun Fragment.customErrorToast(message: String) = base.ToastHelper.show(context, message)
