/*
 * Query parameters sent with the SDK's page requests.
 */
package common

object RequestDefaults {
    fun params(): Map<String, String> = mapOf("platform" to "android")
}
