/*
 * Refreshes the SDK's remote config from the backend and keeps it.
 */
package settings

import config.ConfigResult
import store.ConfigStore

class SessionConfig(private val configStore: ConfigStore) {
    suspend fun loadConfig() {
        configStore.getConfig().collect { if (it is ConfigResult.Success) configStore.saveConfig(it.response.configResultData) }
    }
}
