/*
 * Fills a text's placeholder (%1$s) with a value, e.g. a deep link's %1$s with the SDK's appContext.
 */
package kk

fun String.replacePlaceholder(value: String): String = replace("%1\$s", value)
