/*
 * Describes the JSON shape of a log report for Gson: a header with device, geographic and
 * environment details, a user block and a list of entries, each with code, title, time, duration
 * and description. Every property is a nullable val defaulting to null, so a key absent from the
 * JSON leaves its property null.
 */
package tv.garrorel.app.network.model

import com.google.gson.annotations.SerializedName

data class MyLogNew(

    @field:SerializedName("data")
    val data: List<Data>? = null,

    @field:SerializedName("header")
    val header: Header? = null,

    @field:SerializedName("user")
    val user: User? = null
) {

    /**
     * One log entry; duration and time are held as plain strings and are not parsed into numbers
     * or dates here.
     */
    data class Data(

        @field:SerializedName("code")
        val code: String? = null,

        @field:SerializedName("description")
        val description: String? = null,

        @field:SerializedName("duration")
        val duration: String? = null,

        @field:SerializedName("time")
        val time: String? = null,

        @field:SerializedName("title")
        val title: String? = null
    )

    /**
     * userSignedIn is the only non-string property in these classes, and as a Boolean? it keeps
     * false apart from missing.
     */
    data class Header(

        @field:SerializedName("code")
        val code: String? = null,

        @field:SerializedName("date")
        val date: String? = null,

        @field:SerializedName("deviceName")
        val deviceName: String? = null,

        @field:SerializedName("deviceSerial")
        val deviceSerial: String? = null,

        @field:SerializedName("env")
        val env: String? = null,

        @field:SerializedName("geoCountry")
        val geoCountry: String? = null,

        @field:SerializedName("geoGroup")
        val geoGroup: String? = null,

        @field:SerializedName("geoIsp")
        val geoIsp: String? = null,

        @field:SerializedName("id")
        val id: String? = null,

        @field:SerializedName("metricTitle")
        val metricTitle: String? = null,

        @field:SerializedName("userSignedIn")
        val userSignedIn: Boolean? = null
    )

    data class User(

        @field:SerializedName("email")
        val email: String? = null,

        @field:SerializedName("note")
        val note: String? = null
    )
}
