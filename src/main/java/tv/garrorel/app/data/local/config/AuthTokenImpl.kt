/*
 * Holds the latest auth token response in memory only, and it reads null until setAuthToken is
 * first called.
 */
package tv.garrorel.app.data.local.config

import tv.garrorel.app.network.model.AuthTokenResponse

class AuthTokenImpl : IAuthToken {
    private var _oAuthData: AuthTokenResponse? = null
    override val oAuthData
        get() = _oAuthData

    override fun setAuthToken(oAuthData: AuthTokenResponse) {
        this._oAuthData = oAuthData
    }
}
