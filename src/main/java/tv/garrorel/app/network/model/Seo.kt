package tv.garrorel.app.network.model

// Property names double as the JSON keys, as no @SerializedName is given
data class Seo(
    var cau: String? = null,
    var iu: String? = null,
    var lod: ArrayList<LocalizedField> = arrayListOf(),
    var lok: ArrayList<Lok> = arrayListOf(),
    var localizedField: ArrayList<LocalizedField> = arrayListOf(),
    var og: Og? = Og(),
    var pu: String? = null
)
