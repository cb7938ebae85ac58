/* The SDK's screens whose widgets the backend curates, by key. */
package screens

enum class ScreenType(val key: String) { DISCOVER("discover") }
