/*
 * Contract exposing a string-to-string message map and a call that supplies entries to it.
 */
package tv.garrorel.app.data.local.config

interface ILocalizedMessages {
    val localizedMessages: Map<String, String>
    fun setLocalizedMessagesMap(localizedMessagesMap: Map<String, String>)
}
