/*
 * Exposes the current auth token response and a way to replace it.
 */
package tv.garrorel.app.data.local.config

import tv.garrorel.app.network.model.AuthTokenResponse

interface IAuthToken {

    val oAuthData: AuthTokenResponse?

    fun setAuthToken(oAuthData: AuthTokenResponse)
}
