/*
 * Accumulates localized messages into one in-memory map.
 */
package tv.garrorel.app.data.local.config

class LocalizedMessagesImpl : ILocalizedMessages {
    private val _localizedMessages = mutableMapOf<String, String>()
    override val localizedMessages
        get() = _localizedMessages

    /**
     * putAll merges, so new keys overwrite old values while absent keys stay, and an empty map
     * changes nothing.
     */
    override fun setLocalizedMessagesMap(localizedMessagesMap: Map<String, String>) {
        _localizedMessages.putAll(localizedMessagesMap)
    }
}
