/*
 * Keeps an access token, a refresh token, an authorization value and entitlements in memory. Each
 * is a separate field, so setting one leaves the others as they were.
 */
package tv.garrorel.app.data.local.config

import tv.garrorel.app.network.model.EvergenGetEntitlementsResponse

class EvergentTokenImpl : IEvergentToken {
    private var _refreshToken: String? = null
    override val refreshToken
        get() = _refreshToken

    private var _accessToken: String? = null
    override val accessToken
        get() = _accessToken

    private var _xAuthorization: String? = null
    override val xAuthorization
        get() = _xAuthorization

    /**
     * Unlike the three token strings, which change only through their setters, entitlements can be
     * assigned directly.
     */
    private var _entitlements: EvergenGetEntitlementsResponse.GetEntitlementsResponseMessage? = null

    override var entitlements
        get() = _entitlements
        set(value) {
            _entitlements = value
        }

    /**
     * Passing null clears the stored value, and the other two setters behave the same way.
     */
    override fun setEvergentTokenData(accessToken: String?) {
        this._accessToken = accessToken
    }

    override fun setEvergentRefreshTokenData(refreshToken: String?) {
        this._refreshToken = refreshToken
    }

    override fun setXauthorization(ovatToken: String?) {
        this._xAuthorization = ovatToken
    }
}
