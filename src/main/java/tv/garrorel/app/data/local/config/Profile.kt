/*
 * Plain in-memory holder for the account profile message and user settings. Both start null, and
 * any caller may reassign them.
 */
package tv.garrorel.app.data.local.config

import tv.garrorel.app.network.model.EvergenAccountProfileResponse
import tv.garrorel.app.network.model.UserSettingsModel

class Profile : IProfile {
    override var accountProfileResponseMessage: EvergenAccountProfileResponse.GetAccountProfileResponseMessage? = null
    override var userSettingsModel: UserSettingsModel? = null
}
