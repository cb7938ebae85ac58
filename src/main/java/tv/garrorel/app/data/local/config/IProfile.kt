/*
 * Contract holding an account profile message and user settings, both nullable and freely
 * reassignable by callers.
 */
package tv.garrorel.app.data.local.config

import tv.garrorel.app.network.model.EvergenAccountProfileResponse
import tv.garrorel.app.network.model.UserSettingsModel

interface IProfile {
    var accountProfileResponseMessage: EvergenAccountProfileResponse.GetAccountProfileResponseMessage?
    var userSettingsModel: UserSettingsModel?
}
