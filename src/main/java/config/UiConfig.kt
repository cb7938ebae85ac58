/*
 * Look of the SDK's screens: the alternate toolbar (back area and title) is on when the system property
 * "miriria.alternateToolbar" is true.
 */
package config

object UiConfig {
    fun isAlternateToolbar(): Boolean = System.getProperty("miriria.alternateToolbar").toBoolean()
}
