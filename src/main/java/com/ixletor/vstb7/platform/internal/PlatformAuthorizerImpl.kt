/*
 * Obtains an access token with the configured id and secret, stores it as JSON in a key-value
 * store, and serves it from there until it nears expiry. Both ensureAuthorization variants first
 * check isNewAccessTokenRequired; if a new token is needed they call oAuthService.authorize, save
 * the result with an elapsed-realtime stamp, and start a background refresh loop. That loop sleeps
 * until the next refresh point and authorizes again, backing off after failures until three in a
 * row stop it. The store, the timestamp, the refresh job and retryAttempt are shared by these
 * paths. Construction registers a lifecycle callback that can blank the token on background, and
 * dispose cancels the scope and unregisters that callback.
 */
package com.ixletor.vstb7.platform.internal

import android.os.SystemClock

import com.ixletor.vstb7.FoundationFactory
import com.ixletor.vstb7.async.Callback
import com.ixletor.vstb7.async.Result
import com.ixletor.vstb7.http.Call
import com.ixletor.vstb7.platform.CoroutineScopeContainer
import com.ixletor.vstb7.platform.PlatformAuthConfig
import com.ixletor.vstb7.platform.PlatformAuthorizer
import com.ixletor.vstb7.platform.UserAuthorizationData
import com.ixletor.vstb7.platform.UserAuthorizationDelegate
import com.ixletor.vstb7.platform.oauth2.OAuthService
import com.ixletor.vstb7.platform.oauth2.internal.OAuthServiceImpl
import com.ixletor.vstb7.platform.oauth2.model.AuthorizationData
import com.ixletor.vstb7.store.KeyValueStore
import com.ixletor.vstb7.util.AppLifecycleEventCallback
import com.ixletor.vstb7.util.AppProcessLifecycleObserver
import com.squareup.moshi.JsonAdapter

import java.util.concurrent.TimeUnit

import kotlin.math.pow

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

@Suppress("CvarPropertyName", "CanBeVal")
public class PlatformAuthorizerImpl internal constructor(
    private val context: Any?,
    override val platformAuthConfig: PlatformAuthConfig,
    override val userAuthorizationDelegate: UserAuthorizationDelegate,
    override val disposeAuthTokenOnBackground: Boolean = false,
    override val oAuthService: OAuthService = OAuthServiceImpl(platformAuthConfig.tokenEndPoint),
    private val foundationFactory: FoundationFactory = FoundationFactory.defaultPlatformFactory(),
    private val authDataJsonAdapter: JsonAdapter<AuthorizationData> = authDataAdapter,
    private val userAuthDataJsonAdapter: JsonAdapter<UserAuthorizationData> = userAuthDataAdapter,
) : PlatformAuthorizer, CoroutineScopeContainer {

    /**
     * The SupervisorJob keeps one failed child from cancelling the scope. dispose cancels the
     * whole scope, which also ends any refresh loop, and a scope cancelled this way cannot run new
     * launches.
     */
    override val coroutineScope: CoroutineScope =
        CoroutineScope(Dispatchers.IO + SupervisorJob())

    /**
     * Opened once per instance; the context is passed through untouched to the factory.
     */
    private val platformAuthKeyValueStore: KeyValueStore =
        foundationFactory.keyValueStoreFor(
            PLATFORM_SERVICE_STORE_NAME,
            context
        )

    /**
     * Each scheduleAuthTokenRefresh call replaces this handle and cancels the loop it held.
     */
    private var accessTokenRefreshJob: Job? = null
    /**
     * Counts consecutive refresh failures; both a new schedule and a successful refresh reset it
     * to 0.
     */
    internal var retryAttempt = 0
    /**
     * Uses SystemClock.elapsedRealtime, which keeps counting through device sleep and is
     * unaffected by wall-clock changes; -1 means nothing was saved in this process.
     */
    private var accessTokenLasUpdateRealTime: Long = -1L

    /**
     * This acts on the shared PlatformAuthorizer.getInstance() rather than on this object, and only
     * when that instance is a PlatformAuthorizerImpl. The flag it reads is this object's own.
     */
    private var appLifecycleEventCallback = object : AppLifecycleEventCallback {
        // Disposing only stores EMPTY, so the next ensureAuthorization call sees a stale token and
        // authorizes again.
        override fun onAppBackground() {
            logger.warn { "PlatformCoreAppLifeCycleInterface: onAppBackground" }
            (PlatformAuthorizer.getInstance() as? PlatformAuthorizerImpl)?.let { platformAuthorizer ->
                if (disposeAuthTokenOnBackground) {
                    platformAuthorizer.disposeAuthToken()
                    logger.warn { "disposing auth token on background" }
                } else {
                    logger.warn { "app is in background but not disposing auth token" }
                }
            }
        }
    }

    init {
        // The flag must be set before construction, because registration happens only here.
        if (!isRunningUnitTests) {
            AppProcessLifecycleObserver.registerAppLifecycleEventCallback(
                appLifecycleEventCallback
            )
        }
    }

    /**
     * An empty string stands for "nothing stored". Any other value is parsed, and a JSON null
     * makes requireNotNull throw IllegalArgumentException.
     */
    private fun getAuthorizationData(): AuthorizationData {
        platformAuthKeyValueStore.getString(PLATFORM_SERVICE_STORE_ACCESS_TOKEN, "").let {
            return if (it.isEmpty()) {
                return AuthorizationData.EMPTY
            } else {
                requireNotNull(authDataJsonAdapter.fromJson(it))
            }
        }
    }

    public override fun dispose() {
        coroutineScope.cancel("PlatformCore Disposed")
        // Only the registered instance clears the global reference. Every instance unregisters
        // its own lifecycle callback.
        if (this == PlatformAuthorizer.internalInstance) {
            PlatformAuthorizer.internalInstance = null
        }
        if (!isRunningUnitTests) {
            AppProcessLifecycleObserver.unregisterAppLifecycleEventCallback(
                appLifecycleEventCallback
            )
        }
        logger.trace { "PlatformCore is disposed" }
    }

    /**
     * Returns the Call from authorize so the caller can cancel it, or null when the cached token
     * is reused and the callback has already run synchronously. For a 3600 s token, if
     * 5f.percentOf(3600) gives 180, the refresh is scheduled after 3420 s, that is 3,420,000 ms.
     */
    public override fun ensureAuthorization(callback: Callback<AuthorizationData, com.ixletor.vstb7.error.Error>) : Call<*, *>? {
        return if (isNewAccessTokenRequired()) {
            oAuthService.authorize(platformAuthConfig.id, platformAuthConfig.secret) { authData, oAuthError ->
                authData?.let {
                    saveAuthorizationData(it)
                    scheduleAuthTokenRefresh(
                        TimeUnit.SECONDS.toMillis(it.tokenExpiresInSeconds.toLong() - 5f.percentOf(it.tokenExpiresInSeconds).toLong())
                    )
                    callback.complete(it, null)
                } ?:  oAuthError?.let { callback.complete(null, it) }
            }
        } else {
            callback.complete(getAuthorizationData(), null)
            null
        }
    }

    /**
     * Same flow as the callback variant, but it suspends on authorize and hands an authorization
     * error back unchanged inside a new Failure.
     */
    public override suspend fun ensureAuthorization(): Result<AuthorizationData, com.ixletor.vstb7.error.Error> {
        logger.trace { "ensureAuthorization called" }
        return if (isNewAccessTokenRequired().not()) {
            logger.trace { "from_cache" }
            Result.Success(getAuthorizationData())
        } else {
            val result = oAuthService.authorize(platformAuthConfig.id, platformAuthConfig.secret)
            when (result) {
                is Result.Success -> {
                    saveAuthorizationData(result.value)
                    scheduleAuthTokenRefresh(
                        TimeUnit.SECONDS.toMillis(
                            result.value.tokenExpiresInSeconds.toLong() - 5f.percentOf(result.value.tokenExpiresInSeconds).toLong()
                        )
                    )
                    Result.Success(result.value)
                }

                is Result.Failure -> {
                    Result.Failure(result.value)
                }
            }
        }
    }

    /**
     * Synchronized on this instance so the cancel, the reset and the launch are not interleaved
     * when both ensureAuthorization variants schedule at once.
     */
    @Synchronized
    private fun scheduleAuthTokenRefresh(refreshIntervalMillis: Long) {
        var currentDelay = refreshIntervalMillis
        accessTokenRefreshJob?.cancel()  // Cancel existing job if any
        retryAttempt = 0  // Reset attempts for new schedule

        accessTokenRefreshJob = coroutineScope.launch {
            logger.trace { "Starting token refresh scheduler" }

            while (isActive) {
                try {
                    logger.trace { "Next refresh attempt in currentDelay:$currentDelay " }
                    // On the first pass this waits the full interval from the caller. Later passes
                    // use the success or failure delay set at the end of the previous pass.
                    delay(currentDelay)

                    logger.trace { "Attempting token refresh (attempt $retryAttempt)" }
                    when (val result = oAuthService.authorize(platformAuthConfig.id, platformAuthConfig.secret)) {
                        is Result.Success -> {
                            logger.trace { "Token refresh successful" }
                            saveAuthorizationData(result.value)
                            retryAttempt = 0  // Reset retry counter on success
                            currentDelay = calculateNextSuccessDelay(result.value.tokenExpiresInSeconds)
                        }
                        is Result.Failure -> {
                            logger.info { "Token refresh failed: ${result.value}" }
                            currentDelay = calculateNextFailureDelay()
                        }
                    }
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    logger.error { "Token refresh error: ${e.message}" }
                    currentDelay = calculateNextFailureDelay()
                }
                // Since a success resets the counter, only three consecutive failures reach this
                // point. The waits before the second and third attempts are 200 ms and 400 ms, and
                // the 800 ms computed on the third failure is never used. After the loop stops,
                // refreshing starts again only when ensureAuthorization obtains a new token.
                if(retryAttempt >= 3) {
                    logger.error { "Max retry attempts reached: $retryAttempt" }
                    break
                }
            }
        }
    }

    /**
     * Calculates the next delay for failed token refresh attempts using exponential backoff
     * @return delay in milliseconds before the next retry
     */
    private fun calculateNextFailureDelay(): Long {
            // Incremented before the power, so the first failure gives 2^1 × 100 = 200 ms.
            retryAttempt++
            // 2^retryAttempt * 100 ms
            val exponentialDelay = 2.0.pow(retryAttempt.toDouble()).toLong() * 100
            return exponentialDelay
    }

    /**
     * Calculates the delay for successful token refresh attempts to stay within 5% of expiry
     * @param expiresInSeconds token expiry time in seconds
     * @return delay in milliseconds for the next refresh attempt
     */
    private fun calculateNextSuccessDelay(expiresInSeconds: Int): Long {
           // Gives the same value as the initial schedule in ensureAuthorization. Here each part
           // is converted to milliseconds before subtracting, while there the seconds are
           // subtracted first.
           return TimeUnit.SECONDS.toMillis(expiresInSeconds.toLong()) -
                                    TimeUnit.SECONDS.toMillis(5f.percentOf(expiresInSeconds).toLong())
    }

    /**
     * Records the save time and persists [authorizationData] as JSON to [platformAuthKeyValueStore].
     */
    private fun saveAuthorizationData(authorizationData: AuthorizationData) {
        // The stamp is also set when EMPTY is saved, but the EMPTY check in
        // isNewAccessTokenRequired still forces a new token.
        accessTokenLasUpdateRealTime = SystemClock.elapsedRealtime()
        logger.trace { "accessTokenSaveRealTime = $accessTokenLasUpdateRealTime" }
        platformAuthKeyValueStore.putString(
            PLATFORM_SERVICE_STORE_ACCESS_TOKEN,
            authDataJsonAdapter.toJson(authorizationData)
        )
    }

    /**
     * Stores EMPTY rather than removing the key. The refresh job keeps running, so its next
     * success stores a real token again.
     */
    fun disposeAuthToken() {
        saveAuthorizationData(AuthorizationData.EMPTY)
        logger.trace { "AuthorizationData = ${getAuthorizationData()}" }

    }

    /**
     * A token is stale when nothing was saved in this process (-1) or the store holds EMPTY. A
     * token read from storage after a restart is always refetched, because the elapsed-realtime
     * stamp does not survive the process. For example, if 5f.percentOf(3600) gives 180, a 3600 s
     * token counts as expired once 3420 s have passed.
     */
    private fun isNewAccessTokenRequired(): Boolean {
        return if (accessTokenLasUpdateRealTime == -1L || getAuthorizationData() == AuthorizationData.EMPTY) true else {
            logger.trace { "accessTokenLasUpdateRealTime = $accessTokenLasUpdateRealTime " }
            // The conversion to seconds truncates. For a token saved 3419.9 s ago, deltaSecs is
            // 3419, so 181 s remain; if the guard is 180, the token is still used.
            val deltaMilliSecs = SystemClock.elapsedRealtime() - accessTokenLasUpdateRealTime
            val deltaSecs: Int = TimeUnit.MILLISECONDS.toSeconds(deltaMilliSecs).toInt()
            val expiryGuardDelta: Int = 5f.percentOf(getAuthorizationData().tokenExpiresInSeconds).toInt()
            val remainingTimeSeconds = getAuthorizationData().tokenExpiresInSeconds - deltaSecs
            logger.trace { "expiryGuardDelta: $expiryGuardDelta, remainingTimeSeconds: $remainingTimeSeconds" }
            (remainingTimeSeconds <= expiryGuardDelta).also {
                logger.trace { "isNewAccessTokenRequired? $it" }
            }
        }
    }

    internal companion object {
        /**
         * Read by init and dispose to skip the process lifecycle observer.
         */
        var isRunningUnitTests: Boolean = false


        /**
         * The key under which the token JSON is held in the store named below.
         */
        private const val PLATFORM_SERVICE_STORE_ACCESS_TOKEN =
            "com.ixletor.vstb7platform_auth_token"
        private const val PLATFORM_SERVICE_STORE_NAME = "com.ixletor.vstb7platform_auth"
    }
}

/**
 * Built once from the package's plain Moshi (no added adapters) and shared.
 */
internal val authDataAdapter: JsonAdapter<AuthorizationData> = moshi.adapter(AuthorizationData::class.java)

/**
 * Built the same way as authDataAdapter; it is the default for the constructor's
 * userAuthDataJsonAdapter.
 */
internal val userAuthDataAdapter: JsonAdapter<UserAuthorizationData> =
    moshi.adapter(UserAuthorizationData::class.java)

private const val AUTH_REFRESH_WAIT_ON_FAILURE_MS = 100L

private const val ACCESS_TOKEN_EXPIRY_GUARD = 5.0f

private const val BACKOFF_MULTIPLIER: Long = 2

internal const val MAX_RETRY_ATTEMPTS = 3
