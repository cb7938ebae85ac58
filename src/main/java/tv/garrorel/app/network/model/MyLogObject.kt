/*
 * Immutable record of a device, a method name and a duration, all non-null strings.
 */
package tv.garrorel.app.network.model

data class MyLogObject (val device: String,
                        val methodName:  String,
                        val duration: String)
