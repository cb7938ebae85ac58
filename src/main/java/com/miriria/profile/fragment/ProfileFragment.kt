/*
 * A user's profile, ProfileActivity's default screen (argument USER_ID): the user's name and videos, and their
 * followers and following lists. Without a USER_ID, or with the signed-in user's, it is the user's own profile,
 * which also opens profile editing and the settings. Each of these opens ProfileActivity on its target; a tapped
 * video opens the vertical feed on the user's videos.
 */
package com.miriria.profile.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import cache.FeedStore
import com.miriria.domain.entities.profile.ProfileParams
import com.miriria.feed.vertical.TimelineVerticalActivity
import com.miriria.profile.ProfileActivity
import com.miriria.profile.viewstate.FollowersFollowingDetail
import com.miriria.profile.viewstate.UserDetailParcelable
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import repository.FeedRepository
import res.R
import session.SessionManager
import state.FeedState

class ProfileFragment : Fragment() {
    private val feedRepository: FeedRepository by inject()
    private val session: SessionManager by inject()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_profile, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val me = session.getCurrentUser()
        // A missing, empty or "null" USER_ID stands for the user's own profile.
        val given = arguments?.getString("USER_ID")?.takeUnless { it.isEmpty() || it == "null" }
        val own = given == null || given == me?.userId
        val userId = given ?: me?.userId.orEmpty()
        val name = view.findViewById<TextView>(R.id.title_text)!!
        if (own) name.text = me?.userName

        fun open(target: String, extras: Bundle = Bundle()) = startActivity(
            Intent(requireContext(), ProfileActivity::class.java).putExtra("my_profile_to", target).putExtra("USER_ID", userId).putExtras(extras))
        // Tab 0 lists the followers, tab 1 the followed users (known for the user's own profile).
        listOf(R.id.followers_button, R.id.following_button).forEachIndexed { tab, id ->
            view.findViewById<View>(id)!!.setOnClickListener {
                val following = if (own) FeedStore.followingIds().value.orEmpty().size else null
                open("followers_following", bundleOf("followers_following_info" to FollowersFollowingDetail(userId, tab, name.text.toString(), null, following)))
            }
        }
        view.findViewById<View>(R.id.edit_profile_button)!!.apply {
            visibility = if (own && me != null) View.VISIBLE else View.GONE
            setOnClickListener { open("edit_profile", bundleOf("user_info" to UserDetailParcelable(null, userId, null, me?.profileImageUrl, me?.userName))) }
        }
        view.findViewById<View>(R.id.settings_button)!!.apply {
            visibility = if (own) View.VISIBLE else View.GONE
            setOnClickListener { open("more") }
        }
        if (userId.isEmpty()) return
        val list = view.findViewById<ViewGroup>(R.id.video_list)!!
        viewLifecycleOwner.lifecycleScope.launch {
            feedRepository.getProfileVideos(ProfileParams(userId, 50, 1)).collect { state ->
                if (state !is FeedState.Success) return@collect
                val videos = state.data.listVideo.orEmpty()
                if (!own) videos.firstOrNull()?.user?.fullName?.let { name.text = it }
                view.findViewById<View>(R.id.empty_text)!!.visibility = if (videos.isEmpty()) View.VISIBLE else View.GONE
                videos.forEachIndexed { position, video ->
                    list.addView(TextView(context).apply {
                        text = video.title
                        setTextColor(name.currentTextColor)
                        setPadding(0, 24, 0, 24)
                        setOnClickListener {
                            startActivity(Intent(requireContext(), TimelineVerticalActivity::class.java)
                                .putExtra("USER_ID", userId).putExtra("VIDEO_POSITION", position))
                        }
                    })
                }
            }
        }
    }
}
