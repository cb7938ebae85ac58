/*
 * Declares the contract for presentation-layer analytics: app lifecycle and account hooks, screen
 * and favorite events, playback events keyed by the ResourceDomainModel being played, errors,
 * search and network changes. Startup and playback timings enter through Long setters and two
 * mutable properties, and account data through setters taking nullable response messages. The
 * interface fixes no call order, so any needed sequence belongs to implementations.
 */
package tv.garrorel.app.presentation.utils.new_relic

import tv.garrorel.app.domain.model.ResourceDomainModel
import tv.garrorel.app.network.model.EvergenAccountProfileResponse
import tv.garrorel.app.network.model.EvergenGetContactResponse
import tv.garrorel.app.network.model.EvergenGetEntitlementsResponse

interface INewRelicUtil {

    fun appStart()
    fun appForeground()
    fun appBackground()
    fun login()
    fun logout()
    fun reset()
    fun createProfile()
    fun updateProfile()
    fun detailsRelicEvent(resourceDomainModel: ResourceDomainModel)
    fun collectionDetailsRelicEvent(resourceDomainModel: ResourceDomainModel)
    fun playbackPreparedEvent(resourceDomainModel: ResourceDomainModel)
    fun playbackBufferingStartEvent(resourceDomainModel: ResourceDomainModel)
    fun playbackBufferingEndEvent(resourceDomainModel: ResourceDomainModel)
    /**
     * Pause, complete, stop, in-progress and both seek events pass the current window duration and
     * position as Int beside the resource; the interface fixes no unit for them.
     */
    fun playbackPausedEvent(resourceDomainModel: ResourceDomainModel, currentWindowDuration: Int, currenTimeInPosition: Int)
    fun playbackResumedEvent(resourceDomainModel: ResourceDomainModel)
    fun playbackCompleteEvent(resourceDomainModel: ResourceDomainModel, currentWindowDuration: Int, currenTimeInPosition: Int)
    fun playbackStoppedEvent(resourceDomainModel: ResourceDomainModel, currentWindowDuration: Int, currenTimeInPosition: Int)
    /**
     * Two overloads: this one carries only a message, while the next pairs a player library Error
     * with the resource it concerns.
     */
    fun error(errorMsg: String)
    fun error(error: com.ixletor.vstb7.error.Error, resourceDomainModel: ResourceDomainModel)
    fun playbackVariantChangeEvent(resourceDomainModel: ResourceDomainModel)
    fun playbackAudioLanguageChangeEvent(resourceDomainModel: ResourceDomainModel)
    fun playbackSubtitleLanguageChangeEvent(resourceDomainModel: ResourceDomainModel)
    fun addorremoveFavoriteContent(resourceDomainModel: ResourceDomainModel)
    /**
     * previousScreen is nullable while currentScreen is required, so a screen can be reported
     * without a predecessor.
     */
    fun storeFrontRelicEvent(previousScreen: String?, currentScreen  : String)
    fun storeFrontStaticTabRelicEvent(previousScreen: String?, currentScreen: String, tabName: String)
    fun playbackInprogressEvent(resourceDomainModel: ResourceDomainModel, currentWindowDuration: Int, currenTimeInPosition: Int)
    fun playbackSeekStartEvent(resourceDomainModel: ResourceDomainModel, currentWindowDuration: Int, currenTimeInPosition: Int)
    fun playbackSeekCompleteEvent(resourceDomainModel: ResourceDomainModel, currentWindowDuration: Int, currenTimeInPosition: Int)
    fun playBackRelicEvent(resourceDomainModel: ResourceDomainModel, pageID: String?)
    fun playbackStartedEvent(resourceDomainModel: ResourceDomainModel)
    fun setEntitlements(entitlements: List<EvergenGetEntitlementsResponse.GetEntitlementsResponseMessage.AccountServiceMessage>?)
    fun setProfile(profile: EvergenGetContactResponse.GetContactResponseMessage.ContactMessage?)
    fun setUser(accountProfileResponseMessage: EvergenAccountProfileResponse.GetAccountProfileResponseMessage?)
    fun setAppStartupTime(timeStamp: Long)
    /**
     * These setters take Long values; whether each is a timestamp or a duration is left to the
     * implementation.
     */
    fun setTimetoSplash(splashTime: Long)
    fun setStoreFrontStartTime(storeFrontStartTime: Long)
    fun setStoreFontLoadTime(storeFrontLoadTime: Long)
    fun setAppConfigStartTime(appConfigStartTime: Long)
    fun setAppConfigLoadTime(appConfigLoadTime: Long)
    fun setPlayerActivityStartTime(playerActivityStartTime: Long)

    fun setPlayeStartTime(playerStartTime: Long)

    /**
     * Unlike the setters above, these two timings are read-write properties.
     */
    var timeToPlayerStartedSec: Long
    var timeToStartPlayerActivity: Long
    /**
     * Every search field but duration is nullable, so a search can be reported without a query,
     * count or position.
     */
    fun search(searchString: String?, totalItems: Int?, searchItemPosition: Int?, duration : Long)
    fun networkChangeEvent(resourceDomainModel: ResourceDomainModel, currentWindowDuration: Int)
}
