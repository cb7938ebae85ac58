/*
 * Declares one lookup turning a possibly null language into a short code.
 */
package tv.garrorel.app.domain.util

interface ILanguageUtils {

    fun getShortLangCode(language: String?): String
}
