package tv.garrorel.app.data.repository

import tv.garrorel.app.data.local.ISystemPreferences
import tv.garrorel.app.data.local.config.IAuthToken
import tv.garrorel.app.data.local.config.IEvergentToken
import tv.garrorel.app.data.local.config.IProfile
import tv.garrorel.app.domain.repo.Repository
import tv.garrorel.app.network.ServiceApi
import tv.garrorel.app.network.model.AddProfileRequest
import tv.garrorel.app.network.model.AddProfileResponse
import tv.garrorel.app.network.model.AuthGWRequest
import tv.garrorel.app.network.model.AuthGWResponse
import tv.garrorel.app.network.model.EvergentAddSubscriptionRequest
import tv.garrorel.app.network.model.EvergentAddSubscriptionResponse
import tv.garrorel.app.network.model.LogOutUserResponse
import tv.garrorel.app.network.model.LogoutRequest
import tv.garrorel.app.network.model.UpdateProfileRequest
import tv.garrorel.app.network.model.UpdateProfileResponse
import tv.garrorel.app.network.model.ValidateParentalControlPINRequest
import tv.garrorel.app.network.model.ValidateParentalControlPINResponse
import tv.garrorel.app.network.model.upi.PayTMQRPaymentLinkRequest
import tv.garrorel.app.network.model.upi.PayTMQRPaymentLinkResponse
import tv.garrorel.app.network.model.upi.TransactionStatusRequest
import tv.garrorel.app.network.model.upi.TransactionStatusResponse

/*
 * Repository that forwards calls to the service API with a bearer token and
 * handles the Evergent payment, subscription, logout, profile and PIN calls.
 */
class RepositoryImpl constructor(
    private val serviceApi: ServiceApi,
    private val iAuthToken: IAuthToken,
    private val iSystemPreferences: ISystemPreferences,
    private val iEvergentToken: IEvergentToken,
    private val iProfile: IProfile
) : Repository {

    override suspend fun getEvergenPayTMQRPaymentLink(
        url: String,
        payTMQRPaymentLinkRequest: PayTMQRPaymentLinkRequest
    ): PayTMQRPaymentLinkResponse {
        // The header is built anew on each call, so a token replaced between calls is used without
        // rebuilding this repository. A token "abc" gives the header "Bearer abc".
        val evergentToken = StringBuilder().append("Bearer ")
            .append(getEvergenAccessToken()).toString()
        return serviceApi.evergenPayTMQRPaymentLink(
            url,
            evergentToken,
            payTMQRPaymentLinkRequest
        )
    }

    override suspend fun getEvergenTransactionStatus(
        url: String,
        transactionStatusRequest: TransactionStatusRequest
    ): TransactionStatusResponse {
        val evergentToken = StringBuilder().append("Bearer ")
            .append(getEvergenAccessToken()).toString()
        return serviceApi.evergenTransactionStatus(
            url,
            evergentToken,
            transactionStatusRequest
        )
    }

    override suspend fun addEvergenSubscription(
        url: String,
        evergentAddSubscriptionRequest: EvergentAddSubscriptionRequest
    ): EvergentAddSubscriptionResponse {
        val evergentToken = StringBuilder().append("Bearer ")
            .append(getEvergenAccessToken()).toString()
        return serviceApi.evergenAddSubscription(
            url,
            evergentToken,
            evergentAddSubscriptionRequest
        )
    }

    override suspend fun authGW(
        url: String,
        authGWRequest: AuthGWRequest
    ): AuthGWResponse {

        // This call uses the OAuth access token from iAuthToken, not the Evergent token that every
        // other call here uses.
        val authToken =
            StringBuilder().append("Bearer ").append(iAuthToken.getOAuthData()?.accessToken)
                .toString()
        return serviceApi.authGW(
            url,
            authToken,
            authGWRequest
        )
    }

    override suspend fun evergenLogout(
        url: String, logoutRequest: LogoutRequest
    ): LogOutUserResponse {
        val evergentToken = StringBuilder().append("Bearer ")
            .append(getEvergenAccessToken()).toString()
        // The token is read and sent before anything is cleared, because the logout request itself
        // needs it.
        val data = serviceApi.evergenLogout(
            url,
            evergentToken,
            logoutRequest
        )
        // A response code of 1 means the logout succeeded: clear the stored tokens and profile
        data.logOutUserResponseMessage?.responseCode?.toIntOrNull()?.let {
            // Only a response code of exactly 1 clears the session. A missing, non-numeric or
            // other code (for example "0" or "1a") leaves the tokens and profile in place, so the
            // logout can be retried with the same token.
            if (it == 1) {
                // Each token is set to null in memory and its preference entry is blanked, so
                // neither copy keeps the old value.
                iEvergentToken.setEvergentTokenData(null)
                iSystemPreferences.putData("ever_token", "")

                iEvergentToken.setEvergentRefreshTokenData(null)
                iSystemPreferences.putData("ever_refresh_token", "")

                iProfile.setAccountProfileResponseMessage(null)
            }
        }
        // The response is returned whatever its code, so callers can still read the message of a
        // failed logout.
        return data
    }

    override suspend fun updateProfile(
        url: String,
        updateProfileRequest: UpdateProfileRequest
    ): UpdateProfileResponse {
        val evergentToken = StringBuilder().append("Bearer ")
            .append(getEvergenAccessToken()).toString()
        return serviceApi.updateProfile(
            url,
            evergentToken,
            updateProfileRequest
        )
    }

    override suspend fun addProfile(
        url: String,
        addProfileRequest: AddProfileRequest
    ): AddProfileResponse {
        val evergentToken = StringBuilder().append("Bearer ")
            .append(getEvergenAccessToken()).toString()
        return serviceApi.addProfile(
            url,
            evergentToken,
            addProfileRequest
        )
    }

    override suspend fun validatePin(
        url: String,
        validateParentalControlPINRequest: ValidateParentalControlPINRequest
    ): ValidateParentalControlPINResponse {
        val evergentToken = StringBuilder().append("Bearer ")
            .append(getEvergenAccessToken()).toString()
        return serviceApi.validatePin(
            url,
            evergentToken,
            validateParentalControlPINRequest
        )
    }
}
