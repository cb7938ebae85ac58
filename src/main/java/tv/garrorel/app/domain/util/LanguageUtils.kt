/*
 * Returns "en" for every input, null included, whatever language is given.
 */
package tv.garrorel.app.domain.util

class LanguageUtils : ILanguageUtils {
    override fun getShortLangCode(language: String?): String {
       return "en"
    }
}
