/*
 * Contract exposing a nullable geolocation response and a setter that takes a non-null one.
 */
package tv.garrorel.app.data.local.config

import tv.garrorel.app.network.model.GeoLocationResponse

interface ILocationData {
    val geoLocationResponse: GeoLocationResponse?
    fun setLocationData(locationResponse: GeoLocationResponse)
}
