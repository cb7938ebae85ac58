/*
 * Every event method returns at once after launching its handler on a scope built from the
 * injected dispatcher. The set methods store user, profile and entitlements, which the handlers
 * and the logged-in attribute builder read later; the timing fields are written by callers and
 * cleared by reset. Attributes are rebuilt on each call, so they carry the values current when a
 * handler asks.
 */
package tv.garrorel.app.presentation.utils.new_relic

import android.content.Context
import android.os.Build
import android.provider.Settings
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import tv.garrorel.app.domain.usecase.HasEvergenAccessTokenUseCase
import tv.garrorel.app.network.model.EvergenAccountProfileResponse
import tv.garrorel.app.network.model.EvergenGetContactResponse
import tv.garrorel.app.network.model.EvergenGetEntitlementsResponse

/**
 * Records the app's New Relic custom events. Each event runs one of the handlers beside this file
 * on its own coroutine; they pick the logged-in or guest attribute set from the access-token flow.
 */
class NewRelicManager(
    private val context: Context,
    coroutineDispatcher: CoroutineDispatcher,
    internal val hasEvergenAccessTokenUseCase: HasEvergenAccessTokenUseCase,
    internal var timeStartApp: Long
) : INewRelic {

    /**
     * SupervisorJob keeps one failed handler from cancelling the scope and the handlers that
     * follow.
     */
    private val scope = CoroutineScope(coroutineDispatcher + SupervisorJob())

    /**
     * Held as state flows that the handlers in this package read; null until set.
     */
    internal val _user = MutableStateFlow<EvergenAccountProfileResponse.GetAccountProfileResponseMessage?>(null)
    internal val _profile = MutableStateFlow<EvergenGetContactResponse.GetContactResponseMessage.ContactMessage?>(null)
    /**
     * A plain field read only when attributes are built; null or empty adds no service ID.
     */
    private var entitlements: List<EvergenGetEntitlementsResponse.GetEntitlementsResponseMessage.AccountServiceMessage>? = null

    override var timeToSplash: Long = 0L
    override var timeToAppConfig: Long = 0L
    override var timeToStartAppConfig: Long = 0L
    override var timeToStartStorefront: Long = 0L
    override var timeToLoadStorefront: Long = 0L
    override var pageID: String = ""

    override fun appStart() {
        // The time is taken at the call, not when the coroutine runs.
        val now = System.currentTimeMillis()
        scope.launch { observeAccessTokenForAppStart(now) }
    }

    override fun appForeground() {
        scope.launch(block = ForegroundTokenCollector(this))
    }

    override fun appBackground() {
        scope.launch(block = BackgroundTokenCollector(this))
    }

    override fun login() {
        scope.launch { observeAccessTokenForLogin() }
    }

    override fun logout() {
        scope.launch { LogoutAccessTokenObserver(this@NewRelicManager).observe() }
    }

    /**
     * Clears only the five timing fields; pageID and timeStartApp are kept.
     */
    override fun reset() {
        timeToSplash = 0L
        timeToAppConfig = 0L
        timeToStartAppConfig = 0L
        timeToStartStorefront = 0L
        timeToLoadStorefront = 0L
    }

    override fun createProfile() {
        scope.launch { observeAccessTokenForCreateProfile() }
    }

    override fun updateProfile() {
        scope.launch { UpdateProfileObserver(this@NewRelicManager).observe() }
    }

    override fun sendAPPEvent(map: Map<String, Any>, eventName: String) {
        scope.launch { SendAppEventObserver(this@NewRelicManager, map, eventName).observe() }
    }

    override fun setEntitlements(entitlements: List<EvergenGetEntitlementsResponse.GetEntitlementsResponseMessage.AccountServiceMessage>?) {
        this.entitlements = entitlements
    }

    override fun setProfile(profile: EvergenGetContactResponse.GetContactResponseMessage.ContactMessage?) {
        _profile.value = profile
    }

    override fun setUser(accountProfileResponseMessage: EvergenAccountProfileResponse.GetAccountProfileResponseMessage?) {
        _user.value = accountProfileResponseMessage
    }

    /**
     * Overrides the start time given to the constructor.
     */
    override fun setAppStartupTime(timeStamp: Long) {
        timeStartApp = timeStamp
    }

    /**
     * A fresh map each call, so pageID is its current value; a missing ANDROID_ID is stored as an
     * empty string.
     */
    internal fun getCommonAttributesWithoutLogin(): Map<String, Any> = hashMapOf<String, Any>(
        ATTR_DEVICE_ID to (Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""),
        ATTR_DEVICE_TYPE to "androidtv",
        ATTR_DEVICE_MODEL to Build.MODEL,
        ATTR_DEVICE_MANUFACTURE to Build.MANUFACTURER,
        ATTR_OS_NAME to "Android",
        ATTR_OS_VERSION to Build.VERSION.RELEASE,
        ATTR_APP_NAME to context.applicationInfo.loadLabel(context.packageManager).toString(),
        ATTR_PAGE_ID to pageID,
        ATTR_USER_TYPE to "guest"
    )

    internal fun getCommonAttributesWithLogin(
        user: EvergenAccountProfileResponse.GetAccountProfileResponseMessage,
        profile: EvergenGetContactResponse.GetContactResponseMessage.ContactMessage
    ): Map<String, Any> = (getCommonAttributesWithoutLogin() as HashMap<String, Any>).apply {
        put(ATTR_USER_TYPE, "registered")
        // The account ID fills both user and account attributes; a null ID leaves both out.
        user.accountId?.let { put(ATTR_USER_ID, it); put(ATTR_ACCOUNT_ID, it) }
        profile.contactID?.let { put(ATTR_PROFILE_ID, it) }
        // Only the first entitlement's service ID is sent.
        entitlements?.firstOrNull()?.serviceID?.let { put(ATTR_SERVICE_ID, it) }
    }
}
