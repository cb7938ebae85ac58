/*
 * Mutable data class holding two Int values and two String values, none defaulted.
 */
package tv.garrorel.app.domain.model

data class SkipMetaData(
    var m_ed: Int,
    var m_st: Int,
    var t: String,
    var name: String,
)
