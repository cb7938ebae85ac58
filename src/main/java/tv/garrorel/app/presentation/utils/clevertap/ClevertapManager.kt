/*
 * Sends analytics events from the app to the CleverTap SDK without blocking the caller. Each
 * public on* method, and identifyUser, launches a coroutine on a main-thread scope and switches to
 * the injected dispatcher. It then hands its arguments to a private do* function. That function
 * either builds an event object and sends or invokes it, or calls an extension function such as
 * sendWatchedEvent. setUser and setProfile only store the latest account and contact data in two
 * state flows, which event code in this package can read later, while helper methods derive
 * network type, downstream bandwidth and a user type label from device and account state.
 */
package tv.garrorel.app.presentation.utils.clevertap

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import com.clevertap.android.sdk.CleverTapAPI
import com.newrelic.agent.android.instrumentation.LogInstrumentation
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import tv.garrorel.app.domain.usecase.GetContentLanguageUseCase
import tv.garrorel.app.domain.usecase.GetEvergenEntitlementsUseCase
import tv.garrorel.app.domain.usecase.HasEvergenAccessTokenUseCase
import tv.garrorel.app.network.model.EvergenAccountProfileResponse
import tv.garrorel.app.network.model.EvergenGetContactResponse

/**
 * Top-level and public, so it can be referenced from outside this package as well; files in this
 * package use it unqualified.
 */
const val TAG = "CLEVERTAP"

/**
 * Constructor values are internal rather than private because package extension functions such as
 * sendWatchedEvent and sendViewPlansEvent read the context, the use cases and the SDK instance
 * from this manager.
 */
class ClevertapManager(internal val context: Context,
                       internal val coroutineDispatcher: CoroutineDispatcher,
                       internal val getContentLanguageUseCase: GetContentLanguageUseCase,
                       internal val getDisplayLanguageUseCase: GetContentLanguageUseCase,
                       internal val hasEvergenAccessTokenUseCase: HasEvergenAccessTokenUseCase,
                       internal val getEvergenEntitlementsUseCase: GetEvergenEntitlementsUseCase): IClevertap {

    /**
     * Looked up once when the manager is built. It is nullable, and sendViewPlansEvent and
     * sendWatchedEvent push through ?., so while it is null those events are dropped without an
     * error.
     */
    internal var cleverTapDefaultInstance: CleverTapAPI? = CleverTapAPI.getDefaultInstance(context)

    /**
     * The Main dispatcher only starts each launch; the work itself runs inside
     * withContext(coroutineDispatcher). SupervisorJob keeps one failed child from cancelling the
     * scope, so later events can still be launched after an earlier one fails.
     */
    private val clevertapScope = CoroutineScope(Dispatchers.Main  + SupervisorJob())

    /**
     * Latest account profile given to setUser, null until the first call. A StateFlow keeps only
     * its newest value, so rapid setUser calls overwrite each other and earlier values are not
     * queued.
     */
    internal var _user: MutableStateFlow<EvergenAccountProfileResponse.GetAccountProfileResponseMessage?> = MutableStateFlow(null)
    /**
     * Latest contact profile given to setProfile, null until set. It follows the same
     * latest-value-only rule as _user.
     */
    internal var _profile: MutableStateFlow<EvergenGetContactResponse.GetContactResponseMessage.ContactMessage?> = MutableStateFlow(null)


    // Utility function to fetch the network type in a readable format
    internal fun getNetworkType(context: Context): String? {
        // Get the ConnectivityManager system service
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        // Initialize a variable to store the network type as a string
        var result: String? = null

        // Check if the Android version is Q (Android 10) or higher
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Get the current network capabilities
            val networkCapabilities =
                connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
                    ?: return null  // If no network capabilities are found, return null
            // Determine the type of network using the network capabilities (mobile, Wi-Fi, ethernet)
            result = when {
                // Transports are tested in this order, so a network reporting both cellular and
                // Wi-Fi is labelled MOBILE. A network with none of these three transports yields
                // null.
                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "MOBILE"
                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "WIFI"
                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "ETHERNET"
                else -> null  // No known network types found
            }
        } else {
            // Below Android 10 the older NetworkInfo API is used instead. A missing active
            // network, or any exception thrown while reading it, gives null, the same result as an
            // unrecognised type.
            try {
                // Get the active network info
                val activeNetworkInfo = connectivityManager.activeNetworkInfo ?: return null
                // Determine the network type based on the type of the active network
                result = when (activeNetworkInfo.type) {
                    // A legacy NetworkInfo carries a single type, so the order of these branches
                    // does not change the result, unlike the capability checks above.
                    ConnectivityManager.TYPE_WIFI -> "WIFI"
                    ConnectivityManager.TYPE_MOBILE -> "MOBILE"
                    ConnectivityManager.TYPE_ETHERNET -> "ETHERNET"
                    else -> null  // No known network types found
                }
            } catch (_: Exception) {
                // Exceptions are swallowed only on this legacy path; callers receive null and
                // nothing is logged.
                return null
            }
        }
        // The result is one of MOBILE, WIFI, ETHERNET or null. In sendWatchedEvent a null here
        // means networkType is left out of the pushed event.
        return result
    }


    // Utility function to fetch the downstream bandwidth in Kbps
    internal fun getBandwidthKbps(context: Context): Int? {
        // Three kinds of result: the platform's downstream estimate in Kbps, null when there is no
        // active network or capabilities or the device is below Android 6, and -1 when any
        // exception is thrown, which is also logged. Callers must tell -1 apart from null.
        return try {
            val connectivityManager = context.getSystemService(
                Context.CONNECTIVITY_SERVICE
            ) as ConnectivityManager
            var result: Int? = null
            // activeNetwork and getNetworkCapabilities need API 23 (M), hence the split. Below it
            // the method only checks that an active network exists and still returns null either
            // way.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                // return result inside the try exits the whole function with null, not just the
                // try expression.
                val networkInfo = connectivityManager.activeNetworkInfo ?: return result
                // Older devices report no bandwidth estimate for the active network, so the result
                // stays null
                result = null
            } else {
                val networkCapabilities =
                    connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
                        ?: return result
                // This is the platform's estimate for the link, not a measured throughput. For
                // example, capabilities reporting 25000 make the method return 25000.
                result = networkCapabilities.linkDownstreamBandwidthKbps
            }
            result
        } catch (e: Exception) {
            // Log the exception
            LogInstrumentation.e("IClevertap", "getBandwidthKbps: ERROR ${e.message}")
            -1  // Return a fallback value to indicate failure
        }
    }

    /**
     * The value is stored before this method returns, so work launched by any later on* call that
     * reads _user sees it. Passing null clears the stored user.
     */
    override fun setUser(accountProfileResponseMessage: EvergenAccountProfileResponse.GetAccountProfileResponseMessage?) {
        _user.value = accountProfileResponseMessage
    }

    /**
     * Stored synchronously in the same way as setUser; passing null clears the stored contact
     * profile.
     */
    override fun setProfile(profile: EvergenGetContactResponse.GetContactResponseMessage.ContactMessage?) {
        _profile.value = profile
    }


    // Create a function that identifies the user status type based on EvergenAccountProfileResponse
    internal fun getUserType(user: EvergenAccountProfileResponse.GetAccountProfileResponseMessage?): String {
        // Checks run in priority order, so an active subscription wins whatever the other flags
        // say. A null user or null flags fail every comparison: getUserType(null) returns UNKNOWN,
        // while subscriptionStatus false, neverSubscribed true and isUserFreeTrial "Y" return
        // Anonymous.
        return if (user?.subscriptionStatus == true) "Subscribed"
        else if (user?.neverSubscribed == false) "Registered"
        else if (user?.isUserFreeTrial == "Y") "Anonymous"
        else "UNKNOWN"
    }

    /**
     * Returns at once, and the caller cannot wait for or observe completion. As with every on*
     * method, the work runs on coroutineDispatcher. Unless that dispatcher runs one task at a
     * time, work from separate calls may overlap, so events are not guaranteed to reach the SDK in
     * call order.
     */
    override fun identifyUser() {
        clevertapScope.launch {
            withContext(coroutineDispatcher) {
                doIdentifyUser()
            }
        }
    }

    /**
     * The seven values are copied into the launched coroutine unchanged; nothing is validated or
     * defaulted before doSubscriptionInitiated receives them.
     */
    override fun onSubscriptionInitiated(
        offerCodeSelected: String?,
        paymentPlan: String?,
        planID: String?,
        currency: String?,
        actualPrice: Double?,
        discountedPrice: Double?,
        isConfirmed: Boolean?
    ) {
        clevertapScope.launch {
            withContext(coroutineDispatcher) {
                doSubscriptionInitiated(
                    offerCodeSelected,
                    paymentPlan,
                    planID,
                    currency,
                    actualPrice,
                    discountedPrice,
                    isConfirmed
                )
            }
        }
    }

    override fun onWatched(
        source: String?, contentType: String?, contentTitle: String?, bitrate: Int?, isFree: Boolean?,
        contentGenre: String?, timeToFirstByte: Long?, playbackType: String?, actorName: String?,
        watchedTime: Long?, seekStartTime: Long?, contentDuration: Long?, directorName: String?,
        seekEndTime: Long?, showName: String?, bufferTime: Long?, streamPercentage: Int?,
        seasonNumber: Int?, bufferCount: Int?, episodeNumber: Int?, ccEnabled: Boolean?,
        contentID: String?
    ) {
        // All 22 values are forwarded positionally in parameter order. Many share a type such as
        // String? or Long?, so the compiler would not catch two swapped arguments.
        clevertapScope.launch {
            withContext(coroutineDispatcher) {
                doWatched(
                    source, contentType, contentTitle, bitrate, isFree, contentGenre, timeToFirstByte,
                    playbackType, actorName, watchedTime, seekStartTime, contentDuration, directorName,
                    seekEndTime, showName, bufferTime, streamPercentage, seasonNumber, bufferCount,
                    episodeNumber, ccEnabled, contentID
                )
            }
        }
    }

    /**
     * Carries no arguments; the languages for this event are read inside sendViewPlansEvent when
     * the coroutine runs.
     */
    override fun onViewPlans() {
        clevertapScope.launch {
            withContext(coroutineDispatcher) {
                doViewPlans()
            }
        }
    }

    override fun onLogout() {
        clevertapScope.launch {
            withContext(coroutineDispatcher) {
                doLogout()
            }
        }
    }

    /**
     * isFound is non-null while searchString may be null, so a search with no text still reports
     * whether anything was found.
     */
    override fun onSearched(searchString: String?, isFound: Boolean) {
        clevertapScope.launch {
            withContext(coroutineDispatcher) {
                doSearched(searchString, isFound)
            }
        }
    }

    override fun onAddedToWatchlist(
        contentID: String?,
        episodeNumber: Int?,
        contentTitle: String?,
        contentType: String?,
        contentGenre: String?,
        isFree: Boolean?,
        actorName: String?,
        seasonNumber: Int?,
        directorName: String?,
        contentDuration: Int?,
        showName: String?,
        trayName: String?,
        trayType: String?,
        positionInTray: Int?
    ) {
        // The fourteen values are forwarded in declaration order to doAddedToWatchlist, whose
        // parameter list matches this one.
        clevertapScope.launch {
            withContext(coroutineDispatcher) {
                doAddedToWatchlist(
                    contentID,
                    episodeNumber,
                    contentTitle,
                    contentType,
                    contentGenre,
                    isFree,
                    actorName,
                    seasonNumber,
                    directorName,
                    contentDuration,
                    showName,
                    trayName,
                    trayType,
                    positionInTray
                )
            }
        }
    }

    override fun onRemovedFromWatchlist(
        contentID: String?,
        episodeNumber: Int?,
        contentTitle: String?,
        contentType: String?,
        contentGenre: String?,
        isFree: Boolean?,
        actorName: String?,
        seasonNumber: Int?,
        directorName: String?,
        contentDuration: Int,
        showName: String?,
        itemPosition: Int?,
        episodeName: String?,
        removeAll: Boolean?
    ) {
        clevertapScope.launch {
            withContext(coroutineDispatcher) {
                // The receiver is qualified because inside the withContext block this refers to
                // the CoroutineScope. The qualification makes the call target the manager
                // explicitly.
                this@ClevertapManager.doRemovedFromWatchlist(
                    contentID,
                    episodeNumber,
                    contentTitle,
                    contentType,
                    contentGenre,
                    isFree,
                    actorName,
                    seasonNumber,
                    directorName,
                    contentDuration,
                    showName,
                    itemPosition,
                    episodeName,
                    removeAll
                )
            }
        }
    }

    override fun onMediaError(
        playErrorEventData: String?,
        errorMessage: String?,
        contentTitle: String?,
        isFree: Boolean?
    ) {
        // All four values may be null; they reach MediaErrorEvent unchanged.
        clevertapScope.launch {
            withContext(coroutineDispatcher) {
                doMediaError(playErrorEventData, errorMessage, contentTitle, isFree)
            }
        }
    }

    override fun onSubscription(
        offerApplied: Boolean?,
        paymentPlan: String?,
        paymentProvider: String?,
        orderID: Int?,
        planID: String?,
        paymentProviderOffer: String?,
        isAutoRenewalReSubscription: Boolean?,
        currency: String?,
        isAutoRenewal: Boolean?,
        failureReason: String?,
        actualPrice: Double?,
        subscriptionStatus: Boolean?,
        discountedPrice: Double?,
        transactionAmount: Double?,
        transactionID: String?,
        isUpgrade: Boolean?
    ) {
        clevertapScope.launch {
            withContext(coroutineDispatcher) {
                // Forwarded positionally. Several neighbouring parameters share Boolean? or
                // Double?, so the order must match doSubscription exactly.
                doSubscription(
                    offerApplied,
                    paymentPlan,
                    paymentProvider,
                    orderID,
                    planID,
                    paymentProviderOffer,
                    isAutoRenewalReSubscription,
                    currency,
                    isAutoRenewal,
                    failureReason,
                    actualPrice,
                    subscriptionStatus,
                    discountedPrice,
                    transactionAmount,
                    transactionID,
                    isUpgrade
                )
            }
        }
    }

    override fun onPageView(previousPage: String?, currentPage: String) {
        clevertapScope.launch {
            withContext(coroutineDispatcher) {
                // currentPage arrives non-null from the interface and is passed on as is.
                doPageView(previousPage, currentPage)
            }
        }
    }

    override fun onLanguageUpdate(updatedFromHomePage: Boolean) {
        clevertapScope.launch {
            withContext(coroutineDispatcher) {
                doLanguageUpdate(updatedFromHomePage)
            }
        }
    }

    override fun onPaymentInitiated(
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
        discountedPrice: Int?,
        displayLanguage: String?
    ) {
        clevertapScope.launch {
            withContext(coroutineDispatcher) {
                // Named arguments tie each value to the do* parameter of the same name, so
                // reordering either parameter list cannot silently swap values of the same type.
                doPaymentInitiated(
                    offerApplied = offerApplied,
                    transactionAmount = transactionAmount,
                    paymentPlan = paymentPlan,
                    paymentMode = paymentMode,
                    planID = planID,
                    paymentSubMode = paymentSubMode,
                    currency = currency,
                    paymentSubModeOffer = paymentSubModeOffer,
                    actualPrice = actualPrice,
                    discountedPrice = discountedPrice
                )
            }
        }
    }

    override fun onCreateProfile(profileName: String?) {
        clevertapScope.launch {
            withContext(coroutineDispatcher) {
                // profileName may be null; it is passed to CreateProfileEvent together with this
                // manager.
                doCreateProfile(profileName)
            }
        }
    }

    override fun onEditProfile() {
        clevertapScope.launch {
            withContext(coroutineDispatcher) {
                doEditProfile()
            }
        }
    }

    override fun onSkipIntro(contentID: String?, contentTitle: String?, showName: String?) {
        clevertapScope.launch {
            withContext(coroutineDispatcher) {
                // Forwarded unchanged to the pushSkipIntroEvent extension.
                doSkipIntro(contentID, contentTitle, showName)
            }
        }
    }

    override fun onSkipSong(
        contentID: String?,
        contentTitle: String?,
        showName: String?,
        networkType: String?,
        bitrate: Int,
        songStartTime: Long,
        songLength: Int
    ) {
        clevertapScope.launch {
            withContext(coroutineDispatcher) {
                // networkType is supplied by the caller here rather than computed with
                // getNetworkType as sendWatchedEvent does.
                doSkipSong(
                    contentID, contentTitle, showName, networkType, bitrate, songStartTime, songLength
                )
            }
        }
    }

    override fun onLogin() {
        clevertapScope.launch {
            withContext(coroutineDispatcher) {
                // Runs inside its own launched coroutine, so however long observeLoginEvents
                // suspends, it only holds that coroutine and never the caller.
                doLogin()
            }
        }
    }

    override fun onContent(
        source: String?,
        contentTitle: String?,
        contentGenre: String?,
        actorName: String?,
        contentDuration: Int?,
        showName: String?,
        seasonNumber: Int?,
        trayName: String?,
        positionInTray: Int?,
        directorName: String?,
        episodeNumber: Int?,
        contentID: String?,
        trayType: String?,
        contentType: String?,
        isFree: Boolean?
    ) {
        clevertapScope.launch {
            withContext(coroutineDispatcher) {
                // The fifteen values are forwarded positionally in declaration order.
                doContent(source, contentTitle, contentGenre, actorName, contentDuration, showName,
                    seasonNumber, trayName, positionInTray, directorName,
                    episodeNumber, contentID, trayType, contentType, isFree)
            }
        }
    }

    /**
     * The collector receives the whole manager, so it has access to internal state such as _user,
     * _profile, the use cases and the SDK instance.
     */
    private suspend fun doIdentifyUser() = IdentifyUserCollector(this).send()

    /**
     * The tracker is called with (), so SubscriptionInitiatedTracker must declare operator invoke.
     * Some do* functions use this form and others call send(), depending on the event type.
     */
    private suspend fun doSubscriptionInitiated(
        offerCodeSelected: String?, paymentPlan: String?, planID: String?, currency: String?,
        actualPrice: Double?, discountedPrice: Double?, isConfirmed: Boolean?
    ) = SubscriptionInitiatedTracker(
        this, offerCodeSelected, paymentPlan, planID, currency, actualPrice, discountedPrice, isConfirmed
    )()

    /**
     * A pure pass-through to the sendWatchedEvent extension, which also adds network type and both
     * languages before pushing.
     */
    private suspend fun doWatched(
        source: String?, contentType: String?, contentTitle: String?, bitrate: Int?, isFree: Boolean?,
        contentGenre: String?, timeToFirstByte: Long?, playbackType: String?, actorName: String?,
        watchedTime: Long?, seekStartTime: Long?, contentDuration: Long?, directorName: String?,
        seekEndTime: Long?, showName: String?, bufferTime: Long?, streamPercentage: Int?,
        seasonNumber: Int?, bufferCount: Int?, episodeNumber: Int?, ccEnabled: Boolean?,
        contentID: String?
    ) = sendWatchedEvent(
        source, contentType, contentTitle, bitrate, isFree, contentGenre, timeToFirstByte,
        playbackType, actorName, watchedTime, seekStartTime, contentDuration, directorName,
        seekEndTime, showName, bufferTime, streamPercentage, seasonNumber, bufferCount,
        episodeNumber, ccEnabled, contentID
    )

    /**
     * Delegates to the sendViewPlansEvent extension defined in this package.
     */
    private suspend fun doViewPlans() = sendViewPlansEvent()

    private suspend fun doLogout() = pushLogoutEvent()

    private suspend fun doSearched(searchString: String?, isFound: Boolean) = pushSearchedEvent(searchString, isFound)

    /**
     * this is passed between trayName and trayType, so the constructor's argument order differs
     * from this function's parameter order.
     */
    private suspend fun doAddedToWatchlist(
        contentID: String?, episodeNumber: Int?, contentTitle: String?, contentType: String?,
        contentGenre: String?, isFree: Boolean?, actorName: String?, seasonNumber: Int?,
        directorName: String?, contentDuration: Int?, showName: String?, trayName: String?,
        trayType: String?, positionInTray: Int?
    ) = AddedToWatchlistEvent(
        contentID, episodeNumber, contentTitle, contentType, contentGenre, isFree, actorName,
        seasonNumber, directorName, contentDuration, showName, trayName, this, trayType, positionInTray
    ).send()

    /**
     * Here this comes last and contentDuration is non-null, unlike in doAddedToWatchlist.
     */
    private suspend fun doRemovedFromWatchlist(
        contentID: String?, episodeNumber: Int?, contentTitle: String?, contentType: String?,
        contentGenre: String?, isFree: Boolean?, actorName: String?, seasonNumber: Int?,
        directorName: String?, contentDuration: Int, showName: String?, itemPosition: Int?,
        episodeName: String?, removeAll: Boolean?
    ) = RemovedFromWatchlistEvent(
        contentID, episodeNumber, contentTitle, contentType, contentGenre, isFree, actorName,
        seasonNumber, directorName, contentDuration, showName, itemPosition, episodeName, removeAll, this
    )()

    /**
     * The event object is built with this last and then invoked with ().
     */
    private suspend fun doMediaError(playErrorEventData: String?, errorMessage: String?, contentTitle: String?, isFree: Boolean?) =
        MediaErrorEvent(playErrorEventData, errorMessage, contentTitle, isFree, this)()

    /**
     * SubscriptionCollector takes the manager first, followed by the sixteen values in the same
     * order as onSubscription.
     */
    private suspend fun doSubscription(
        offerApplied: Boolean?, paymentPlan: String?, paymentProvider: String?, orderID: Int?,
        planID: String?, paymentProviderOffer: String?, isAutoRenewalReSubscription: Boolean?,
        currency: String?, isAutoRenewal: Boolean?, failureReason: String?, actualPrice: Double?,
        subscriptionStatus: Boolean?, discountedPrice: Double?, transactionAmount: Double?,
        transactionID: String?, isUpgrade: Boolean?
    ) = SubscriptionCollector(
        this, offerApplied, paymentPlan, paymentProvider, orderID, planID, paymentProviderOffer,
        isAutoRenewalReSubscription, currency, isAutoRenewal, failureReason, actualPrice,
        subscriptionStatus, discountedPrice, transactionAmount, transactionID, isUpgrade
    )()

    /**
     * currentPage is declared String? here, although its only caller, onPageView, always passes a
     * non-null value.
     */
    private suspend fun doPageView(previousPage: String?, currentPage: String?) = PageViewEvent(previousPage, currentPage, this)()

    /**
     * updatedFromHomePage is passed through unchanged to the extension.
     */
    private suspend fun doLanguageUpdate(updatedFromHomePage: Boolean) = pushLanguageUpdateEvent(updatedFromHomePage)

    private suspend fun doPaymentInitiated(
        offerApplied: Boolean?, transactionAmount: Int?, paymentPlan: String?, paymentMode: String?,
        planID: String?, paymentSubMode: String?, currency: String?, paymentSubModeOffer: String?,
        actualPrice: Int?, discountedPrice: Int?
    ) = PaymentInitiatedEvent(
        offerApplied, transactionAmount, paymentPlan, paymentMode, planID, paymentSubMode, currency,
        paymentSubModeOffer, actualPrice, discountedPrice, this
    )()

    /**
     * Unlike most event objects here, CreateProfileEvent takes the manager as its first argument
     * and is sent with send().
     */
    private suspend fun doCreateProfile(profileName: String?) = CreateProfileEvent(this, profileName).send()

    private suspend fun doEditProfile() = pushEditProfileEvent()

    private suspend fun doSkipIntro(contentID: String?, contentTitle: String?, showName: String?) =
        pushSkipIntroEvent(contentID, contentTitle, showName)

    /**
     * The last three values are non-null all the way from the interface.
     */
    private suspend fun doSkipSong(
        contentID: String?, contentTitle: String?, showName: String?, networkType: String?, bitrate: Int,
        songStartTime: Long, songLength: Int
    ) = pushSkipSongEvent(contentID, contentTitle, showName, networkType, bitrate, songStartTime, songLength)

    /**
     * Delegates to observeLoginEvents.
     */
    private suspend fun doLogin() = observeLoginEvents()

    /**
     * The manager is passed last, after the fifteen content values.
     */
    private suspend fun doContent(
        source: String?, contentTitle: String?, contentGenre: String?, actorName: String?,
        contentDuration: Int?, showName: String?, seasonNumber: Int?, trayName: String?,
        positionInTray: Int?, directorName: String?, episodeNumber: Int?, contentID: String?,
        trayType: String?, contentType: String?, isFree: Boolean?
    ) = ContentClickedEvent(
        source, contentTitle, contentGenre, actorName, contentDuration, showName, seasonNumber,
        trayName, positionInTray, directorName, episodeNumber, contentID, trayType, contentType, isFree, this
    ).send()
}
