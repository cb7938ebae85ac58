/*
 * Data models for a seasons JSON response, parsed by Gson into a list of Data records and a
 * Header. Each @SerializedName maps a JSON key onto a Kotlin property. Every constructor parameter
 * has a default, so Kotlin generates a no-argument constructor that Gson can use, and any key
 * missing from the JSON leaves its property null.
 */
package tv.garrorel.app.network.model

import com.google.gson.annotations.SerializedName

data class SeasonsResponse(
    @SerializedName("data") val data: List<Data>? = null,
    @SerializedName("header") val header: Header? = null
) {

    /**
     * Represents one element of the data array; the only numeric field is snum, so every other
     * scalar here is read as a String.
     */
    data class Data(
        @SerializedName("acl") val acl: String? = null,
        @SerializedName("ad") val ad: String? = null,
        @SerializedName("ct") val ct: String? = null,
        @SerializedName("cty") val cty: String? = null,
        @SerializedName("ed_dt") val edDt: String? = null,
        @SerializedName("ent") val ent: List<Ent>? = null,
        @SerializedName("ex_id") val exId: String? = null,
        @SerializedName("id") val id: String? = null,
        @SerializedName("lon") val lon: List<Lon>? = null,
        @SerializedName("lostl") val lostl: List<Lostl>? = null,
        @SerializedName("lwe") val lwe: String? = null,
        @SerializedName("lws") val lws: String? = null,
        @SerializedName("net") val net: String? = null,
        @SerializedName("pn") val pn: String? = null,
        @SerializedName("snum") val snum: Int? = null,
        @SerializedName("st") val st: String? = null,
        @SerializedName("st_dt") val stDt: String? = null,
        @SerializedName("stl_id") val stlId: String? = null,
        @SerializedName("urn") val urn: String? = null,
        @SerializedName("ut") val ut: String? = null
    ) {
        /**
         * prd is declared var, so it is the only property in these models that can be reassigned
         * after parsing. sp is typed List<Any>, so Gson fills it with generic values, such as
         * Double for numbers and LinkedTreeMap for objects.
         */
        data class Ent(
            @SerializedName("con") val con: String? = null,
            @SerializedName("det") val det: String? = null,
            @SerializedName("prd") var prd: String? = null,
            @SerializedName("dt") val dt: String? = null,
            @SerializedName("f_ed_dt") val fEdDt: String? = null,
            @SerializedName("f_st_dt") val fStDt: String? = null,
            @SerializedName("sp") val sp: List<Any>? = null
        )

        data class Lon(
            @SerializedName("lang") val lang: String? = null,
            @SerializedName("n") val n: String? = null
        )

        /**
         * Lostl has the same shape as Lon, but data class equality also compares the class, so a
         * Lon never equals a Lostl.
         */
        data class Lostl(
            @SerializedName("lang") val lang: String? = null,
            @SerializedName("n") val n: String? = null
        )
    }

    /**
     * systemTime is a Long, so values beyond the Int range still parse; an oversized code, count,
     * rows or start makes Gson throw instead.
     */
    data class Header(
        @SerializedName("code") val code: Int? = null,
        @SerializedName("count") val count: Int? = null,
        @SerializedName("message") val message: String? = null,
        @SerializedName("rows") val rows: Int? = null,
        @SerializedName("source") val source: String? = null,
        @SerializedName("start") val start: Int? = null,
        @SerializedName("system_time") val systemTime: Long? = null,
        @SerializedName("tracking_id") val trackingId: String? = null
    )
}
