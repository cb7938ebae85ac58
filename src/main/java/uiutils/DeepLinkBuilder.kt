/*
 * Builds one of the SDK's in-app deep links: the configured scheme and host (appContext) and a screen's path.
 */
package uiutils

object DeepLinkBuilder {
    fun build(path: String, appContext: String): String = appContext.trimEnd('/') + "/" + path.trimStart('/')

    fun buildDeepLink(path: String, appContext: String): String = build(path, appContext)
}
