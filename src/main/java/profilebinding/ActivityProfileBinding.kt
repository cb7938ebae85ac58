/*
 * Views of res.R.layout.activity_profile.
 */
package profilebinding

import android.view.LayoutInflater
import android.view.View
import androidx.viewbinding.ViewBinding
import res.R

/**
 * Inflates the profile activity's layout without a parent and binds no child views. getRoot
 * returns the inflated root for the caller to attach.
 */
class ActivityProfileBinding private constructor(private val rootView: View) : ViewBinding {
    override fun getRoot(): View = rootView

    fun unbind() {}

    companion object {
        fun inflate(inflater: LayoutInflater) = ActivityProfileBinding(inflater.inflate(R.layout.activity_profile, null, false))
    }
}
