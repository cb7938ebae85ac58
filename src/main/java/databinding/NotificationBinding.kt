/*
 * Views of res.R.layout.notification (it holds the NotificationFragment).
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import androidx.viewbinding.ViewBinding
import res.R

/**
 * Inflates res.R.layout.notification without a parent or attachment and binds no child views;
 * getRoot returns the inflated root.
 */
class NotificationBinding private constructor(private val rootView: View) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        fun inflate(inflater: LayoutInflater) = NotificationBinding(inflater.inflate(R.layout.notification, null, false))
    }
}
