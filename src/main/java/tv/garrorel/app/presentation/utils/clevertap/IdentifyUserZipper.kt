/*
 * Turns an account and its contact details into a CleverTap login profile and calls onUserLogin
 * with it.
 */
package tv.garrorel.app.presentation.utils.clevertap

import tv.garrorel.app.network.model.EvergenAccountProfileResponse
import tv.garrorel.app.network.model.EvergenGetContactResponse

class IdentifyUserZipper(private val manager: ClevertapManager) {

    suspend fun zip(
        user: EvergenAccountProfileResponse.GetAccountProfileResponseMessage?,
        profile: EvergenGetContactResponse.GetContactResponseMessage.ContactMessage?
    ) {
        // Both sources must be present; if either is null, nothing is sent.
        if (user != null && profile!= null) {
            // The account ID fills both Identity and accountID, and null fields such as a missing
            // phone number are dropped before login.
            val profileObject = mapOf(
                "Identity" to user.accountId,
                "parentalControl" to profile.ageGroup,
                "userStatus" to manager.getUserType(user),
                "Email" to profile.email,
                "Phone" to profile.mobileNumber,
                "accountID" to user.accountId,
                "subscriptionStatus" to user.subscriptionStatus
            ).filterValues { it != null }

            manager.cleverTapDefaultInstance?.onUserLogin(profileObject)
        }
    }
}
