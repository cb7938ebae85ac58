/*
 * Contract for content and viewing languages, each nullable when read but set only with non-null
 * values.
 */
package tv.garrorel.app.data.local.config

interface ILanguageData {
    val contentLanguage: String?
    fun setContentLanguage(lang: String)

    val viewingLanguage: String?
    fun setViewingLanguage(lang: String)
}
