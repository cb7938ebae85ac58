/*
 * Keeps the latest geolocation response in memory. It reads null until setLocationData runs, and
 * each call replaces the previous value.
 */
package tv.garrorel.app.data.local.config

import tv.garrorel.app.network.model.GeoLocationResponse

class LocationDataImpl : ILocationData {
    private var _geoLocationResponse: GeoLocationResponse? = null
    override val geoLocationResponse
        get() = _geoLocationResponse

    override fun setLocationData(locationResponse: GeoLocationResponse) {
        this._geoLocationResponse = locationResponse
    }
}
