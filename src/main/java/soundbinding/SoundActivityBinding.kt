/*
 * Views of res.R.layout.sound_activity (it holds the SoundDetailFragment).
 */
package soundbinding

import android.view.LayoutInflater
import android.view.View
import androidx.viewbinding.ViewBinding
import res.R

/**
 * The private constructor leaves inflate as the only way to build this binding.
 */
class SoundActivityBinding private constructor(private val rootView: View) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        /**
         * Inflates with no parent and attachToRoot false, so the caller must attach getRoot()
         * itself, for example through setContentView.
         */
        fun inflate(inflater: LayoutInflater) = SoundActivityBinding(inflater.inflate(R.layout.sound_activity, null, false))
    }
}
