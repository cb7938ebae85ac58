/*
 * Holds a geolocation lookup reply parsed by Gson. The outer object maps the JSON key "data" to a
 * nested Data record of place, coordinates, network flags and group.
 */
package tv.garrorel.app.network.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class GeoLocationResponse(
        @Expose @SerializedName("data") var data: Data? = null
) {
    data class Data (
            val countryName : String? = null,
            val country : String? = null,
            val region : String? = null,
            val regionName : String? = null,
            val city : String? = null,
            val zip : String? = null,
            val lat : Double? = null,
            val lon : Double? = null,
            val isp : String? = null,
            val mobile: Boolean? = null,
            val proxy: Boolean? = null,
            val group: String? = null
    )
}
