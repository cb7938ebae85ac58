/*
 * Views of res.R.layout.activity_full_screen_player.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import base.RemoteImageView
import com.google.android.exoplayer2.ui.StyledPlayerView
import res.R

/**
 * Binds the full-screen player screen: a StyledPlayerView with a thumbnail, a loading spinner and
 * a play/pause icon, a profile image with name, title and description texts, a product list and a
 * call-to-action button. Each view is found by id once, at construction, and the inflated layout
 * is the root.
 */
class ActivityFullScreenPlayerBinding private constructor(private val rootView: View) : ViewBinding {
    /**
     * Every lookup uses !!, so a missing id throws a NullPointerException while the binding is
     * built.
     */
    val backButton: ImageView = rootView.findViewById<ImageView>(R.id.back_button)!!
    /**
     * The explicit type argument adds a cast, so the view at player_view must be a
     * StyledPlayerView or a subclass, or construction throws ClassCastException.
     */
    val playerView: StyledPlayerView = rootView.findViewById<StyledPlayerView>(R.id.player_view)!!
    val thumbnailImage: RemoteImageView = rootView.findViewById<RemoteImageView>(R.id.thumbnail_image)!!
    val loadingView: ProgressBar = rootView.findViewById<ProgressBar>(R.id.loading_view)!!
    val playPauseIcon: ImageView = rootView.findViewById<ImageView>(R.id.play_pause_icon)!!
    val profileImage: RemoteImageView = rootView.findViewById<RemoteImageView>(R.id.profile_image)!!
    val userNameText: TextView = rootView.findViewById<TextView>(R.id.user_name_text)!!
    val titleText: TextView = rootView.findViewById<TextView>(R.id.title_text)!!
    val descriptionText: TextView = rootView.findViewById<TextView>(R.id.description_text)!!
    /**
     * Only the RecyclerView itself is bound here; its adapter and layout manager are for the
     * caller to set.
     */
    val productList: RecyclerView = rootView.findViewById<RecyclerView>(R.id.product_list)!!
    val callToActionButton: Button = rootView.findViewById<Button>(R.id.call_to_action_button)!!

    override fun getRoot(): View = rootView

    /** Releases the binding (it holds no variables or listeners). */
    fun unbind() {}

    companion object {
        /**
         * Inflates with no parent, so the root gets no layout params until it is placed.
         */
        fun inflate(inflater: LayoutInflater) =
            ActivityFullScreenPlayerBinding(inflater.inflate(R.layout.activity_full_screen_player, null, false))
    }
}
