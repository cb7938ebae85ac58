/*
 * Turns a ConfigResponse into a map from each attr's key, as text, to that attr. Only the first
 * data entry is read, and a repeated key keeps its last attr.
 */
package tv.garrorel.app.data.maper

import tv.garrorel.app.network.model.ConfigResponse

class ConfigurationToMapConfigurationMapper :
    Mapper<ConfigResponse, Map<String, ConfigResponse.Datum.Attr>> {
    override fun map(input: ConfigResponse): Map<String, ConfigResponse.Datum.Attr> {
        val attrMap = mutableMapOf<String, ConfigResponse.Datum.Attr>()
        val data: ConfigResponse.Datum =
            input.data[0]
        data.attrs.associateByTo(attrMap) { it.key.toString()}
        return attrMap;
    }
}
