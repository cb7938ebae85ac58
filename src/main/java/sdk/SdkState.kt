/*
 * Whether the social SDK's application-level start (SdkInitializer) has run in this process.
 */
package sdk

object SdkState {
    @Volatile
    internal var initialized = false

    fun isInitialized(): Boolean = initialized
}
