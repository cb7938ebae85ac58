/*
 * Contract for three nullable token strings that change only through setters, plus entitlements
 * that callers can assign directly.
 */
package tv.garrorel.app.data.local.config

import tv.garrorel.app.network.model.EvergenGetEntitlementsResponse

interface IEvergentToken {

    val refreshToken: String?
    val accessToken: String?
    val xAuthorization: String?
    var entitlements: EvergenGetEntitlementsResponse.GetEntitlementsResponseMessage?

    fun setEvergentTokenData(accessToken: String?)
    fun setEvergentRefreshTokenData(refreshToken: String?)
    /**
     * Each setter accepts null.
     */
    fun setXauthorization(ovatToken: String?)
}
