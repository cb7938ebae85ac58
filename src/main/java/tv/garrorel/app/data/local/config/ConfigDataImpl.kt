/*
 * Keeps the configuration map in memory, and each persist call replaces the whole map.
 */
package tv.garrorel.app.data.local.config

import tv.garrorel.app.network.model.ConfigResponse

class ConfigDataImpl : IConfigData {
    private var _data: Map<String, ConfigResponse.Datum.Attr>? = null

    /**
     * Before any persist call this returns an empty map rather than null, so callers need no null
     * check.
     */
    override fun getData(): Map<String, ConfigResponse.Datum.Attr> {
        return _data ?: emptyMap()
    }

    override fun persistConfiguration(map: Map<String, ConfigResponse.Datum.Attr>) {
        this._data = map
    }

}
