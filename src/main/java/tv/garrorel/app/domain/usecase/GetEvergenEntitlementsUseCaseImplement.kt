/*
 * Produces a Flow of entitlement results, served from the repository cache or fetched from the
 * entitlements endpoint on the IO dispatcher that flowOn applies. A fetch needs a stored access
 * token. It then resolves the contact to query from the selected profile or the main contact,
 * writes that contact back as the selected profile, and posts a request built from saved
 * configuration values and the region. On success it schedules a background token-refresh worker.
 * Server errors, HTTP failures and other exceptions are mapped to ErrorAPI or Error results.
 */
package tv.garrorel.app.domain.usecase

import android.app.Application
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import retrofit2.HttpException
import tv.garrorel.app.domain.model.NetworkResult
import tv.garrorel.app.domain.repo.Repository
import tv.garrorel.app.network.model.EvergenGetEntitlementsRequest
import tv.garrorel.app.network.model.EvergenGetEntitlementsResponse
import tv.garrorel.app.service.RefreshEverGentToken

class GetEvergenEntitlementsUseCaseImplement(
    val repository: Repository,
    val coroutineDispatcherIO: CoroutineDispatcher,
    val getSavedSystemConfigurationParamUseCase: GetSavedSystemConfigurationParamUseCase,
    val getSelectedProfileIdUseCase: GetSelectedProfileIdUseCase,
    val setSelectedProfileIdUseCase: SetSelectedProfileIdUseCase,
    val getRegionUseCase: GetRegionUseCase,
    private val applicationContext: Application
) : GetEvergenEntitlementsUseCase {
    /**
     * The cache is used only when fetchFromServer is exactly false. A null argument and true both
     * go to the server, for example execute(null) fetches even when entitlements are cached.
     */
    override fun execute(fetchFromServer: Boolean?): Flow<NetworkResult<EvergenGetEntitlementsResponse.GetEntitlementsResponseMessage>> =
        flow {
            val cachedEntitlements = repository.getEntitlements()

            if (cachedEntitlements != null && fetchFromServer == false) {
                emit(NetworkResult.Success(cachedEntitlements))
                return@flow
            }

            val ovatToken = repository.getEvergenAccessToken()
            // This exit happens before LoadingState, so a missing token yields a single ErrorAPI
            // with an empty code and no loading event.
            if (ovatToken.isNullOrEmpty()) {
                emit(NetworkResult.ErrorAPI("", null))
                return@flow
            }

            val umsURL = getSavedSystemConfigurationParamUseCase.execute("UmsURL")
            val umsApiUser = getSavedSystemConfigurationParamUseCase.execute("umsApiUser")
            val channelPartnerID = getSavedSystemConfigurationParamUseCase.execute("channelPartnerID")
            val userContacts = repository.getEvergenContact()
            // Match the selected profile if there is one, otherwise the main contact
            val userContact =
                userContacts?.getContactResponseMessage?.contactMessage?.firstOrNull {
                    // The predicate reads the selected profile ID for every contact it checks, so
                    // the lookup runs once per contact until one matches.
                    val selectedProfileId = getSelectedProfileIdUseCase.execute()
                    if (selectedProfileId.isNullOrEmpty().not()) it?.contactID == selectedProfileId
                    else it?.main == true
                }?.contactID
            // Saving the matched ID makes the next call match the same contact by ID instead of
            // falling back to the main flag.
            if (userContact != null) setSelectedProfileIdUseCase.execute(userContact) else null
            val evergenEntitlementsRequest =
                EvergenGetEntitlementsRequest(
                    EvergenGetEntitlementsRequest.GetEntitlementsRequestMessage(
                        "API_PASSWORD_PLACEHOLDER",
                        umsApiUser,
                        channelPartnerID,
                        userContact,
                        true,
                        true,
                        getRegionUseCase.execute()
                    )
                )
            // Only the network path emits LoadingState, and it comes after all configuration
            // values have been read.
            emit(NetworkResult.LoadingState)
            val evergenEntitlementsResponseResult =
                runCatching {
                    repository.evergenGetEntitlements(
                        "${umsURL}getEntitlements",
                        evergenEntitlementsRequest
                    )
                }

            evergenEntitlementsResponseResult.onSuccess { evergenEntitlementsResponseData ->
                if (evergenEntitlementsResponseData?.responseCode == "1") {
                    emit(NetworkResult.Success(evergenEntitlementsResponseData))
                    // An expiry of 3600 schedules the refresh worker to run after 3600 seconds. A
                    // new one-time request is enqueued on every successful fetch with a positive
                    // expiry.
                    if (evergenEntitlementsResponseData.ovatTokenExpiry > 0) {
                        val refreshTokenDuration =
                            if (evergenEntitlementsResponseData.ovatTokenExpiry > 0) {
                                evergenEntitlementsResponseData.ovatTokenExpiry.toLong()
                            } else 0L
                        val refreshTokenWorkerRequest = OneTimeWorkRequest.Builder(RefreshEverGentToken::class.java)
                            .setInitialDelay(refreshTokenDuration, TimeUnit.SECONDS).build()
                        WorkManager.getInstance(applicationContext).enqueue(refreshTokenWorkerRequest)
                    }
                } else {
                    // Only the first failure message is used. If the list is null or empty,
                    // a generic Error is emitted.
                    evergenEntitlementsResponseData?.failureMessage?.firstOrNull()?.let {
                        // For this error code, stored user data is cleared before the ErrorAPI is
                        // emitted.
                        if (it.errorCode == "eV2124") {
                            repository.clearUserData()
                        }
                        emit(NetworkResult.ErrorAPI(it.errorCode, it.errorMessage))
                    } ?: emit(NetworkResult.Error("Something went wrong"))
                }
            }
            evergenEntitlementsResponseResult.onFailure { throwable ->
                try {
                    // A failure that is not an HttpException makes this cast throw
                    // ClassCastException, which the catch below handles.
                    val networkException = throwable as HttpException
                    if (networkException.code() == 403 ||
                        networkException.code() == 401
                    ) {
                        // 401 and 403 become ErrorAPI results whose code is the HTTP status as a
                        // string, for example "401" with "Invalid Session".
                        emit(NetworkResult.ErrorAPI("${networkException.code()}", "Invalid Session"))
                    } else emit(NetworkResult.Error(throwable.message ?: "Something went wrong"))
                } catch (exception: ClassCastException) {
                    // Non-HTTP failures such as I/O errors end here and carry the throwable's
                    // message when it has one.
                    emit(NetworkResult.Error(throwable.message ?: "Something went wrong"))
                }
            }
        }.flowOn(coroutineDispatcherIO)
}
