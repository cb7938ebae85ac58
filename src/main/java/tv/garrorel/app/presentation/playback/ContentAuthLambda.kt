/*
 * Authorizes content playback for the player: it waits for the access-token check to finish,
 * resolves a device ID and token, builds or reuses a platform authorizer and a content authorizer,
 * then hands the content authorizer to the ViewModel. Credentials and URLs come from saved system
 * configuration parameters. Several missing values end the chain quietly, and only a failed
 * ensureAuthorization reports an error to the UI.
 */
package tv.garrorel.app.presentation.playback

import android.content.Context
import android.provider.Settings

import com.ixletor.vstb7.async.Result
import com.ixletor.vstb7.platform.ContentAuthorizer
import com.ixletor.vstb7.platform.DefaultDeviceInfoPlatformClient
import com.ixletor.vstb7.platform.PlatformAuthConfig
import com.ixletor.vstb7.platform.PlatformAuthorizer

import kotlinx.coroutines.flow.collectLatest

import tv.garrorel.app.presentation.browse.presentation.PlayerAuth

/**
 * Runs the player's content authorization chain —
 * `hasEvergenAccessToken` collection → token resolution (the given
 * token, or an AuthGW request) → `PlatformAuthorizer` build (cached on
 * `PlayerAuth`) → `ContentAuthorizer` (reused from `PlayerAuth` when
 * present) → `ensureAuthorization()` → `authorizeContent(...)`.
 */
internal class ContentAuthLambda(
    private val viewModel: PlayerViewModel,
    private val applicationContext: Context
) :
    suspend (String) -> Unit {
    override suspend fun invoke(authToken: String) {
        // collectLatest suspends until the token-state flow completes, so every later step waits
        // for it, and AuthStateHandler receives each emitted value.
        viewModel.hasEvergenAccessTokenUseCase
            .execute()
            .collectLatest(
                AuthStateHandler(viewModel)::handle
            )

        // The same device ID feeds both the device-info client and the AuthGW request below.
        val unifiedDeviceId = Settings.Secure.getString(
            applicationContext.contentResolver,
            Settings.Secure.ANDROID_ID
        )!!
        viewModel.platformClient = DefaultDeviceInfoPlatformClient(
            unifiedDeviceId
        )
        // A non-empty token is stored as is; an empty one triggers an AuthGW request whose results
        // ContentAuthCollector handles, and collect suspends until that flow completes.
        if (authToken.isNotEmpty()) {
            viewModel.token = authToken
        } else {
            viewModel.authGWUseCase
                .execute(
                    unifiedDeviceId,
                    viewModel.getSavedSystemConfigurationParamUseCase
                        .execute("clientID")
                ).collect(
                    ContentAuthCollector(
                        viewModel
                    )
                )
        }

        // The config is rebuilt on every call, but it only takes effect when the shared platform
        // authorizer is still null.
        val config = PlatformAuthConfig
            .Builder()
            .id(
                viewModel.getSavedSystemConfigurationParamUseCase
                    .execute("clientID")
            ).secret(
                viewModel.getSavedSystemConfigurationParamUseCase
                    .execute("clientSecret")
            ).xClientId("example-x-client-id")
            .tokenEndPointURL(
                viewModel.getSavedSystemConfigurationParamUseCase
                    .execute("oAuthURL")
            ).build()

        // PlayerAuth keeps the platform authorizer across invocations, so the config and delegate
        // from the first successful build are the ones used afterwards.
        if (PlayerAuth.platformAuthorizer == null) {
            PlayerAuth.platformAuthorizer =
                PlatformAuthorizer
                    .Builder()
                    .withConfig(config)
                    .userAuthorizationDelegate(viewModel)
                    .build(applicationContext)
        }
        // Either elvis return leaves without emitting an error or changing the loading state.
        val deviceInfo =
            viewModel.platformClient
                ?: return
        val authorizer =
            PlayerAuth.platformAuthorizer
                ?: return
        val cachedClient =
            PlayerAuth.contentAuthorizer
        // A cached content authorizer skips the URL lookup and ensureAuthorization entirely.
        if (cachedClient != null) {
            PlayerAuth
                .contentAuthorizer
                ?.let {
                    viewModel.authorizeContent(it, applicationContext)
                }
            return
        }

        val clientRegURL =
            viewModel.getSavedSystemConfigurationParamUseCase
                .execute("clientRegURL")
        val contentAuthURL =
            viewModel.getSavedSystemConfigurationParamUseCase
                .execute("contentAuthURL")

        // A saved parameter may hold the literal text "null", so it is rejected along with null
        // and blank values; for example, clientRegURL = "null" returns here and no authorizer is
        // built.
        if (clientRegURL.isNullOrBlank() ||
            contentAuthURL.isNullOrBlank() ||
            clientRegURL == "null" ||
            contentAuthURL == "null"
        ) {
            return
        }
        val contentAuthorizer =
            ContentAuthorizer
                .Builder(
                    applicationContext,
                    clientRegURL,
                    contentAuthURL
                ).platformClient(deviceInfo)
                .build()

        // Only a Success passes the newly built content authorizer on; a Failure emits its value
        // as the error and hides the loading indicator.
        when (val authResult = authorizer.ensureAuthorization()) {
            is Result.Success -> viewModel.authorizeContent(contentAuthorizer, applicationContext)
            is Result.Failure -> {
                viewModel._error.emit(authResult.value)
                viewModel._showLoading.postValue(false)
            }
        }
    }
}
