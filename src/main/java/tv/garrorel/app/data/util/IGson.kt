/*
 * Contract for fetching a language's message map by language code.
 */
package tv.garrorel.app.data.util

interface IGson {
    fun getMessagesList(language: String): Map<String, String>
}
