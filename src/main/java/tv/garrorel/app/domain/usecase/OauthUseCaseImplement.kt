/*
 * Obtains an OAuth access token as a cold flow that runs on the IO dispatcher. It reads four saved
 * configuration values, emits a loading state and then calls the repository. The call's outcome
 * becomes either a success or an error result. After a success whose expiry is positive, it
 * schedules a one-time RefreshAuthWorkManager job to run once that many seconds have passed. The
 * repository call is wrapped in runCatching, so its failures reach collectors as emitted values
 * rather than thrown exceptions.
 */
package tv.garrorel.app.domain.usecase

import android.app.Application
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import tv.garrorel.app.domain.model.NetworkResult
import tv.garrorel.app.domain.repo.Repository
import tv.garrorel.app.network.model.AuthTokenResponse
import tv.garrorel.app.service.RefreshAuthWorkManager
import java.util.concurrent.TimeUnit

class OauthUseCaseImplement(
    val repository: Repository,
    val coroutineDispatcherIO: CoroutineDispatcher,
    val getSavedSystemConfigurationParamUseCase: GetSavedSystemConfigurationParamUseCase,
    private val applicationContext: Application
) : OauthUseCase {

    /**
     * Each collection re-reads the configuration and makes a new token request, so collecting
     * twice sends two requests.
     */
    override fun execute(): Flow<NetworkResult<AuthTokenResponse>> = flow {
        val oAuthUrl = getSavedSystemConfigurationParamUseCase.execute("oAuthURL")
        val grantType = getSavedSystemConfigurationParamUseCase.execute("oauthGrantType")
        val clientId = getSavedSystemConfigurationParamUseCase.execute("clientID")
        val clientSecret = getSavedSystemConfigurationParamUseCase.execute("clientSecret")

        // Loading is emitted before the network call, so collectors can show progress while the
        // request is pending.
        emit(NetworkResult.LoadingState)
        val data = kotlin.runCatching {
            repository.oauth(
                url = oAuthUrl,
                grantType = grantType,
                clientId = clientId,
                clientSecret = clientSecret,
                audience = "edge-service"
            )
        }
        if (data.isSuccess) {
            val authTokenResponse = data.getOrThrow()

            emit(
                NetworkResult.Success(authTokenResponse)
            )

            // now set the timer to refresh it automatically.
            if (authTokenResponse.expiresIn > 0) {
                // Example: an expiresIn of 3600 delays the refresh work by 3600 seconds, one hour
                // after this success.
                val timerValue =
                    if (authTokenResponse.expiresIn > 0) authTokenResponse.expiresIn else 0L

                val oneTimeWorkRequest =
                    OneTimeWorkRequest.Builder(RefreshAuthWorkManager::class.java).setInitialDelay(
                        timerValue,
                        TimeUnit.SECONDS
                    ).build()

                // Enqueued without a unique name, so every successful collection adds another
                // independent refresh request.
                WorkManager.getInstance(applicationContext).enqueue(oneTimeWorkRequest)
            }
        }

        // A failure with a null message is reported with the fixed fallback text.
        data.exceptionOrNull()?.let {
            emit(NetworkResult.Error(it.message ?: "Something went wrong"))
        }
    }.flowOn(coroutineDispatcherIO)
}
