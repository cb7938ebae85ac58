/*
 * Gson model of a config reply: a list of named entries, each holding key, type and value string
 * triples.
 */
package tv.garrorel.app.network.model

import com.google.gson.annotations.SerializedName

data class ConfigResponse(
    @SerializedName("data")
    var `data`: List<Datum> = ArrayList<Datum>()
) {
    data class Datum(
        var attrs: List<Attr> = ArrayList<Attr>(),
        var n: String? = null
    ) {
        /**
         * All three fields are nullable, and a missing JSON key leaves null.
         */
        data class Attr(
            var key: String? = null,
            var type: String? = null,
            var value: String? = null
        )
    }
}
