/*
 * Declares the analytics contract the app calls: two setters that record the current account and
 * contact profile, an identify call, and one method per tracked user action. Each action method
 * takes that event's properties as mostly nullable values. In ClevertapManager every action method
 * returns immediately and does its sending on a coroutine.
 */
package tv.garrorel.app.presentation.utils.clevertap

import tv.garrorel.app.network.model.EvergenAccountProfileResponse
import tv.garrorel.app.network.model.EvergenGetContactResponse

interface IClevertap {
    /**
     * Null is accepted and, in ClevertapManager, clears the stored account.
     */
    fun setUser(accountProfileResponseMessage: EvergenAccountProfileResponse.GetAccountProfileResponseMessage?)
    fun setProfile(profile: EvergenGetContactResponse.GetContactResponseMessage.ContactMessage?)
    fun onCreateProfile(profileName: String?)
    fun onEditProfile()
    fun onSearched(searchString: String?, isFound: Boolean)
    /**
     * currentPage is the only non-null page argument; previousPage may be null.
     */
    fun onPageView(previousPage: String?, currentPage: String)
    fun onLanguageUpdate(updatedFromHomePage: Boolean)
    fun onContent(
        source: String?, contentTitle: String?, contentGenre: String?, actorName: String?,
        contentDuration: Int?, showName: String?, seasonNumber: Int?, trayName: String?,
        positionInTray: Int?, directorName: String?, episodeNumber: Int?, contentID: String?,
        trayType: String?, contentType: String?, isFree: Boolean?
    )
    /**
     * bitrate, songStartTime and songLength are non-null, unlike the nullable playback values of
     * onWatched.
     */
    fun onSkipSong(
        contentID: String?, contentTitle: String?, showName: String?, networkType: String?,
        bitrate: Int, songStartTime: Long, songLength: Int
    )

    fun onSkipIntro(
        contentID: String?, contentTitle: String?, showName: String?,
    )

    /**
     * contentDuration is Long? here, but Int? in onContent and onAddedToWatchlist and Int in
     * onRemovedFromWatchlist.
     */
    fun onWatched(
        source: String?, contentType: String?, contentTitle: String?, bitrate: Int?,
        isFree: Boolean?, contentGenre: String?, timeToFirstByte: Long?,
        playbackType: String?, actorName: String?, watchedTime: Long?, seekStartTime: Long?,
        contentDuration: Long?, directorName: String?, seekEndTime: Long?, showName: String?,
        bufferTime: Long?, streamPercentage: Int?, seasonNumber: Int?,
        bufferCount: Int?, episodeNumber: Int?, ccEnabled: Boolean?, contentID: String?
    )

    fun onSubscriptionInitiated(
        offerCodeSelected: String?, paymentPlan: String?, planID: String?,
        currency: String?, actualPrice: Double?, discountedPrice: Double?, isConfirmed: Boolean?
    )

    /**
     * Prices and transactionAmount are Double? here, while onPaymentInitiated uses Int? for the
     * same kinds of amount.
     */
    fun onSubscription(
        offerApplied: Boolean?, paymentPlan: String?, paymentProvider: String?,
        orderID: Int?, planID: String?, paymentProviderOffer: String?,
        isAutoRenewalReSubscription: Boolean?, currency: String?, isAutoRenewal: Boolean?,
        failureReason: String?, actualPrice: Double?, subscriptionStatus: Boolean?,
        discountedPrice: Double?, transactionAmount: Double?, transactionID: String?,
        isUpgrade: Boolean?
    )

    fun onLogin()
    fun onLogout()
    fun identifyUser()
    fun onAddedToWatchlist(
        contentID: String?, episodeNumber: Int?, contentTitle: String?, contentType: String?,
        contentGenre: String?, isFree: Boolean?, actorName: String?, seasonNumber: Int?,
        directorName: String?, contentDuration: Int?, showName: String?, trayName: String?,
        trayType: String?, positionInTray: Int?
    )

    /**
     * contentDuration is the only non-null value in this method; every other property may be null.
     */
    fun onRemovedFromWatchlist(
        contentID: String?, episodeNumber: Int?, contentTitle: String?, contentType: String?,
        contentGenre: String?, isFree: Boolean?, actorName: String?, seasonNumber: Int?,
        directorName: String?, contentDuration: Int, showName: String?, itemPosition: Int?,
        episodeName: String?, removeAll: Boolean?
    )

    fun onMediaError(
        playErrorEventData: String?,
        errorMessage: String?,
        contentTitle: String?,
        isFree: Boolean?
    )

    fun onViewPlans()

    /**
     * Amounts are Int? here but Double? in onSubscriptionInitiated and onSubscription, so callers
     * must convert between the two.
     */
    fun onPaymentInitiated(
        offerApplied: Boolean?,
        transactionAmount: Int?,
        paymentPlan: String?,
        paymentMode: String?,
        planID: String?,
        paymentSubMode: String?,
        currency: String?,
        paymentSubModeOffer: String?,
        actualPrice: Int?,
        contentLanguage: String?,
        discountedPrice: Int?, displayLanguage: String?
    )
}
