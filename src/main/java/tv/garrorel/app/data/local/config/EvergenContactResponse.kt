/*
 * Caches one contact response in memory. Each set replaces the previous one, and the read-only
 * property yields null until the first set.
 */
package tv.garrorel.app.data.local.config

import tv.garrorel.app.network.model.EvergenGetContactResponse

class EvergenContactResponse : IEvergenContactResponse {
    private var _evergenGetContactResponse: EvergenGetContactResponse? = null
    override val evergenGetContactResponse
        get() = _evergenGetContactResponse

    override fun setEvergenContactResponse(evergenGetContactResponse: EvergenGetContactResponse) {
        this._evergenGetContactResponse = evergenGetContactResponse
    }
}
