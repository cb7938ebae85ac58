/*
 * Views of res.R.layout.hashtag_detail (it holds the HashtagDetailFragment).
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import androidx.viewbinding.ViewBinding
import res.R

/**
 * Inflates res.R.layout.hashtag_detail with a null parent, so the root's layout_ attributes get no
 * parent to apply to; it binds no child views.
 */
class HashtagDetailBinding private constructor(private val rootView: View) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        fun inflate(inflater: LayoutInflater) = HashtagDetailBinding(inflater.inflate(R.layout.hashtag_detail, null, false))
    }
}
