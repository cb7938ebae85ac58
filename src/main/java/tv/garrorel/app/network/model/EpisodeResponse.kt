/*
 * Describes the shape of a JSON response so that Gson can turn it into a tree of Kotlin objects: a
 * top-level object holding a list of Data entries and one Header. Each Data entry nests its own
 * lists of small value types, and each @SerializedName ties a property to its exact JSON key, so
 * renaming a Kotlin property is safe but changing an annotation string is not. Every constructor
 * parameter has a default, so Kotlin also generates a no-arg constructor; Gson can use it, leaving
 * absent keys at null or an empty list. The classes hold no logic, so callers must null-check
 * nearly every field.
 */
package tv.garrorel.app.network.model

import com.google.gson.annotations.SerializedName

/**
 * Data class representing the overall response structure
 */
data class EpisodeResponse(
        @SerializedName("data") val data: List<Data>? = null,
        @SerializedName("header") val header: Header? = null
){
    /**
     * One entry of the data list. Dates stay as raw strings here and are not parsed. The Int
     * fields reject fractional JSON numbers during parsing. The var properties (key, ev_ed_dt, pt,
     * tVodConfig) can be reassigned after parsing. Because a data class builds equals and hashCode
     * from all its constructor properties, changing one of those vars changes the object's hash,
     * so an entry must not be mutated while it sits in a HashSet or serves as a HashMap key.
     */
    data class Data(
            @SerializedName("acl") val acl: String? = null,
            @SerializedName("ad") val ad : String? = null,
            @SerializedName("ao") val ao: String? = null,
            @SerializedName("aq") val aq : String? = null,
            @SerializedName("ct") val ct: String? = null,
            @SerializedName("cty") val cty: String? = null,
            @SerializedName("ed_dt") val edDt: String? = null,
            @SerializedName("ent") val ent: ArrayList<Ent> = ArrayList(),
            @SerializedName("epnum") val epnum: Int? = null,
            @SerializedName("ex_id") val exId: String? = null,
            @SerializedName("ia") val ia: List<String>? = null,
            @SerializedName("key") var key: String? = null,
            @SerializedName("id") val id: String? = null,
            @SerializedName("ev_st_dt") val ev_st_dt: String? = null,
            @SerializedName("ev_ed_dt") var ev_ed_dt: String? = null,
            @SerializedName("locs") val locs: List<Loc>? = null,
            @SerializedName("lod") val lod: List<Lod>? = null,
            @SerializedName("lodr") val lodr: List<Lodr>? = null,
            @SerializedName("log") val log: List<Log>? = null,
            @SerializedName("lok") val lok: List<Lok>? = null,
            @SerializedName("lon") val lon: List<Lon>? = null,
            @SerializedName("losetl") val losetl: List<Losetl>? = null,
            @SerializedName("lostl") val lostl: List<Lostl>? = null,
            @SerializedName("lwe") val lwe: String? = null,
            @SerializedName("lws") val lws: String? = null,
            @SerializedName("mar") val mar: List<Mar>? = null,
            @SerializedName("net") val net: String? = null,
            @SerializedName("nu") val nu: String? = null,
            @SerializedName("pe") val pe: String? = null,
            @SerializedName("pn") val pn: String? = null,
            @SerializedName("r") val r: Int? = null,
            @SerializedName("rat") val rat: List<Rat>? = null,
            @SerializedName("rt") val rt: Int? = null,
            @SerializedName("setl_id") val setlId: String? = null,
            @SerializedName("snum") val snum: Int? = null,
            @SerializedName("st") val st: String? = null,
            @SerializedName("st_dt") val stDt: String? = null,
            @SerializedName("stl_id") val stlId: String? = null,
            @SerializedName("urn") val urn: String? = null,
            @SerializedName("ut") val ut: String? = null,
            @SerializedName("v_sm") val vSm : VSm? = null,
            @SerializedName("vq")  val vq : String? = null,
            @SerializedName("pt") var pt: String? = null,
            @SerializedName("tv_pc") var tVodConfig : List<TVodConfig> = ArrayList()
    ){
        // Unlike most lists in this model, sp defaults to an empty ArrayList rather than null, and
        // it is a var whose list is mutable, so code holding a shared Ent can change what every
        // other holder sees.
        data class Ent(
                @SerializedName("con") val con: String? = null,
                @SerializedName("det") val det: String? = null,
                @SerializedName("prd") var prd: String? = null,
                @SerializedName("dt") val dt: String? = null,
                @SerializedName("f_ed_dt") val fEdDt: String? = null,
                @SerializedName("f_st_dt") val fStDt: String? = null,
                @SerializedName("sp") var sp: ArrayList<String> = ArrayList()

        )
        // Inside this class the name Lon resolves to the nested Loc.Lon below, not to Data.Lon, so
        // these are separate types even though their fields match.
        data class Loc(
                @SerializedName("ia") val ia: List<String>? = null,
                @SerializedName("id") val id: String? = null,
                @SerializedName("lon") val lon: List<Lon>? = null
        ){
            /**
             * Same fields as Data.Lon and Lodr.Lon, but a distinct type, so a value of one cannot
             * be passed where another is expected without copying.
             */
            data class Lon(
                    @SerializedName("lang") val lang: String? = null,
                    @SerializedName("n") val n: String? = null
            )
        }

        // A single lang and n pair; lod holds one of these per list element.
        data class Lod(
                @SerializedName("lang") val lang: String? = null,
                @SerializedName("n") val n: String? = null
        )

        // Mirrors Loc field for field; its lon list likewise uses the nested Lodr.Lon type.
        data class Lodr(
                @SerializedName("ia") val ia: List<String>? = null,
                @SerializedName("id") val id: String? = null,
                @SerializedName("lon") val lon: List<Lon>? = null
        ){
            /**
             * A further copy of the lang and n shape, scoped to Lodr.
             */
            data class Lon(
                    @SerializedName("lang") val lang: String? = null,
                    @SerializedName("n") val n: String? = null
            )
        }

        // Here n is a list of strings, not one string, so a JSON string in that place fails the
        // parse instead of being wrapped in a list.
        data class Log(
                @SerializedName("lang") val lang: String? = null,
                @SerializedName("n") val n: List<String>? = null
        )

        // Has the same list-valued n as Log, with the same parse rule.
        data class Lok(
                @SerializedName("lang") val lang: String? = null,
                @SerializedName("n") val n: List<String>? = null
        )

        // The type used by Data.lon; the classes named Lon inside Loc and Lodr are different
        // types.
        data class Lon(
                @SerializedName("lang") val lang: String? = null,
                @SerializedName("n") val n: String? = null
        )

        // Same lang and n shape, used by the losetl list.
        data class Losetl(
                @SerializedName("lang") val lang: String? = null,
                @SerializedName("n") val n: String? = null
        )

        // Same lang and n shape, used by the lostl list.
        data class Lostl(
                @SerializedName("lang") val lang: String? = null,
                @SerializedName("n") val n: String? = null
        )

        // mSt and mEd are read as nullable integers, and no check here ties one to the other.
        data class Mar(
                @SerializedName("m_ed") val mEd: Int? = null,
                @SerializedName("m_st") val mSt: Int? = null,
                @SerializedName("t") val t: String? = null
        )

        // All three values stay as strings, even where they look numeric.
        data class Rat(
                @SerializedName("cc") val cc: String? = null,
                @SerializedName("s") val s: String? = null,
                @SerializedName("v") val v: String? = null
        )

        // Groups ff and rs with the list of Locd entries.
        data class VSm(
                @SerializedName("ff") val ff : String? = null,
                @SerializedName("locd") val locd: List<Locd>? = null,
                @SerializedName("rs") val rs : String? = null
        ){
            /**
             * Here tags is a list, so one entry can carry several strings or none.
             */
            data class Locd(
                    @SerializedName("d") val d: String? = null,
                    @SerializedName("lang") val lang: String? = null,
                    @SerializedName("n") val n: String? = null,
                    @SerializedName("tags") val tags: List<String>? = null
            )
        }

    }

    /**
     * Response metadata from the server. systemTime is a Long, so values past the Int limit of
     * 2,147,483,647 still fit.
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
