/*
 * Turns app lifecycle, navigation, search, error and playback activity into named analytics
 * events. Each event is built as a fresh key-value map and handed to the injected INewRelic
 * through sendAPPEvent. Other calls, such as the timing setters, login and profile calls, are
 * passed straight through to INewRelic. Most content events read a ResourceDomainModel field by
 * field and copy only non-null values. They map its type to LIVE or VOD with getcontenttype and
 * merge channel details from getChannelInfo. Two timestamps are kept on this object rather than
 * forwarded, and setPlayerActivityStartTime and setPlayeStartTime must both run before
 * playbackStartedEvent for its elapsed-seconds field to be meaningful.
 */
package tv.garrorel.app.presentation.utils.new_relic

import com.ixletor.vstb7.error.Error
import tv.garrorel.app.domain.model.ResourceDomainModel
import tv.garrorel.app.network.model.EvergenAccountProfileResponse
import tv.garrorel.app.network.model.EvergenGetContactResponse
import tv.garrorel.app.network.model.EvergenGetEntitlementsResponse

/**
 * The sink is a public var, so a caller may replace it. Every later call goes to whichever
 * instance is set at that moment, while the two player timing fields below stay with this object
 * across a replacement.
 */
class NewRelicUtil(var iNewRelic: INewRelic) : INewRelicUtil {

    /**
     * Raw stamp stored by setPlayeStartTime and read only by getTimeToPlaybackStarted. There it is
     * divided by 1000 together with timeToStartPlayerActivity, so the two must share one unit and
     * clock. It stays 0 until the setter runs.
     */
    override var timeToPlayerStartedSec: Long = 0
    /**
     * Starting stamp set by setPlayerActivityStartTime and subtracted from timeToPlayerStartedSec.
     * Nothing in this class resets it, so a later playback reuses the old value unless the setter
     * is called again.
     */
    override var timeToStartPlayerActivity: Long = 0


    /**
     * The splash, app-config and storefront setters write straight into properties of iNewRelic.
     * The two player setters further down keep their values on this object instead.
     */
    override fun setTimetoSplash(splashTime: Long) {
        iNewRelic.timeToSplash = splashTime
    }

    /**
     * Start and load times are stored as separate values. This class computes no difference
     * between them, so any duration is left to INewRelic.
     */
    override fun setAppConfigStartTime(appConfigStartTime: Long) {
        iNewRelic.timeToStartAppConfig = appConfigStartTime
    }

    override fun setAppConfigLoadTime(appConfigLoadTime: Long) {
        iNewRelic.timeToAppConfig = appConfigLoadTime
    }

    override fun setStoreFrontStartTime(storeFrontStartTime: Long) {
        iNewRelic.timeToStartStorefront = storeFrontStartTime
    }

    /**
     * The method name matches the name declared in INewRelicUtil, which it overrides, so renaming
     * it means changing the interface and every caller too.
     */
    override fun setStoreFontLoadTime(storeFrontLoadTime: Long) {
        iNewRelic.timeToLoadStorefront = storeFrontLoadTime
    }

    override fun setPlayerActivityStartTime(playerActivityStartTime: Long) {
        // Only stores the stamp and sends no event. playbackStartedEvent reads it later through
        // getTimeToPlaybackStarted.
        this.timeToStartPlayerActivity = playerActivityStartTime
    }

    override fun setPlayeStartTime(playerStartTime: Long) {
        // Calling order relative to setPlayerActivityStartTime does not matter, because only the
        // two stored values are compared. Both must be set before playbackStartedEvent runs.
        timeToPlayerStartedSec = playerStartTime
    }

    // Seconds between the player activity start and the player start
    private fun getTimeToPlaybackStarted(): Double {
        // Example: activity start 10000 and player start 12500 give 2500, returned as 2.5. If the
        // player stamp is still 0 the result is negative: 0 - 10000 gives -10.0.
        val time = timeToPlayerStartedSec - timeToStartPlayerActivity
        // The Long is converted to Double before dividing so the fraction survives. Long division
        // would turn 2500 / 1000 into 2.
        return (time.toDouble()) / 1000
    }

    /**
     * User, entitlements and profile data are passed on as given, nulls included. This class does
     * not inspect or trim them.
     */
    override fun setUser(accountProfileResponseMessage: EvergenAccountProfileResponse.GetAccountProfileResponseMessage?) {
        iNewRelic.setUser(accountProfileResponseMessage)
    }

    override fun setEntitlements(entitlements: List<EvergenGetEntitlementsResponse.GetEntitlementsResponseMessage.AccountServiceMessage>?) {
        iNewRelic.setEntitlements(entitlements)
    }

    override fun setProfile(profile: EvergenGetContactResponse.GetContactResponseMessage.ContactMessage?) {
        iNewRelic.setProfile(profile)
    }

    /**
     * appStart through logout only delegate. Any state or required order for these calls lives in
     * INewRelic, not here.
     */
    override fun appStart() {
        iNewRelic.appStart()
    }

    /**
     * Passes the timestamp through untouched, with no unit conversion.
     */
    override fun setAppStartupTime(timeStamp: Long) {
        iNewRelic.setAppStartupTime(timeStamp)
    }

    override fun appForeground() {
        iNewRelic.appForeground()
    }

    override fun appBackground() {
        iNewRelic.appBackground()
    }

    override fun login() {
        iNewRelic.login()
    }

    override fun logout() {
        iNewRelic.logout()
    }

    /**
     * Delegated only. The two player stamps held in this class are not cleared, so they keep their
     * values across a reset.
     */
    override fun reset() {
        iNewRelic.reset()
    }

    /**
     * Sends STOREFRONT_TAB_CHANGE. When there is no earlier screen, previous_screen is left out
     * entirely rather than sent as null. current_screen is always present.
     */
    override fun storeFrontRelicEvent(previousScreen: String?, currentScreen: String) {
        // A new HashMap on every call, so no keys carry over from one event to the next.
        val relicActivities = HashMap<String, Any>()
        if (previousScreen != null) {
            relicActivities["previous_screen"] = previousScreen
        }
        relicActivities["current_screen"] = currentScreen

        iNewRelic.sendAPPEvent(
            relicActivities,
            "STOREFRONT_TAB_CHANGE"
        )
    }

    /**
     * Same shape as storeFrontRelicEvent plus tabName, but reported under MENU_TAB_CHANGE, so the
     * two tab kinds can be told apart by event name alone.
     */
    override fun storeFrontStaticTabRelicEvent(
        previousScreen: String?,
        currentScreen: String,
        tabName: String
    ) {
        val relicActivities = HashMap<String, Any>()
        if (previousScreen != null) {
            relicActivities["previous_screen"] = previousScreen
        }
        relicActivities["current_screen"] = currentScreen
        // tabName uses camel case while the screen keys use underscores. Whatever reads these
        // events must match each spelling exactly.
        relicActivities["tabName"] = tabName
        iNewRelic.sendAPPEvent(
            relicActivities,
            "MENU_TAB_CHANGE"
        )
    }

    /**
     * Sends VIEW_COLLECTION_DETAILS built from the model. Unlike the content events, it sends no
     * providerID and reports localizedName as collectionName. It can also fill collectionID from
     * the content id.
     */
    override fun collectionDetailsRelicEvent(
        resourceDomainModel: ResourceDomainModel
    ) {
        val relicActivities = HashMap<String, Any>()

        // with makes the model's fields readable unqualified. Each ?.let adds a key only when its
        // field is non-null, so absent fields are missing from the event rather than stored as
        // null.
        with(resourceDomainModel) {
            storeFrontId?.let {
                relicActivities["storefrontID"] = it
            }

            key?.let {
                relicActivities["contentKey"] = it
            }

            // contentID is optional in this event. The details and favorite events send nothing at
            // all without an id.
            id?.let {
                relicActivities["contentID"] = it
            }

            tabId?.let {
                relicActivities["tabID"] = it
            }

            containerId?.let {
                relicActivities["containerID"] = it
            }

            // Both keys come from one value. contentType is the LIVE or VOD bucket from
            // getcontenttype, and videoType keeps the raw type; for example, liveevent gives LIVE
            // and liveevent.
            type?.let {
                relicActivities["contentType"] = getcontenttype(it)
                relicActivities["videoType"] = it
            }

            // Always sent. An empty genre list joins to an empty string, and a list of Drama and
            // Crime becomes Drama,Crime with no space after the comma.
            relicActivities["contentGenre"] =
                contentGenre.joinToString(",")

            containerName?.let {
                relicActivities["containerName"] = it
            }

            tabName?.let {
                relicActivities["tabName"] = it
            }

            // Copied first as it stands, even when empty. The check below may then replace it.
            collectionID?.let {
                relicActivities["collectionID"] = it
            }

            // Without a collection ID the content ID stands in for it
            if (collectionID.isNullOrEmpty()) {
                // This runs after the plain copy above. For a collectionID of "", the empty value
                // is first stored and then replaced by id. If id is also null, the empty string
                // stays in the map.
                id?.let {
                    relicActivities["collectionID"] = it
                }
            }

            // Here the localized name is reported under collectionName. The other content events
            // put the same field under contentName.
            localizedName?.let {
                relicActivities["collectionName"] =
                    it
            }

            localizedSeriesTitle?.let {
                relicActivities["seriesName"] = it
            }

            // tabName is written a second time with the same value, and pageID carries the tab
            // name too. With a null tabName, neither key appears.
            tabName?.let {
                relicActivities["tabName"] = it
                relicActivities["pageID"] = it
            }

            iNewRelic.sendAPPEvent(
                relicActivities,
                "VIEW_COLLECTION_DETAILS"
            )
        }
    }

    /**
     * The match is case-sensitive. Only the exact strings channel and liveevent give LIVE;
     * everything else falls to VOD, including tvseries, an empty string and Channel. Every caller
     * passes a non-null type, from inside a type?.let.
     */
    private fun getcontenttype(cty: String): String {
        var type: String
        if (cty == "channel" || cty == "liveevent") {
            type = "LIVE"
        } else {
            type = "VOD"
        }
        return type
    }

    /**
     * Returns a fresh map that is never null. It holds contentTitle when localizedName exists and,
     * for type channel only, channelID and channelName. None of these keys is set by the callers
     * themselves, so merging the map overwrites nothing.
     */
    private fun getChannelInfo(resourceDomainModel: ResourceDomainModel): Map<String, Any> {

        val relicActivities = HashMap<String, Any>()
        resourceDomainModel.localizedName?.let {
            relicActivities["contentTitle"] = it
        }

        // Exact comparison against a nullable type, so null or any other value skips both channel
        // keys. A liveevent counts as LIVE in getcontenttype but gets no channel keys here.
        if (resourceDomainModel.type == "channel") {
            resourceDomainModel.id?.let {
                relicActivities["channelID"] = it
            }

            resourceDomainModel.name?.let {
                relicActivities["channelName"] = it
            }
        }
        return relicActivities
    }

    /**
     * Sends FAVORITE_CONTENT under the same event name on every call, and the payload holds no
     * field that tells add from remove. The whole body sits inside id?.let, so a model without an
     * id sends nothing.
     */
    override fun addorremoveFavoriteContent(
        resourceDomainModel: ResourceDomainModel
    ) {
        resourceDomainModel.id?.let { contentID ->
            val relicActivities = HashMap<String, Any>()

            // providerID carries the model's providerName value, not a separate identifier field.
            resourceDomainModel.providerName?.let {
                relicActivities["providerID"] = it
            }

            resourceDomainModel.storeFrontId?.let {
                relicActivities["storefrontID"] = it
            }

            resourceDomainModel.key?.let {
                relicActivities["contentKey"] = it
            }

            // Always present, because the surrounding let only runs with a non-null id.
            relicActivities["contentID"] = contentID

            resourceDomainModel.tabId?.let {
                relicActivities["tabID"] = it
            }

            resourceDomainModel.containerId?.let {
                relicActivities["containerID"] = it
            }

            // Raw type and its LIVE or VOD bucket are added together, or neither when type is
            // null.
            resourceDomainModel.type?.let {
                relicActivities["contentType"] = getcontenttype(it)
                relicActivities["videoType"] = it
            }

            relicActivities["contentGenre"] =
                resourceDomainModel.contentGenre.joinToString(",")

            resourceDomainModel.localizedName?.let {
                relicActivities["contentName"] = it
            }

            resourceDomainModel.containerName?.let {
                relicActivities["containerName"] = it
            }

            resourceDomainModel.tabName?.let {
                relicActivities["tabName"] = it
            }

            resourceDomainModel.collectionID?.let {
                relicActivities["collectionID"] = it
            }

            resourceDomainModel.collectionName?.let {
                relicActivities["collectionName"] = it
            }

            // seriesName comes from localizedSeriesTitle here, whereas detailsRelicEvent takes it
            // from localizedName.
            resourceDomainModel.localizedSeriesTitle?.let {
                relicActivities["seriesName"] = it
            }

            iNewRelic.sendAPPEvent(
                relicActivities,
                "FAVORITE_CONTENT"
            )
        }
    }

    /**
     * Sends VIEW_CONTENT_DETAILS, and like addorremoveFavoriteContent sends nothing when the id is
     * null. It uses that method's key set, but adds a fixed pageID and fills seriesName
     * differently.
     */
    override fun detailsRelicEvent(resourceDomainModel: ResourceDomainModel) {
        val contentId = resourceDomainModel.id

        // The id is read once into contentId, and a null id ends the call without an event.
        contentId?.let { contentID ->
            val relicActivities = HashMap<String, Any>()
            resourceDomainModel.providerName?.let {
                relicActivities["providerID"] = it
            }

            resourceDomainModel.storeFrontId?.let {
                relicActivities["storefrontID"] = it
            }

            resourceDomainModel.key?.let {
                relicActivities["contentKey"] = it
            }

            relicActivities["contentID"] = contentID

            resourceDomainModel.tabId?.let {
                relicActivities["tabID"] = it
            }

            resourceDomainModel.containerId?.let {
                relicActivities["containerID"] = it
            }

            resourceDomainModel.type?.let {
                relicActivities["contentType"] = getcontenttype(it)
                relicActivities["videoType"] = it
            }

            relicActivities["contentGenre"] =
                resourceDomainModel.contentGenre.joinToString(",")

            resourceDomainModel.localizedName?.let {
                relicActivities["contentName"] = it
            }

            resourceDomainModel.containerName?.let {
                relicActivities["containerName"] = it
            }

            resourceDomainModel.tabName?.let {
                relicActivities["tabName"] = it
            }

            resourceDomainModel.collectionID?.let {
                relicActivities["collectionID"] = it
            }

            resourceDomainModel.collectionName?.let {
                relicActivities["collectionName"] = it
            }

            // For the tvseries and tvepisode types, the content's own localized name doubles as
            // seriesName. Any other type gets no seriesName, and localizedSeriesTitle is never
            // read in this method.
            if (resourceDomainModel.type == "tvseries" || resourceDomainModel.type == "tvepisode") {
                resourceDomainModel.localizedName?.let {
                    relicActivities["seriesName"] = it
                }
            }

            // Fixed page label, set whatever tab the content came from.
            relicActivities["pageID"] =
                "DetailsPage"

            // Repeats the tabName copy made above with the same value, so the map ends up the same
            // either way.
            resourceDomainModel.tabName?.let {
                relicActivities["tabName"] = it
            }

            iNewRelic.sendAPPEvent(
                relicActivities,
                "VIEW_CONTENT_DETAILS"
            )
        }
    }

    /**
     * Sends SEARCH. duration is always sent as passed, with no unit conversion, while the three
     * nullable inputs appear only when given.
     */
    override fun search(
        searchString: String?,
        totalItems: Int?,
        searchItemPosition: Int?,
        duration: Long
    ) {
        val relicActivities = HashMap<String, Any>()

        searchString?.let {
            relicActivities["searchString"] = it
        }
        // These are Int values, so 0 counts as present and is sent. Only null leaves the key out.
        searchItemPosition?.let {
            relicActivities["searchItemPosition"] = it
        }

        totalItems?.let {
            relicActivities["totalItems"] = it
        }
        relicActivities["sessionDuration"] = duration

        iNewRelic.sendAPPEvent(relicActivities, "SEARCH")
    }

    /**
     * A bare ERROR event holding only errorMessage, for failures with no content attached. The
     * richer overload below uses the same event name.
     */
    override fun error(errorMsg: String) {
        val relicActivities = HashMap<String, Any>()

        relicActivities["errorMessage"] = errorMsg
        iNewRelic.sendAPPEvent(relicActivities, "ERROR")
    }

    /**
     * Builds an ERROR event around a content item. It carries the usual content keys, the playback
     * setup fields, and the code, message and optional details from error. Several keys with no
     * source here are filled with the text NA rather than omitted.
     */
    override fun error(error: Error, resourceDomainModel: ResourceDomainModel) {
        // The map's value type allows null because some values, runningTime and the error code and
        // message among them, are stored without a null guard.
        val relicActivities = HashMap<String, Any?>()

        resourceDomainModel.providerName?.let {
            relicActivities["providerID"] = it
        }
        resourceDomainModel.storeFrontId?.let {
            relicActivities["storefrontID"] = it
        }
        resourceDomainModel.key?.let {
            relicActivities["contentKey"] = it
        }
        resourceDomainModel.id?.let {
            relicActivities["contentID"] = it
        }
        resourceDomainModel.tabId?.let {
            relicActivities["tabID"] = it
        }
        resourceDomainModel.containerId?.let {
            relicActivities["containerID"] = it
        }
        resourceDomainModel.type?.let {
            relicActivities["contentType"] =
                getcontenttype(it)
            relicActivities["videoType"] = it
        }
        relicActivities["contentGenre"] =
            resourceDomainModel.contentGenre.joinToString(",")
        resourceDomainModel.localizedName?.let {
            relicActivities["contentName"] = it
        }
        // ccEnabled is always false here. Nothing in the model is read for it.
        relicActivities["ccEnabled"] = false

        resourceDomainModel.containerName?.let {
            relicActivities["containerName"] = it
        }
        resourceDomainModel.tabName?.let {
            relicActivities["tabName"] = it
        }
        resourceDomainModel.collectionID?.let {
            relicActivities["collectionID"] = it
        }
        resourceDomainModel.collectionName?.let {
            relicActivities["collectionName"] = it
        }
        // playerName and drmVersion are constants in every playback-style event in this class, not
        // read from the model.
        relicActivities["playerName"] =
            "Exoplayer"
        resourceDomainModel.playbackURL?.let {
            relicActivities["playbackURL"] = it
        }
        // The model's drmType is reported under the key drmName.
        resourceDomainModel.drmType?.let {
            relicActivities["drmName"] = it
        }
        relicActivities["drmVersion"] = 2
        // runningTime is stored under contentDurationSec as it is. No conversion happens here, so
        // the unit is whatever the model holds.
        val duration = resourceDomainModel.runningTime
        relicActivities["contentDurationSec"] = duration

        // Merged after the content keys. It adds contentTitle and, for channels only, channelID
        // and channelName.
        getChannelInfo(resourceDomainModel)?.let { it ->
            relicActivities.putAll(it)
        }
        resourceDomainModel.localizedSeriesTitle?.let {
            relicActivities["seriesName"] = it
        }
        // NA placeholders keep currentplayPosition, searchString, upNext and upNextCount present
        // in every error event built here.
        relicActivities["currentplayPosition"] =
            "NA"
        // errorCode and errorMessage are copied unguarded, so a null from the Error is stored as a
        // null entry. The description and the internal message are added only when present.
        relicActivities["errorCode"] = error.errorCode
        relicActivities["errorMessage"] = error.errorMessage
        error.contextDescription?.let {
            relicActivities["errorDescription"] =
                it
        }
        // Only the nested error's message is taken, one level deep. An internal error whose
        // message is null adds nothing.
        error.internalError?.let {
            it.errorMessage?.let {
                relicActivities["internalError"] =
                    it
            }
        }
        relicActivities["searchString"] =
            "NA"
        relicActivities["upNext"] = "NA"
        relicActivities["upNextCount"] =
            "NA"
        // Shares the ERROR name with the one-argument overload. A receiver can tell the two apart
        // because only this one carries errorCode.
        iNewRelic.sendAPPEvent(relicActivities as Map<String, Any>, "ERROR")
    }

    /**
     * Sends PLAYBACK_START with the shared playback key set plus streamId, up-next data and the
     * caller's pageID, which is left out when null. The later playback events fix pageID to
     * Playback instead.
     */
    override fun playBackRelicEvent(resourceDomainModel: ResourceDomainModel, pageID: String?) {
        val relicActivities = HashMap<String, Any?>()
        // Model fields are read unqualified inside with. pageID is the method parameter, not a
        // model field.
        with(resourceDomainModel) {
            providerName?.let {
                relicActivities["providerID"] = it
            }

            storeFrontId?.let {
                relicActivities["storefrontID"] = it
            }

            key?.let {
                relicActivities["contentKey"] = it
            }

            id?.let {
                relicActivities["contentID"] = it
            }

            tabId?.let {
                relicActivities["tabID"] = it
            }

            containerId?.let {
                relicActivities["containerID"] = it
            }

            type?.let {
                relicActivities["contentType"] =
                    getcontenttype(it)
                relicActivities["videoType"] = it
            }

            relicActivities["contentGenre"] =
                contentGenre.joinToString(",")

            localizedName?.let {
                relicActivities["contentName"] = it
            }

            containerName?.let {
                relicActivities["containerName"] = it
            }

            tabName?.let {
                relicActivities["tabName"] = it
            }

            collectionID?.let {
                relicActivities["collectionID"] = it
            }

            collectionName?.let {
                relicActivities["collectionName"] = it
            }

            relicActivities["playerName"] =
                "Exoplayer"

            playbackURL?.let {
                relicActivities["playbackURL"] = it
            }

            drmType?.let {
                relicActivities["drmName"] = it
            }

            relicActivities["drmVersion"] = 2

            relicActivities["contentDurationSec"] = runningTime

            // Merged after the content keys. None of its keys collide with them, so this order
            // only matters if a clashing key is added later.
            getChannelInfo(resourceDomainModel)?.let {
                relicActivities.putAll(it)
            }

            localizedSeriesTitle?.let {
                relicActivities["seriesName"] = it
            }

            // streamId, isUpNext and upNextCount are stored without a guard. If the model holds
            // null for one of them, its key is present with a null value.
            relicActivities["streamId"] = streamId

            pageID?.let {
                relicActivities["pageID"] = it
            }

            // The flag goes under upNext and the count under upNextCount. In the error event these
            // same keys hold the text NA.
            relicActivities["upNext"] = isUpNext

            relicActivities["upNextCount"] = upNextCount

            val filteredRelicActivities = relicActivities.filterValues { value ->
                value != null
            }

            iNewRelic.sendAPPEvent(
                relicActivities as Map<String, Any>,
                "PLAYBACK_START"
            )
        }
    }

    /**
     * Sends PLAYBACK_PREPARED. It has the same keys as playBackRelicEvent, except that pageID is
     * always Playback and no page is taken from the caller. No language or position keys are added
     * at this stage.
     */
    override fun playbackPreparedEvent(resourceDomainModel: ResourceDomainModel) {
        val relicActivities = HashMap<String, Any?>()
        with(resourceDomainModel) {
            providerName?.let {
                relicActivities["providerID"] = it
            }

            storeFrontId?.let {
                relicActivities["storefrontID"] = it
            }

            key?.let {
                relicActivities["contentKey"] = it
            }

            id?.let {
                relicActivities["contentID"] = it
            }

            tabId?.let {
                relicActivities["tabID"] = it
            }

            containerId?.let {
                relicActivities["containerID"] = it
            }

            type?.let {
                relicActivities["contentType"] =
                    getcontenttype(it)
                relicActivities["videoType"] = it
            }

            relicActivities["contentGenre"] =
                contentGenre.joinToString(",")

            localizedName?.let {
                relicActivities["contentName"] = it
            }

            containerName?.let {
                relicActivities["containerName"] = it
            }

            tabName?.let {
                relicActivities["tabName"] = it
            }

            collectionID?.let {
                relicActivities["collectionID"] = it
            }

            collectionName?.let {
                relicActivities["collectionName"] = it
            }

            relicActivities["playerName"] =
                "Exoplayer"

            playbackURL?.let {
                relicActivities["playbackURL"] = it
            }

            drmType?.let {
                relicActivities["drmName"] = it
            }

            relicActivities["drmVersion"] = 2

            // Duration is taken from the model as it is, as in every playback event.
            relicActivities["contentDurationSec"] = runningTime

            getChannelInfo(resourceDomainModel)?.let {

                relicActivities.putAll(it)
            }

            localizedSeriesTitle?.let {
                relicActivities["seriesName"] = it
            }

            // streamId is stored unguarded, so it can tie this event to the start and later events
            // of the same stream when the model carries the same value.
            relicActivities["streamId"] = streamId

            relicActivities["pageID"] =
                "Playback"

            relicActivities["upNext"] = isUpNext

            relicActivities["upNextCount"] = upNextCount

            val filteredRelicActivities = relicActivities.filterValues { value ->
                value != null
            }

            iNewRelic.sendAPPEvent(
                relicActivities as Map<String, Any>,
                "PLAYBACK_PREPARED"
            )
        }
    }

    /**
     * Sends PLAYBACK_STARTED, the only event that reports playbackStartedTimeSec. It also adds the
     * audio and subtitle languages, which the start and prepared events do not send.
     */
    override fun playbackStartedEvent(resourceDomainModel: ResourceDomainModel) {
        val relicActivities = HashMap<String, Any?>()
        with(resourceDomainModel) {
            providerName?.let {
                relicActivities["providerID"] = it
            }

            storeFrontId?.let {
                relicActivities["storefrontID"] = it
            }

            key?.let {
                relicActivities["contentKey"] = it
            }

            id?.let {
                relicActivities["contentID"] = it
            }

            tabId?.let {
                relicActivities["tabID"] = it
            }

            containerId?.let {
                relicActivities["containerID"] = it
            }

            type?.let {
                relicActivities["contentType"] =
                    getcontenttype(it)
                relicActivities["videoType"] = it
            }

            relicActivities["contentGenre"] =
                contentGenre.joinToString(",")

            localizedName?.let {
                relicActivities["contentName"] = it
            }
            // ccEnabled is always false. The start and prepared events do not send this key at
            // all.
            relicActivities["ccEnabled"] = false

            containerName?.let {
                relicActivities["containerName"] = it
            }

            tabName?.let {
                relicActivities["tabName"] = it
            }

            collectionID?.let {
                relicActivities["collectionID"] = it
            }

            collectionName?.let {
                relicActivities["collectionName"] = it
            }

            relicActivities["playerName"] =
                "Exoplayer"

            playbackURL?.let {
                relicActivities["playbackURL"] = it
            }

            drmType?.let {
                relicActivities["drmName"] = it
            }

            relicActivities["drmVersion"] = 2

            relicActivities["contentDurationSec"] = runningTime

            getChannelInfo(resourceDomainModel)?.let {
                relicActivities.putAll(it)
            }

            localizedSeriesTitle?.let {
                relicActivities["seriesName"] = it
            }

            // Computed at send time from the two stored stamps, so both player setters must have
            // run for this playback first. Example: stamps 4000 and 6750 give 2.75.
            relicActivities["playbackStartedTimeSec"] =
                getTimeToPlaybackStarted()

            relicActivities["streamId"] = streamId

            // originalLanguage is sent as audioLanguage and subtitle as subtitleLanguage, each
            // only when non-null. They reflect whatever the caller last put in the model.
            originalLanguage?.let {
                relicActivities["audioLanguage"] = it
            }

            subtitle?.let {
                relicActivities["subtitleLanguage"] = it
            }

            relicActivities["pageID"] =
                "Playback"

            // Up-next data is repeated here with the same unguarded copy as in the start event.
            relicActivities["upNextCount"] = upNextCount

            relicActivities["upNext"] = isUpNext

            iNewRelic.sendAPPEvent(
                relicActivities as Map<String, Any>,
                "PLAYBACK_STARTED"
            )
        }
    }

    /**
     * Sends PLAYBACK_INPROGRESS with the position passed by the caller. Unlike the start and
     * started events, it sends no up-next keys.
     */
    override fun playbackInprogressEvent(
        resourceDomainModel: ResourceDomainModel,
        currentWindowDuration: Int,
        currenTimeInPosition: Int
    ) {
        val relicActivities = HashMap<String, Any?>()
        with(resourceDomainModel) {
            providerName?.let {
                relicActivities["providerID"] = it
            }

            storeFrontId?.let {
                relicActivities["storefrontID"] = it
            }

            key?.let {
                relicActivities["contentKey"] = it
            }

            id?.let {
                relicActivities["contentID"] = it
            }

            tabId?.let {
                relicActivities["tabID"] = it
            }

            containerId?.let {
                relicActivities["containerID"] = it
            }

            type?.let {
                relicActivities["contentType"] =
                    getcontenttype(it)
                relicActivities["videoType"] = it
            }

            relicActivities["contentGenre"] =
                contentGenre.joinToString(",")

            localizedName?.let {
                relicActivities["contentName"] = it
            }
            relicActivities["ccEnabled"] = false

            containerName?.let {
                relicActivities["containerName"] = it
            }

            tabName?.let {
                relicActivities["tabName"] = it
            }

            collectionID?.let {
                relicActivities["collectionID"] = it
            }

            collectionName?.let {
                relicActivities["collectionName"] = it
            }

            relicActivities["playerName"] =
                "Exoplayer"

            playbackURL?.let {
                relicActivities["playbackURL"] = it
            }

            drmType?.let {
                relicActivities["drmName"] = it
            }

            relicActivities["drmVersion"] = 2

            relicActivities["contentDurationSec"] = runningTime

            getChannelInfo(resourceDomainModel)?.let {
                relicActivities.putAll(it)
            }

            localizedSeriesTitle?.let {
                relicActivities["seriesName"] = it
            }

            // The caller's position is stored as given, with no unit conversion; for example,
            // 95000 is sent as 95000.
            relicActivities["currentplayPosition"] =
                currenTimeInPosition

            relicActivities["streamId"] = streamId

            originalLanguage?.let {
                relicActivities["audioLanguage"] = it
            }

            subtitle?.let {
                relicActivities["subtitleLanguage"] = it
            }

            // pageID is fixed to Playback for this and every later playback event, whatever screen
            // hosts the player.
            relicActivities["pageID"] =
                "Playback"

            iNewRelic.sendAPPEvent(
                relicActivities as Map<String, Any>,
                "PLAYBACK_INPROGRESS"
            )
        }
    }

    /**
     * Sends PLAYBACK_BUFFERING_START with the playback content keys, languages, streamId and fixed
     * page. It has no position key, since no position is passed in.
     */
    override fun playbackBufferingStartEvent(resourceDomainModel: ResourceDomainModel) {

        val relicActivities = HashMap<String, Any?>()
        with(resourceDomainModel) {
            providerName?.let {
                relicActivities["providerID"] = it
            }

            storeFrontId?.let {
                relicActivities["storefrontID"] = it
            }

            key?.let {
                relicActivities["contentKey"] = it
            }

            id?.let {
                relicActivities["contentID"] = it
            }

            tabId?.let {
                relicActivities["tabID"] = it
            }

            containerId?.let {
                relicActivities["containerID"] = it
            }

            type?.let {
                relicActivities["contentType"] =
                    getcontenttype(it)
                relicActivities["videoType"] = it
            }

            relicActivities["contentGenre"] =
                contentGenre.joinToString(",")

            localizedName?.let {
                relicActivities["contentName"] = it
            }
            relicActivities["ccEnabled"] = false

            containerName?.let {
                relicActivities["containerName"] = it
            }

            tabName?.let {
                relicActivities["tabName"] = it
            }

            collectionID?.let {
                relicActivities["collectionID"] = it
            }

            collectionName?.let {
                relicActivities["collectionName"] = it
            }

            relicActivities["playerName"] =
                "Exoplayer"

            playbackURL?.let {
                relicActivities["playbackURL"] = it
            }

            drmType?.let {
                relicActivities["drmName"] = it
            }

            relicActivities["drmVersion"] = 2

            relicActivities["contentDurationSec"] = runningTime

            // Channel keys are merged here as well, so a buffering event on a channel carries
            // channelID and channelName.
            getChannelInfo(resourceDomainModel)?.let {
                relicActivities.putAll(it)
            }

            localizedSeriesTitle?.let {
                relicActivities["seriesName"] = it
            }

            relicActivities["streamId"] = streamId

            originalLanguage?.let {
                relicActivities["audioLanguage"] = it
            }

            subtitle?.let {
                relicActivities["subtitleLanguage"] = it
            }

            relicActivities["pageID"] =
                "Playback"

            iNewRelic.sendAPPEvent(
                relicActivities as Map<String, Any>,
                "PLAYBACK_BUFFERING_START"
            )
        }
    }

    /**
     * Sends PLAYBACK_BUFFERING_END with the same key set as the buffering start. Only the order in
     * which keys are put differs, and a HashMap does not keep insertion order anyway.
     */
    override fun playbackBufferingEndEvent(resourceDomainModel: ResourceDomainModel) {
        val relicActivities = HashMap<String, Any?>()

        with(resourceDomainModel) {
            providerName?.let {
                relicActivities["providerID"] = it
            }

            storeFrontId?.let {
                relicActivities["storefrontID"] = it
            }

            key?.let {
                relicActivities["contentKey"] = it
            }

            id?.let {
                relicActivities["contentID"] = it
            }

            tabId?.let {
                relicActivities["tabID"] = it
            }

            containerId?.let {
                relicActivities["containerID"] = it
            }

            type?.let {
                relicActivities["contentType"] =
                    getcontenttype(it)
                relicActivities["videoType"] = it
            }

            relicActivities["contentGenre"] =
                contentGenre.joinToString(",")

            localizedName?.let {
                relicActivities["contentName"] = it
            }

            relicActivities["ccEnabled"] = false

            containerName?.let {
                relicActivities["containerName"] = it
            }

            tabName?.let {
                relicActivities["tabName"] = it
            }

            collectionID?.let {
                relicActivities["collectionID"] = it
            }

            collectionName?.let {
                relicActivities["collectionName"] = it
            }

            relicActivities["playerName"] =
                "Exoplayer"

            playbackURL?.let {
                relicActivities["playbackURL"] = it
            }

            drmType?.let {
                relicActivities["drmName"] = it
            }

            relicActivities["drmVersion"] = 2

            relicActivities["contentDurationSec"] = runningTime

            getChannelInfo(resourceDomainModel)?.let {
                relicActivities.putAll(it)
            }

            localizedSeriesTitle?.let {
                relicActivities["seriesName"] = it
            }

            originalLanguage?.let {
                relicActivities["audioLanguage"] = it
            }

            subtitle?.let {
                relicActivities["subtitleLanguage"] = it
            }

            relicActivities["pageID"] =
                "Playback"

            relicActivities["streamId"] = streamId

            iNewRelic.sendAPPEvent(
                relicActivities as Map<String, Any>,
                "PLAYBACK_BUFFERING_END"
            )
        }
    }

    /**
     * Sends PLAYBACK_SEEK_START with the caller's position. This method does not compute that
     * position; it stores whatever the caller read.
     */
    override fun playbackSeekStartEvent(
        resourceDomainModel: ResourceDomainModel, currentWindowDuration: Int,
        currenTimeInPosition: Int
    ) {

        val relicActivities = HashMap<String, Any?>()

        with(resourceDomainModel) {
            providerName?.let {
                relicActivities["providerID"] = it
            }

            storeFrontId?.let {
                relicActivities["storefrontID"] = it
            }

            key?.let {
                relicActivities["contentKey"] = it
            }

            id?.let {
                relicActivities["contentID"] = it
            }

            tabId?.let {
                relicActivities["tabID"] = it
            }

            containerId?.let {
                relicActivities["containerID"] = it
            }

            type?.let {
                relicActivities["contentType"] =
                    getcontenttype(it)
                relicActivities["videoType"] = it
            }

            relicActivities["contentGenre"] =
                contentGenre.joinToString(",")

            localizedName?.let {
                relicActivities["contentName"] = it
            }

            relicActivities["ccEnabled"] = false

            containerName?.let {
                relicActivities["containerName"] = it
            }

            tabName?.let {
                relicActivities["tabName"] = it
            }

            collectionID?.let {
                relicActivities["collectionID"] = it
            }

            collectionName?.let {
                relicActivities["collectionName"] = it
            }

            relicActivities["playerName"] =
                "Exoplayer"

            playbackURL?.let {
                relicActivities["playbackURL"] = it
            }

            drmType?.let {
                relicActivities["drmName"] = it
            }

            relicActivities["drmVersion"] = 2

            relicActivities["contentDurationSec"] = runningTime

            getChannelInfo(resourceDomainModel)?.let {
                relicActivities.putAll(it)
            }

            localizedSeriesTitle?.let {
                relicActivities["seriesName"] = it
            }

            // The position goes under currentplayPosition, the same key the in-progress, pause,
            // stop and complete events use.
            relicActivities["currentplayPosition"] =
                currenTimeInPosition

            originalLanguage?.let {
                relicActivities["audioLanguage"] = it
            }

            subtitle?.let {
                relicActivities["subtitleLanguage"] = it
            }

            relicActivities["pageID"] =
                "Playback"

            relicActivities["streamId"] = streamId

            iNewRelic.sendAPPEvent(
                relicActivities as Map<String, Any>,
                "PLAYBACK_SEEK_START"
            )
        }
    }

    /**
     * Sends PLAYBACK_SEEK_COMPLETE with the same keys as playbackSeekStartEvent. The two events
     * can be paired by streamId and their currentplayPosition values compared.
     */
    override fun playbackSeekCompleteEvent(
        resourceDomainModel: ResourceDomainModel,
        currentWindowDuration: Int,
        currenTimeInPosition: Int
    ) {

        val relicActivities = HashMap<String, Any?>()
        with(resourceDomainModel) {
            providerName?.let {
                relicActivities["providerID"] = it
            }

            storeFrontId?.let {
                relicActivities["storefrontID"] = it
            }

            key?.let {
                relicActivities["contentKey"] = it
            }

            id?.let {
                relicActivities["contentID"] = it
            }

            tabId?.let {
                relicActivities["tabID"] = it
            }

            containerId?.let {
                relicActivities["containerID"] = it
            }

            type?.let {
                relicActivities["contentType"] =
                    getcontenttype(it)
                relicActivities["videoType"] = it
            }

            relicActivities["contentGenre"] =
                contentGenre.joinToString(",")

            localizedName?.let {
                relicActivities["contentName"] = it
            }
            relicActivities["ccEnabled"] = false

            containerName?.let {
                relicActivities["containerName"] = it
            }

            tabName?.let {
                relicActivities["tabName"] = it
            }

            collectionID?.let {
                relicActivities["collectionID"] = it
            }

            collectionName?.let {
                relicActivities["collectionName"] = it
            }

            relicActivities["playerName"] =
                "Exoplayer"

            playbackURL?.let {
                relicActivities["playbackURL"] = it
            }

            drmType?.let {
                relicActivities["drmName"] = it
            }

            relicActivities["drmVersion"] = 2

            relicActivities["contentDurationSec"] = runningTime

            getChannelInfo(resourceDomainModel)?.let {
                relicActivities.putAll(it)
            }

            localizedSeriesTitle?.let {
                relicActivities["seriesName"] = it
            }

            // The position given at completion, stored as given, so the distance moved is the
            // difference from the seek-start event's value.
            relicActivities["currentplayPosition"] =
                currenTimeInPosition

            originalLanguage?.let {
                relicActivities["audioLanguage"] = it
            }

            subtitle?.let {
                relicActivities["subtitleLanguage"] = it
            }

            relicActivities["pageID"] =
                "Playback"

            relicActivities["streamId"] = streamId

            iNewRelic.sendAPPEvent(
                relicActivities as Map<String, Any>,
                "PLAYBACK_SEEK_COMPLETE"
            )
        }
    }

    /**
     * Sends PLAYBACK_PAUSED with the caller's position and the shared playback, language and
     * stream keys.
     */
    override fun playbackPausedEvent(
        resourceDomainModel: ResourceDomainModel,
        currentWindowDuration: Int,
        currenTimeInPosition: Int
    ) {
        val relicActivities = HashMap<String, Any?>()
        with(resourceDomainModel) {
            providerName?.let {
                relicActivities["providerID"] = it
            }

            storeFrontId?.let {
                relicActivities["storefrontID"] = it
            }

            key?.let {
                relicActivities["contentKey"] = it
            }

            id?.let {
                relicActivities["contentID"] = it
            }

            tabId?.let {
                relicActivities["tabID"] = it
            }

            containerId?.let {
                relicActivities["containerID"] = it
            }

            type?.let {
                relicActivities["contentType"] =
                    getcontenttype(it)
                relicActivities["videoType"] = it
            }

            relicActivities["contentGenre"] =
                contentGenre.joinToString(",")

            localizedName?.let {
                relicActivities["contentName"] = it
            }

            relicActivities["ccEnabled"] = false

            containerName?.let {
                relicActivities["containerName"] = it
            }

            tabName?.let {
                relicActivities["tabName"] = it
            }

            collectionID?.let {
                relicActivities["collectionID"] = it
            }

            collectionName?.let {
                relicActivities["collectionName"] = it
            }

            relicActivities["playerName"] =
                "Exoplayer"

            playbackURL?.let {
                relicActivities["playbackURL"] = it
            }

            drmType?.let {
                relicActivities["drmName"] = it
            }

            relicActivities["drmVersion"] = 2

            relicActivities["contentDurationSec"] = runningTime

            getChannelInfo(resourceDomainModel)?.let {
                relicActivities.putAll(it)
            }

            localizedSeriesTitle?.let {
                relicActivities["seriesName"] = it
            }

            // Position at the moment of pausing, taken from the caller, not from any state held
            // here.
            relicActivities["currentplayPosition"] =
                currenTimeInPosition

            originalLanguage?.let {
                relicActivities["audioLanguage"] = it
            }

            subtitle?.let {
                relicActivities["subtitleLanguage"] = it
            }

            relicActivities["pageID"] =
                "Playback"

            relicActivities["streamId"] = streamId

            val filteredRelicActivities = relicActivities.filterValues { value ->
                value != null
            }
            iNewRelic.sendAPPEvent(
                relicActivities as Map<String, Any>,
                "PLAYBACK_PAUSED"
            )
        }
    }

    /**
     * Sends PLAYBACK_RESUMED. It takes no position argument, so unlike the paused event it reports
     * no currentplayPosition.
     */
    override fun playbackResumedEvent(resourceDomainModel: ResourceDomainModel) {
        val relicActivities = HashMap<String, Any?>()
        with(resourceDomainModel) {
            providerName?.let {
                relicActivities["providerID"] = it
            }

            storeFrontId?.let {
                relicActivities["storefrontID"] = it
            }

            key?.let {
                relicActivities["contentKey"] = it
            }

            id?.let {
                relicActivities["contentID"] = it
            }

            tabId?.let {
                relicActivities["tabID"] = it
            }

            containerId?.let {
                relicActivities["containerID"] = it
            }

            type?.let {
                relicActivities["contentType"] =
                    getcontenttype(it)
                relicActivities["videoType"] = it
            }

            relicActivities["contentGenre"] =
                contentGenre.joinToString(",")

            localizedName?.let {
                relicActivities["contentName"] = it
            }
            relicActivities["ccEnabled"] = false

            containerName?.let {
                relicActivities["containerName"] = it
            }

            tabName?.let {
                relicActivities["tabName"] = it
            }

            collectionID?.let {
                relicActivities["collectionID"] = it
            }

            collectionName?.let {
                relicActivities["collectionName"] = it
            }

            relicActivities["playerName"] =
                "Exoplayer"

            playbackURL?.let {
                relicActivities["playbackURL"] = it
            }

            drmType?.let {
                relicActivities["drmName"] = it
            }

            relicActivities["drmVersion"] = 2

            relicActivities["contentDurationSec"] = runningTime

            // Channel keys are merged after the content keys, as in the other playback events.
            getChannelInfo(resourceDomainModel)?.let {
                relicActivities.putAll(it)
            }

            localizedSeriesTitle?.let {
                relicActivities["seriesName"] = it
            }

            originalLanguage?.let {
                relicActivities["audioLanguage"] = it
            }

            subtitle?.let {
                relicActivities["subtitleLanguage"] = it
            }

            relicActivities["pageID"] =
                "Playback"

            relicActivities["streamId"] = streamId

            val filteredRelicActivities = relicActivities.filterValues { value ->
                value != null
            }
            iNewRelic.sendAPPEvent(
                relicActivities as Map<String, Any>,
                "PLAYBACK_RESUMED"
            )
        }
    }

    /**
     * Sends PLAYBACK_STOPPED with the caller's position and the same key set as the paused event.
     */
    override fun playbackStoppedEvent(
        resourceDomainModel: ResourceDomainModel,
        currentWindowDuration: Int,
        currenTimeInPosition: Int
    ) {

        val relicActivities = HashMap<String, Any?>()
        with(resourceDomainModel) {
            providerName?.let {
                relicActivities["providerID"] = it
            }

            storeFrontId?.let {
                relicActivities["storefrontID"] = it
            }

            key?.let {
                relicActivities["contentKey"] = it
            }

            id?.let {
                relicActivities["contentID"] = it
            }

            tabId?.let {
                relicActivities["tabID"] = it
            }

            containerId?.let {
                relicActivities["containerID"] = it
            }

            type?.let {
                relicActivities["contentType"] =
                    getcontenttype(it)
                relicActivities["videoType"] = it
            }

            relicActivities["contentGenre"] =
                contentGenre.joinToString(",")

            localizedName?.let {
                relicActivities["contentName"] = it
            }

            relicActivities["ccEnabled"] = false

            containerName?.let {
                relicActivities["containerName"] = it
            }

            tabName?.let {
                relicActivities["tabName"] = it
            }

            collectionID?.let {
                relicActivities["collectionID"] = it
            }

            collectionName?.let {
                relicActivities["collectionName"] = it
            }

            relicActivities["playerName"] =
                "Exoplayer"

            playbackURL?.let {
                relicActivities["playbackURL"] = it
            }

            drmType?.let {
                relicActivities["drmName"] = it
            }

            relicActivities["drmVersion"] = 2

            relicActivities["contentDurationSec"] = runningTime

            getChannelInfo(resourceDomainModel)?.let {
                relicActivities.putAll(it)
            }

            localizedSeriesTitle?.let {
                relicActivities["seriesName"] = it
            }

            // Last position before stopping, stored as given by the caller.
            relicActivities["currentplayPosition"] =
                currenTimeInPosition

            originalLanguage?.let {
                relicActivities["audioLanguage"] = it
            }

            subtitle?.let {
                relicActivities["subtitleLanguage"] = it
            }

            relicActivities["pageID"] =
                "Playback"

            relicActivities["streamId"] = streamId

            iNewRelic.sendAPPEvent(
                relicActivities as Map<String, Any>,
                "PLAYBACK_STOPPED"
            )
        }
    }

    /**
     * Sends PLAYBACK_COMPLETE with the same keys as the stopped event, so only the event name
     * separates a finished playback from a stopped one.
     */
    override fun playbackCompleteEvent(
        resourceDomainModel: ResourceDomainModel,
        currentWindowDuration: Int,
        currenTimeInPosition: Int
    ) {

        val relicActivities = HashMap<String, Any?>()
        with(resourceDomainModel) {
            providerName?.let {
                relicActivities["providerID"] = it
            }

            storeFrontId?.let {
                relicActivities["storefrontID"] = it
            }

            key?.let {
                relicActivities["contentKey"] = it
            }

            id?.let {
                relicActivities["contentID"] = it
            }

            tabId?.let {
                relicActivities["tabID"] = it
            }

            containerId?.let {
                relicActivities["containerID"] = it
            }

            type?.let {
                relicActivities["contentType"] =
                    getcontenttype(it)
                relicActivities["videoType"] = it
            }

            relicActivities["contentGenre"] =
                contentGenre.joinToString(",")

            localizedName?.let {
                relicActivities["contentName"] = it
            }

            relicActivities["ccEnabled"] = false

            containerName?.let {
                relicActivities["containerName"] = it
            }

            tabName?.let {
                relicActivities["tabName"] = it
            }

            collectionID?.let {
                relicActivities["collectionID"] = it
            }

            collectionName?.let {
                relicActivities["collectionName"] = it
            }

            relicActivities["playerName"] =
                "Exoplayer"

            playbackURL?.let {
                relicActivities["playbackURL"] = it
            }

            drmType?.let {
                relicActivities["drmName"] = it
            }

            relicActivities["drmVersion"] = 2

            relicActivities["contentDurationSec"] = runningTime

            getChannelInfo(resourceDomainModel)?.let {
                relicActivities.putAll(it)
            }

            localizedSeriesTitle?.let {
                relicActivities["seriesName"] = it
            }

            // Position at completion as passed in, which need not equal runningTime.
            relicActivities["currentplayPosition"] =
                currenTimeInPosition

            originalLanguage?.let {
                relicActivities["audioLanguage"] = it
            }

            subtitle?.let {
                relicActivities["subtitleLanguage"] = it
            }

            relicActivities["pageID"] =
                "Playback"

            relicActivities["streamId"] = streamId

            iNewRelic.sendAPPEvent(
                relicActivities as Map<String, Any>,
                "PLAYBACK_COMPLETE"
            )
        }
    }

    /**
     * Sends PLAYBACK_VARIANT_CHANGE. The map is filled inside with and sent after it ends, which
     * gives the same result as sending inside it.
     */
    override fun playbackVariantChangeEvent(resourceDomainModel: ResourceDomainModel) {
        val relicActivities = HashMap<String, Any?>()
        with(resourceDomainModel) {
            providerName?.let {
                relicActivities["providerID"] = it
            }

            storeFrontId?.let {
                relicActivities["storefrontID"] = it
            }

            key?.let {
                relicActivities["contentKey"] = it
            }

            id?.let {
                relicActivities["contentID"] = it
            }

            tabId?.let {
                relicActivities["tabID"] = it
            }

            containerId?.let {
                relicActivities["containerID"] = it
            }

            type?.let {
                relicActivities["contentType"] =
                    getcontenttype(it)
                relicActivities["videoType"] = it
            }

            relicActivities["contentGenre"] =
                contentGenre.joinToString(",")

            localizedName?.let {
                relicActivities["contentName"] = it
            }
            relicActivities["ccEnabled"] = false

            containerName?.let {
                relicActivities["containerName"] = it
            }

            tabName?.let {
                relicActivities["tabName"] = it
            }

            collectionID?.let {
                relicActivities["collectionID"] = it
            }

            collectionName?.let {
                relicActivities["collectionName"] = it
            }

            relicActivities["playerName"] =
                "Exoplayer"

            playbackURL?.let {
                relicActivities["playbackURL"] = it
            }

            drmType?.let {
                relicActivities["drmName"] = it
            }

            relicActivities["drmVersion"] = 2

            relicActivities["contentDurationSec"] = runningTime

            getChannelInfo(resourceDomainModel)?.let {
                relicActivities.putAll(it)
            }

            localizedSeriesTitle?.let {
                relicActivities["seriesName"] = it
            }

            originalLanguage?.let {
                relicActivities["audioLanguage"] = it
            }

            subtitle?.let {
                relicActivities["subtitleLanguage"] = it
            }

            relicActivities["pageID"] =
                "Playback"

            relicActivities["streamId"] = streamId
        }
        // Sent once the with block has finished filling the map.
        iNewRelic.sendAPPEvent(relicActivities as Map<String, Any>, "PLAYBACK_VARIANT_CHANGE")
    }

    /**
     * Sends PLAYBACK_AUDIO_LANGUAGE_CHANGE with the model's originalLanguage as audioLanguage. The
     * new language reaches the event only if the caller updated that field before calling.
     */
    override fun playbackAudioLanguageChangeEvent(resourceDomainModel: ResourceDomainModel) {
        val relicActivities = HashMap<String, Any?>()
        with(resourceDomainModel) {
            providerName?.let {
                relicActivities["providerID"] = it
            }

            storeFrontId?.let {
                relicActivities["storefrontID"] = it
            }

            key?.let {
                relicActivities["contentKey"] = it
            }

            id?.let {
                relicActivities["contentID"] = it
            }

            tabId?.let {
                relicActivities["tabID"] = it
            }

            containerId?.let {
                relicActivities["containerID"] = it
            }

            type?.let {
                relicActivities["contentType"] =
                    getcontenttype(it)
                relicActivities["videoType"] = it
            }

            relicActivities["contentGenre"] =
                contentGenre.joinToString(",")

            localizedName?.let {
                relicActivities["contentName"] = it
            }
            relicActivities["ccEnabled"] = false

            containerName?.let {
                relicActivities["containerName"] = it
            }

            tabName?.let {
                relicActivities["tabName"] = it
            }

            collectionID?.let {
                relicActivities["collectionID"] = it
            }

            collectionName?.let {
                relicActivities["collectionName"] = it
            }

            relicActivities["playerName"] =
                "Exoplayer"

            playbackURL?.let {
                relicActivities["playbackURL"] = it
            }

            drmType?.let {
                relicActivities["drmName"] = it
            }

            relicActivities["drmVersion"] = 2

            relicActivities["contentDurationSec"] = runningTime

            getChannelInfo(resourceDomainModel)?.let {
                relicActivities.putAll(it)
            }

            localizedSeriesTitle?.let {
                relicActivities["seriesName"] = it
            }

            // The audio language key is omitted when originalLanguage is null, so a change event
            // may carry no language at all.
            originalLanguage?.let {
                relicActivities["audioLanguage"] = it
            }

            subtitle?.let {
                relicActivities["subtitleLanguage"] = it
            }

            relicActivities["pageID"] =
                "Playback"

            relicActivities["streamId"] = streamId
        }
        iNewRelic.sendAPPEvent(
            relicActivities as Map<String, Any>,
            "PLAYBACK_AUDIO_LANGUAGE_CHANGE"
        )
    }

    /**
     * Sends PLAYBACK_SUBTITLE_LANGUAGE_CHANGE with the model's subtitle field as subtitleLanguage.
     * Like the audio event, it reports whatever value the model holds at the time of the call.
     */
    override fun playbackSubtitleLanguageChangeEvent(resourceDomainModel: ResourceDomainModel) {
        val relicActivities = HashMap<String, Any?>()
        with(resourceDomainModel) {
            providerName?.let {
                relicActivities["providerID"] = it
            }

            storeFrontId?.let {
                relicActivities["storefrontID"] = it
            }

            key?.let {
                relicActivities["contentKey"] = it
            }

            id?.let {
                relicActivities["contentID"] = it
            }

            tabId?.let {
                relicActivities["tabID"] = it
            }

            containerId?.let {
                relicActivities["containerID"] = it
            }

            type?.let {
                relicActivities["contentType"] =
                    getcontenttype(it)
                relicActivities["videoType"] = it
            }

            relicActivities["contentGenre"] =
                contentGenre.joinToString(",")

            localizedName?.let {
                relicActivities["contentName"] = it
            }
            relicActivities["ccEnabled"] = false

            containerName?.let {
                relicActivities["containerName"] = it
            }

            tabName?.let {
                relicActivities["tabName"] = it
            }

            collectionID?.let {
                relicActivities["collectionID"] = it
            }

            collectionName?.let {
                relicActivities["collectionName"] = it
            }

            relicActivities["playerName"] =
                "Exoplayer"

            playbackURL?.let {
                relicActivities["playbackURL"] = it
            }

            drmType?.let {
                relicActivities["drmName"] = it
            }

            relicActivities["drmVersion"] = 2

            relicActivities["contentDurationSec"] = runningTime

            getChannelInfo(resourceDomainModel)?.let {
                relicActivities.putAll(it)
            }

            localizedSeriesTitle?.let {
                relicActivities["seriesName"] = it
            }

            originalLanguage?.let {
                relicActivities["audioLanguage"] = it
            }

            // Omitted when subtitle is null, so turning subtitles off shows up only as a missing
            // key if the caller clears the field.
            subtitle?.let {
                relicActivities["subtitleLanguage"] = it
            }

            relicActivities["pageID"] =
                "Playback"

            relicActivities["streamId"] = streamId
        }
        iNewRelic.sendAPPEvent(
            relicActivities as Map<String, Any>,
            "PLAYBACK_SUBTITLE_LANGUAGE_CHANGE"
        )
    }

    /**
     * Sends NETWORK_CHANGE with the playback keys of the current item. This method adds no network
     * details of its own.
     */
    override fun networkChangeEvent(resourceDomainModel: ResourceDomainModel, currentWindowDuration: Int) {
        val relicActivities = HashMap<String, Any?>()
        with(resourceDomainModel) {
            providerName?.let {
                relicActivities["providerID"] = it
            }

            storeFrontId?.let {
                relicActivities["storefrontID"] = it
            }

            key?.let {
                relicActivities["contentKey"] = it
            }

            id?.let {
                relicActivities["contentID"] = it
            }

            tabId?.let {
                relicActivities["tabID"] = it
            }

            containerId?.let {
                relicActivities["containerID"] = it
            }

            type?.let {
                relicActivities["contentType"] =
                    getcontenttype(it)
                relicActivities["videoType"] = it
            }

            relicActivities["contentGenre"] =
                contentGenre.joinToString(",")

            localizedName?.let {
                relicActivities["contentName"] = it
            }
            relicActivities["ccEnabled"] = false

            containerName?.let {
                relicActivities["containerName"] = it
            }

            tabName?.let {
                relicActivities["tabName"] = it
            }

            collectionID?.let {
                relicActivities["collectionID"] = it
            }

            collectionName?.let {
                relicActivities["collectionName"] = it
            }

            relicActivities["playerName"] =
                "Exoplayer"

            playbackURL?.let {
                relicActivities["playbackURL"] = it
            }

            drmType?.let {
                relicActivities["drmName"] = it
            }

            relicActivities["drmVersion"] = 2

            relicActivities["contentDurationSec"] = runningTime

            getChannelInfo(resourceDomainModel)?.let {
                relicActivities.putAll(it)
            }

            localizedSeriesTitle?.let {
                relicActivities["seriesName"] = it
            }

            originalLanguage?.let {
                relicActivities["audioLanguage"] = it
            }

            subtitle?.let {
                relicActivities["subtitleLanguage"] = it
            }

            relicActivities["pageID"] =
                "Playback"

            // streamId ties the network change to the playback it happened in.
            relicActivities["streamId"] = streamId
        }
        // Sent after the with block, like the variant and language change events.
        iNewRelic.sendAPPEvent(relicActivities as Map<String, Any>, "NETWORK_CHANGE")
    }

    /**
     * Profile creation and update are forwarded without arguments. setProfile is the only method
     * in this class that hands profile data over.
     */
    override fun createProfile() {
        iNewRelic.createProfile()
    }

    override fun updateProfile() {
        iNewRelic.updateProfile()
    }
}
