/*
 * Implements the token-refresh use case as two cold flows whose work runs on the injected IO
 * dispatcher. execute reads UMS settings from saved configuration, picks the contact of the
 * selected or main profile, and stores its ID as the selected profile. It then requests
 * entitlements and, only if that call does not throw, requests an OAuth token, reporting just a
 * Boolean. fetchOauthToken performs only the OAuth request and emits the token response itself.
 * Both emit LoadingState before each network call, then either Success or an Error carrying the
 * exception message, or a fixed text when the message is null.
 */
package tv.garrorel.app.domain.usecase

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import tv.garrorel.app.domain.model.NetworkResult
import tv.garrorel.app.domain.repo.Repository
import tv.garrorel.app.network.model.AuthTokenResponse
import tv.garrorel.app.network.model.EvergenGetEntitlementsRequest

class UpdateTokenUseCaseImplement(
    val repository: Repository,
    val coroutineDispatcherIO: CoroutineDispatcher,
    val getSavedSystemConfigurationParamUseCase: GetSavedSystemConfigurationParamUseCase,
    val getSelectedProfileIdUseCase: GetSelectedProfileIdUseCase,
    val setSelectedProfileIdUseCase: SetSelectedProfileIdUseCase,
    val getRegionUseCase: GetRegionUseCase,
) : UpdateTokenUseCase {

    /**
     * Nothing runs until the flow is collected, and each collection repeats every configuration
     * read and network call. A full success emits LoadingState, LoadingState again, then
     * Success(true); a failure ends with exactly one Error.
     */
    override fun execute(): Flow<NetworkResult<Boolean>> = flow {
        val umsUrl = this@UpdateTokenUseCaseImplement.getSavedSystemConfigurationParamUseCase.execute(
            "UmsURL",
        )
        val umsApiUser = this@UpdateTokenUseCaseImplement.getSavedSystemConfigurationParamUseCase.execute(
            "umsApiUser",
        )
        val channelPartnerId = this@UpdateTokenUseCaseImplement.getSavedSystemConfigurationParamUseCase.execute(
            "channelPartnerID",
        )
        val contactsResponse = repository.getEvergenContact()
        // Use the contact of the selected profile, or the main contact when no profile is selected
        val selectedProfileContact = contactsResponse?.getContactResponseMessage?.contactMessage?.firstOrNull { contact ->
            val selectedContactId = this@UpdateTokenUseCaseImplement.getSelectedProfileIdUseCase.execute()
            // The selected ID is read again for every contact tested. An empty or null ID counts
            // as no selection, so the first contact with main set wins. If nothing matches or the
            // response is null, the request carries a null contactID.
            if (!selectedContactId.isNullOrEmpty()) {
                contact?.contactID == selectedContactId
            } else {
                contact?.main == true
            }
        }
        // Writing back the matched ID makes a main-contact fallback the stored selection for later
        // calls; nothing is written when no contact matched.
        selectedProfileContact?.contactID?.let { contactId ->
            this@UpdateTokenUseCaseImplement.setSelectedProfileIdUseCase.execute(contactId)
        }
        val region = this@UpdateTokenUseCaseImplement.getRegionUseCase.execute()
        val pin = "YOUR_UMS_API_PASSWORD"
        val param = EvergenGetEntitlementsRequest(
            getEntitlementsRequestMessage = EvergenGetEntitlementsRequest.GetEntitlementsRequestMessage(
                apiPassword = pin,
                apiUser = umsApiUser,
                channelPartnerID = channelPartnerId,
                contactID = selectedProfileContact?.contactID,
                returnUpgradableFlag = true,
                dmaID = region,
            ),
        )
        emit(NetworkResult.LoadingState)
        // runCatching turns any exception from the entitlements call into a failed Result, so it
        // becomes an Error emission instead of ending the flow; the returned entitlements value
        // itself is not read here.
        val entitlementsResult = runCatching {
            // The endpoint is built by appending getEntitlements directly to UmsURL, so that value
            // must end with a separator, e.g. a base of .../api/ gives .../api/getEntitlements.
            repository.evergenGetEntitlements(
                url = "${umsUrl}getEntitlements",
                evergenGetEntitlementsRequest = param,
            )
        }
        if (entitlementsResult.isSuccess) {
            // OAuth settings are read only after entitlements succeed, so a failed entitlements
            // call never reaches them.
            val oauthUrl = this@UpdateTokenUseCaseImplement.getSavedSystemConfigurationParamUseCase.execute(
                "oAuthURL",
            )
            val oauthGrantType = this@UpdateTokenUseCaseImplement.getSavedSystemConfigurationParamUseCase.execute(
                "oauthGrantType",
            )
            val clientId = this@UpdateTokenUseCaseImplement.getSavedSystemConfigurationParamUseCase.execute(
                "clientID",
            )
            val clientSecret = this@UpdateTokenUseCaseImplement.getSavedSystemConfigurationParamUseCase.execute(
                "clientSecret",
            )
            emit(NetworkResult.LoadingState)
            val oauthResult = runCatching {
                repository.oauth(
                    url = oauthUrl,
                    grantType = oauthGrantType,
                    clientId = clientId,
                    clientSecret = clientSecret,
                    audience = "edge-service",
                )
            }
            // A Result is either success or failure, so exactly one of this emission and the Error
            // below happens.
            if (oauthResult.isSuccess) {
                emit(NetworkResult.Success(true))
            }
            oauthResult.exceptionOrNull()?.let { error ->
                emit(NetworkResult.Error(error.message ?: "Something went wrong"))
            }
        } else {
            // On entitlements failure the OAuth request is skipped entirely and the flow completes
            // after this single Error.
            entitlementsResult.exceptionOrNull()?.let { error ->
                emit(NetworkResult.Error(error.message ?: "Something went wrong"))
            }
        }
    }.flowOn(coroutineDispatcherIO)

    /**
     * Performs the same OAuth request as the second step of execute, without entitlements or
     * profile handling, and passes the token response through instead of a Boolean.
     */
    override fun fetchOauthToken(): Flow<NetworkResult<AuthTokenResponse>> = flow {
        val oauthUrl = this@UpdateTokenUseCaseImplement.getSavedSystemConfigurationParamUseCase.execute(
            "oAuthURL",
        )
        val oauthGrantType = this@UpdateTokenUseCaseImplement.getSavedSystemConfigurationParamUseCase.execute(
            "oauthGrantType",
        )
        val clientId = this@UpdateTokenUseCaseImplement.getSavedSystemConfigurationParamUseCase.execute(
            "clientID",
        )
        val clientSecret = this@UpdateTokenUseCaseImplement.getSavedSystemConfigurationParamUseCase.execute(
            "clientSecret",
        )
        emit(NetworkResult.LoadingState)
        val oauthResult = runCatching {
            repository.oauth(
                url = oauthUrl,
                grantType = oauthGrantType,
                clientId = clientId,
                clientSecret = clientSecret,
                audience = "edge-service",
            )
        }
        if (oauthResult.isSuccess) {
            // getOrThrow cannot throw here because isSuccess was checked just above.
            emit(NetworkResult.Success(oauthResult.getOrThrow()))
        }
        oauthResult.exceptionOrNull()?.let { error ->
            emit(NetworkResult.Error(error.message ?: "Something went wrong"))
        }
    }.flowOn(coroutineDispatcherIO)
/**
 * UseCase implementation that refreshes the user's entitlements and requests an OAuth token.
 *
 * @property repository Data access layer.
 * @property coroutineDispatcherIO Dispatcher for IO operations.
 * @property getSavedSystemConfigurationParamUseCase To load configuration (OAuth URL, client ID, etc.).
 * @property getSelectedProfileIdUseCase To check the active profile ID.
 * @property setSelectedProfileIdUseCase To update the active profile ID.
 * @property getRegionUseCase To check the user's region.
 */
}
