/*
 * Outcome of the remote-config request (GET v1/sdk/config).
 */
package config

sealed class ConfigResult {
    class Success(val response: ConfigResponse) : ConfigResult()

    class Failure(val error: Throwable) : ConfigResult()
}

/** The remote config: the answer's status message and its settings as JSON. */
class ConfigResponse(val statusMessage: String?, val configResultData: String)
