package tv.garrorel.app.presentation.playback

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixletor.vstb7.heartbeat.HeartbeatFactory
import com.ixletor.vstb7.heartbeat.model.HeartbeatConfiguration
import com.ixletor.vstb7.platform.PlatformAuthorizer
import com.ixletor.vstb7.platform.PlatformClient
import com.ixletor.vstb7.platform.UserAuthorizationDelegate
import com.ixletor.vstb7.player.ComposablePlayer
import com.ixletor.vstb7.streamconcurrency.StreamConcurrencyFactory
import com.ixletor.vstb7.streamconcurrency.StreamConcurrencyManager
import kotlinx.coroutines.launch
import tv.garrorel.app.domain.usecase.GetSavedSystemConfigurationParamUseCase
import tv.garrorel.app.presentation.browse.presentation.PlayerAuth

/**
 * Heartbeat and stream-concurrency setup both depend on isLoggedIn and a non-null platformClient;
 * setup does nothing until both are set.
 */
class PlayerViewModel constructor(
    val getSavedSystemConfigurationParamUseCase: GetSavedSystemConfigurationParamUseCase
) : ViewModel(), UserAuthorizationDelegate {

    private var isLoggedIn = false
    private var platformClient: PlatformClient? = null

    // Falls back to the default when the saved value is empty or "null".
    private suspend fun getBookmarkDeleteThreshold(): Float {
        val key = "bookmarkDeleteThreshold"
        val str = getSavedSystemConfigurationParamUseCase.execute(key)
        val default = 0.95f
        return if (str.isEmpty() || getSavedSystemConfigurationParamUseCase.execute(key) == "null") {
            default
        } else {
            // Non-numeric text other than "null" makes toFloat throw NumberFormatException.
            val value = getSavedSystemConfigurationParamUseCase.execute(key).toFloat()
            value
        }
    }

    // Falls back to the default when the saved value is empty or "null".
    private suspend fun getBookmarkSyncInterval(): Long {
        val key = "bookmarkSyncIntervalMs"
        val str = getSavedSystemConfigurationParamUseCase.execute(key)
        // 10 * 60 * 1000 = 600,000 ms, ten minutes.
        val default = 10 * 60 * 1000L
        return if (str.isEmpty() || getSavedSystemConfigurationParamUseCase.execute(key) == "null") {
            default
        } else {
            val value = getSavedSystemConfigurationParamUseCase.execute(key).toLong()
            value
        }
    }

    internal fun setupStreamConcurrency(player: ComposablePlayer) {
        // Logged-out sessions get no concurrency manager. Once launched, a missing authorizer or
        // client ends the coroutine quietly, with nothing created.
        if (isLoggedIn) {
            viewModelScope.launch {
                val platformAuthorizer: PlatformAuthorizer =
                    PlayerAuth.platformAuthorizer ?: return@launch
                val platformClient: PlatformClient = platformClient ?: return@launch
                val strConcurrencyUrl =
                    getSavedSystemConfigurationParamUseCase.execute("strConcurrencyURL")
                // 10 * 60 * 1000 = 600,000 ms, ten minutes. The concurrency interval is fixed here
                // and never read from configuration.
                val interval = 10 * 60 * 1000L
                val configuration = StreamConcurrencyManager.StreamConcurrencyConfiguration(
                    strConcurrencyUrl,
                    platformClient,
                    interval
                )
                StreamConcurrencyFactory.createStreamConcurrencyManager(
                    player,
                    platformAuthorizer,
                    configuration
                )
            }
        }
    }

    internal fun setupHeartbeat(player: ComposablePlayer, playerData: MoviePlayerData) {
        if (isLoggedIn) {
            viewModelScope.launch {
                val platformAuthorizer: PlatformAuthorizer = PlayerAuth.platformAuthorizer ?: return@launch
                val platformClient: PlatformClient = platformClient ?: return@launch
                val heartBeatUrl = getSavedSystemConfigurationParamUseCase.execute("heartBeatURL")
                val strConcurrencyUrl =
                    getSavedSystemConfigurationParamUseCase.execute("strConcurrencyURL")
                val syncIntervalParam = getSavedSystemConfigurationParamUseCase.execute("heartBeatSyncInterval")
                // The heartbeat interval falls back to 60,000 ms (one minute) when the parameter
                // is empty or "null".
                val syncInterval = getLongValue(syncIntervalParam, 60000L)
                val configuration = HeartbeatConfiguration(
                    strConcurrencyBaseUrl = strConcurrencyUrl,
                    heartBeatBaseUrl = heartBeatUrl,
                    heartbeatInterval = syncInterval
                )
                HeartbeatFactory.createHeartbeatManager(
                    itemId = resourceDomainModel.id ?: "",
                    platformId = platformClient.id,
                    callLetters = playerData.heartBeatToken ?: "",
                    configuration = configuration,
                    platformAuthorizer = platformAuthorizer,
                    player = player
                )
            }
        }
    }

    /**
     * "null" is matched exactly and case-sensitively. Any other non-numeric text makes toLong
     * throw NumberFormatException, which escapes the launched coroutine.
     */
    private fun getLongValue(paramString: String, defaultValue: Long): Long {
        return if (paramString.isEmpty() || paramString == "null") {
            defaultValue
        } else {
            paramString.toLong()
        }
    }
}
