package tv.garrorel.app.presentation.playback

import android.content.Context
import android.provider.Settings
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixletor.vstb7.async.Result
import com.ixletor.vstb7.platform.ContentAuthorizer
import com.ixletor.vstb7.platform.DefaultDeviceInfoPlatformClient
import com.ixletor.vstb7.platform.PlatformAuthConfig
import com.ixletor.vstb7.platform.PlatformAuthorizer
import com.ixletor.vstb7.platform.PlatformClient
import com.ixletor.vstb7.platform.UserAuthorizationDelegate
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import tv.garrorel.app.domain.model.NetworkResult
import tv.garrorel.app.domain.model.ResourceDomainModel
import tv.garrorel.app.domain.usecase.AuthGWUseCase
import tv.garrorel.app.domain.usecase.GetSavedSystemConfigurationParamUseCase
import tv.garrorel.app.domain.usecase.HasEvergenAccessTokenUseCase
import tv.garrorel.app.domain.usecase.IEvergenXAccessTokenUseCase
import tv.garrorel.app.domain.usecase.UpdateTokenUseCase
import tv.garrorel.app.presentation.browse.presentation.PlayerAuth
import tv.garrorel.app.presentation.utils.new_relic.INewRelicUtil

class PlayerViewModel(
    val getSavedSystemConfigurationParamUseCase: GetSavedSystemConfigurationParamUseCase,
    private val authGWUseCase: AuthGWUseCase,
    private val iEvergenXAccessTokenUseCase: IEvergenXAccessTokenUseCase,
    private val hasEvergenAccessTokenUseCase: HasEvergenAccessTokenUseCase,
    private val updateTokenUseCase: UpdateTokenUseCase,
    private val iNewRelic: INewRelicUtil
) : ViewModel(), UserAuthorizationDelegate {

    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException; doAuth
     * assigns it only when a stored token exists.
     */
    private lateinit var token: String
    private var platformClient : PlatformClient? = null
    val _showLoading = MutableLiveData<Boolean>()
    private val _error = MutableSharedFlow<com.ixletor.vstb7.error.Error>()
    val error: SharedFlow<com.ixletor.vstb7.error.Error> = _error

    /**
     * Acts on every emission: true plays the episode (nothing happens if it is null), false shows
     * the subscription dialog.
     */
    private fun continueSubscriptionDialogOrPlayItem(episodeResourceDomainModel: ResourceDomainModel?){
        viewModelScope.launch {
            hasEvergenAccessTokenUseCase.execute().collect {
                if(it){
                    if(episodeResourceDomainModel != null){ _isAbleToPlayContent.value = episodeResourceDomainModel }
                }else{
                    _showSubscriptionDialog.value = true
                }
            }
        }
    }

    /**
     * Disposes the held authorizer before refreshing the token; authorization runs again only on
     * Success, while errors are only logged.
     */
    suspend fun retryPlatformAuth(applicationContext: Context){
        PlayerAuth.disposeAuthorizer()
        updateTokenUseCase.execute().collect{
            when(it){
                is NetworkResult.Success -> {
                    doAuth(applicationContext)
                }
                is NetworkResult.Error -> {
                    iNewRelic.error(it.exception)
                }
                is NetworkResult.LoadingState -> {
                }
            }
        }
    }

    private suspend fun doAuth(applicationContext: Context){
        // postValue lets this run off the main thread.
        _showLoading.postValue(true)
        // collectLatest cancels this block and restarts it whenever a newer token arrives, so each
        // pass rebuilds the platform and content clients.
        iEvergenXAccessTokenUseCase.execute().collectLatest { oldToken ->
            hasEvergenAccessTokenUseCase.execute().collectLatest { evergenAccessToken(this@PlayerViewModel, it) }

            //Generate our device ID for the Quickplay Content Authorizer
            val androidID: String = Settings.Secure.getString(applicationContext.contentResolver, Settings.Secure.ANDROID_ID)
            platformClient = DefaultDeviceInfoPlatformClient(androidID)

            //Check from the generated sso token from Idp
            if(!oldToken.isNullOrEmpty()){
                // A stored token skips the auth gateway call.
                token = oldToken
            }else{
                // Without a stored token, one is requested using the device ID and the configured
                // clientID.
                authGWUseCase.execute(androidID, getSavedSystemConfigurationParamUseCase.execute("clientID")).collect(
                    authResultCollector(this@PlayerViewModel)
                )
            }

            val config = PlatformAuthConfig.Builder()
                .id(getSavedSystemConfigurationParamUseCase.execute("clientID"))
                .secret(getSavedSystemConfigurationParamUseCase.execute("clientSecret"))
                .xClientId("<X_CLIENT_ID>")
                .tokenEndPointURL(getSavedSystemConfigurationParamUseCase.execute("oAuthURL"))
                .build()

            //Check if PlatformAuthorizer is not yet existing, then create this ones
            if (PlatformAuthorizer.getInstance() == null) {
                // The authorizer is built only when none exists, so an existing one keeps its
                // earlier config and delegate.
                PlayerAuth.platformAuthorizer = PlatformAuthorizer.Builder().withConfig(
                    config
                )
                    .userAuthorizationDelegate(this@PlayerViewModel)
                    .build(applicationContext)
            }

            // Returning here skips content authorization and leaves the loading flag set.
            val localPlatformClient = platformClient ?: return@collectLatest
            val localApplicationContext = applicationContext
            val platformAuthorizer = PlayerAuth.platformAuthorizer ?: return@collectLatest

            //Create a ContentAuthorizer client to be used for granting rights to the user
            PlayerAuth.contentAuthorizer = ContentAuthorizer
                .Builder(
                    applicationContext,
                    getSavedSystemConfigurationParamUseCase.execute("clientRegURL"),
                    getSavedSystemConfigurationParamUseCase.execute("contentAuthURL")
                )
                .platformClient(localPlatformClient)
                .build()


            //Get an Authorization Header by Authorizing the User with the Platform Server
            when (val authResult = platformAuthorizer.ensureAuthorization()) {
                is Result.Success -> {
                    val auth = PlayerAuth
                    // contentAuthorizer is assigned just above in this same pass.
                    authorizeContent(auth.contentAuthorizer!!, localApplicationContext)
                }

                is Result.Failure -> {
                    val authError = authResult.value
                    // error has no replay, so an error emitted while nothing collects is dropped,
                    // and with collectors present this waits until each has received it.
                    _error.emit(authError)
                    _showLoading.postValue(false)
                }
            }
        }
    }
}
