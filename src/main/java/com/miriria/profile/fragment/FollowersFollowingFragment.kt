/*
 * A user's followers and followed users, ProfileActivity's followers_following screen (argument
 * followers_following_info: the user's id and name, the counts and the tab to open, 0 followers, 1 following).
 * The SDK knows the users its own user follows (the session's following ids); a tapped user opens their profile
 * by the profile deep link.
 */
package com.miriria.profile.fragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import cache.FeedStore
import com.miriria.profile.viewstate.FollowersFollowingDetail
import config.ConfigModule
import org.koin.android.ext.android.inject
import org.koin.core.qualifier.named
import res.R
import session.SessionManager
import uiutils.DeepLinkBuilder

/**
 * Builds both tab labels and the user rows by hand from the argument, with no adapter; only the
 * following tab of the signed-in user's own list ever has rows.
 */
class FollowersFollowingFragment : Fragment() {
    private val configModule: ConfigModule by inject(named("config_module"))
    private val session: SessionManager by inject()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_followers_following, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // With no argument, a FollowersFollowingDetail built with no arguments is used, so the
        // screen still opens.
        val detail = arguments?.getParcelable<FollowersFollowingDetail>("followers_following_info") ?: FollowersFollowingDetail()
        val title = view.findViewById<TextView>(R.id.title_text)!!
        title.text = detail.userName
        val tabs = listOf(view.findViewById<TextView>(R.id.followers_button)!!, view.findViewById<TextView>(R.id.following_button)!!)
        // listOfNotNull drops a null count, so a count of 12 gives "12" and the followers string
        // joined by a space, while a null count leaves the string alone.
        tabs[0].text = listOfNotNull(detail.followers, getString(R.string.followers)).joinToString(" ")
        tabs[1].text = listOfNotNull(detail.followings, getString(R.string.following)).joinToString(" ")
        // The list counts as the user's own when the id is null or empty, or when it matches the
        // signed-in user; with no signed-in user only a null or empty id does.
        val own = detail.userId.isNullOrEmpty() || detail.userId == session.getCurrentUser()?.userId
        // Called for the first tab and again on each tab tap: it sets the chosen tab to full
        // opacity and the other to half, then rebuilds the rows.
        fun show(tab: Int) {
            tabs.forEachIndexed { index, it -> it.alpha = if (index == tab) 1f else 0.5f }
            // Rows come only from the session's following ids, so the followers tab and every
            // other user's following tab stay empty and show the empty text; a null value becomes
            // an empty list.
            val users = if (tab == 1 && own) FeedStore.followingIds().value.orEmpty() else emptyList()
            view.findViewById<View>(R.id.empty_text)!!.visibility = if (users.isEmpty()) View.VISIBLE else View.GONE
            val list = view.findViewById<ViewGroup>(R.id.user_list)!!
            // show runs on every tab tap, so the old rows must be removed first or they would pile
            // up.
            list.removeAllViews()
            users.forEach { userId ->
                list.addView(TextView(context).apply {
                    text = userId
                    // Rows take the title's current text colour.
                    setTextColor(title.currentTextColor)
                    setPadding(0, 24, 0, 24)
                    setOnClickListener {
                        // The intent is limited to this app's package and carries the tapped id as
                        // USER_ID beside the profile deep link built from appContext.
                        startActivity(Intent(Intent.ACTION_VIEW).setPackage(requireContext().packageName).putExtra("USER_ID", userId)
                            .setData(Uri.parse(DeepLinkBuilder.build(getString(R.string.deeplink_user_profile), configModule.config().appContext))))
                    }
                })
            }
        }
        tabs.forEachIndexed { tab, it -> it.setOnClickListener { show(tab) } }
        // A null tab opens tab 0, the followers.
        show(detail.tab ?: 0)
    }
}
