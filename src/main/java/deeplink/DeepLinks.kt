/*
 * Resolves a deep-link path of the SDK against its deep-link base (config appContext).
 */
package deeplink

import config.ConfigModule
import uiutils.DeepLinkBuilder

fun resolveDeepLink(configModule: ConfigModule, path: String): String =
    DeepLinkBuilder.build(path, configModule.config().appContext)
