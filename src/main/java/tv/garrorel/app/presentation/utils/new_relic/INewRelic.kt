/*
 * Declares an analytics reporter: argument-free lifecycle and account hooks, a generic event sent
 * by name with a map of attributes, setters taking nullable account response messages, and mutable
 * startup timing and page fields.
 */
package tv.garrorel.app.presentation.utils.new_relic

import tv.garrorel.app.network.model.EvergenAccountProfileResponse
import tv.garrorel.app.network.model.EvergenGetContactResponse
import tv.garrorel.app.network.model.EvergenGetEntitlementsResponse

interface INewRelic {

    fun appStart()
    fun appForeground()
    fun appBackground()
    fun login()
    fun logout()
    fun reset()
    fun createProfile()
    fun updateProfile()
    fun sendAPPEvent(map: Map<String, Any>, eventName: String)
    fun setEntitlements(entitlements: List<EvergenGetEntitlementsResponse.GetEntitlementsResponseMessage.AccountServiceMessage>?)
    fun setProfile(profile: EvergenGetContactResponse.GetContactResponseMessage.ContactMessage?)
    fun setUser(accountProfileResponseMessage: EvergenAccountProfileResponse.GetAccountProfileResponseMessage?)
    fun setAppStartupTime(timeStamp: Long)

    /**
     * These Long timings and pageID are read-write properties, unlike startup time, which is
     * passed through setAppStartupTime.
     */
    var timeToSplash: Long
    var timeToAppConfig: Long
    var timeToStartAppConfig: Long
    var timeToStartStorefront: Long
    var timeToLoadStorefront: Long

    var pageID: String
}
