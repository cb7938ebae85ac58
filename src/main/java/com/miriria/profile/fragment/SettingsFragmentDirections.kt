/*
 * Safe Args directions of SettingsFragment in the profile graph (res/xml/profile_graph.xml): the web view (title and
 * url), sharing the profile (userId) and feedback.
 */
package com.miriria.profile.fragment

import android.os.Bundle
import androidx.navigation.NavDirections
import res.R

class SettingsFragmentDirections private constructor() {
    open class Action(override val actionId: Int) : NavDirections {
        override val arguments = Bundle()
    }

    class ActionToWebView : Action(R.id.action_to_web_view) {
        fun setTitle(title: String) = apply { arguments.putString("title", title) }

        fun setUrl(url: String) = apply { arguments.putString("url", url) }
    }

    class ActionToShare : Action(R.id.action_to_share) {
        fun setUserId(userId: String?) = apply { arguments.putString("userId", userId) }
    }

    companion object {
        fun actionToWebView() = ActionToWebView()

        fun actionToShare() = ActionToShare()

        fun actionToFeedback() = Action(R.id.action_to_feedback)
    }
}
