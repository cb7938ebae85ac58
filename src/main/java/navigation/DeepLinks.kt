/*
 * Builds an in-app deep link from its pattern (a string resource with %1$s) and the SDK's deep-link base.
 */
package navigation

fun String.toUri(baseUrl: String): String = String.format(this, baseUrl)
