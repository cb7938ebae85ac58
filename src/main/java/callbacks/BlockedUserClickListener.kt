/*
 * Taps on a row of the blocked accounts list.
 */
package callbacks

import com.miriria.domain.entities.feed.UserInfo

interface BlockedUserClickListener {
    fun onUnblockClick(position: Int, userModel: UserInfo)

    fun openProfile(userId: String)
}
