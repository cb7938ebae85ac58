/*
 * The backend environment the SDK talks to; part of the key under which a validation is remembered.
 */
package sdk

object SdkEnvironment {
    fun environmentId(): String = System.getProperty("miriria.environment", "1")
}
