/*
 * Contract for reading and replacing a configuration map keyed by string.
 */
package tv.garrorel.app.data.local.config

import tv.garrorel.app.network.model.ConfigResponse

interface IConfigData {
    fun getData(): Map<String, ConfigResponse.Datum.Attr>
    fun persistConfiguration(map: Map<String, ConfigResponse.Datum.Attr>)
}
