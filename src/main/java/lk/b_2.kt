/*
 * The host's SDK callback (builder x): activity, sharing, deep links, video actions, exit and status events.
 */
package lk

import com.miriria.domain.entities.config.ShareData
import com.miriria.domain.entities.feed.VideoInfo

interface b_2 {
    fun a(activityId: String, position: Int)

    fun b(shareData: ShareData)

    fun c(deeplink: String)

    fun e(actionType: d_2, videoInfo: VideoInfo)

    fun f()

    fun g(eventName: c_2, errorResponse: bn.b_2?)

    /** The host opens a user's profile (the SDK's own profile screen is off: config isDefaultProfile false). */
    fun openUserProfile(userId: String) {}

    /** g under the name the profile screens call. */
    fun onEvent(eventName: c_2, errorResponse: bn.b_2?) = g(eventName, errorResponse)
}
