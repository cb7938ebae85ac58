/*
 * Views of res.R.layout.activity_challenges_see.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.viewbinding.ViewBinding
import res.R

/**
 * Finds the single view of activity_challenges_see by id when the binding is built and returns
 * that layout as its root.
 */
class ActivityChallengesSeeBinding private constructor(private val rootView: View) : ViewBinding {
    /**
     * The !! throws a NullPointerException at construction if fragment_container is missing from
     * the layout.
     */
    val fragmentContainer: FrameLayout = rootView.findViewById<FrameLayout>(R.id.fragment_container)!!

    override fun getRoot(): View = rootView

    companion object {
        /**
         * With a null parent, the caller must attach the returned root itself.
         */
        fun inflate(inflater: LayoutInflater) = ActivityChallengesSeeBinding(inflater.inflate(R.layout.activity_challenges_see, null, false))
    }
}
