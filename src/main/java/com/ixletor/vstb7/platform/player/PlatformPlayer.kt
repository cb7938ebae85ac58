/*
 * Gathers static factory methods for player parts: a DRM delegate that uses the package's default
 * logger and optional content authorizer and license-refresh asset, a new player builder, and a
 * composable wrapper around an existing player. All three are @JvmStatic, so Java callers can
 * reach them without going through Companion.
 */
package com.ixletor.vstb7.platform.player

import com.ixletor.vstb7.logging.Logger
import com.ixletor.vstb7.platform.ContentAuthorizer
import com.ixletor.vstb7.platform.model.LicenseRefreshAsset
import com.ixletor.vstb7.platform.player.internal.drm.DefaultDRMDelegate
import com.ixletor.vstb7.platform.player.internal.defaultPlatformPlayerLogger
import com.ixletor.vstb7.player.ComposablePlayer
import com.ixletor.vstb7.player.Player
import com.ixletor.vstb7.player.PlayerBuilder
import com.ixletor.vstb7.player.composablePlayerWith
import com.ixletor.vstb7.player.drm.DRMDelegate

class PlatformPlayer {

    companion object {

        /**
         * Create a [DRMDelegate] instance backed by the standard PlatformPlayer components.
         */
        @JvmStatic
        fun defaultDRMDelegate(
                logger: Logger = defaultPlatformPlayerLogger,
                contentAuthorizer: ContentAuthorizer? = null,
                licenseRefreshAsset: LicenseRefreshAsset? = null): DRMDelegate =
                DefaultDRMDelegate(logger, contentAuthorizer, licenseRefreshAsset)

        /**
         * Returns a new builder on each call; none is shared.
         */
        @JvmStatic
        fun createPlayerBuilder(): PlayerBuilder = PlayerBuilder()

        /**
         * Passes the given player straight to composablePlayerWith.
         */
        @JvmStatic
        fun composablePlayer(player: Player): ComposablePlayer = composablePlayerWith(player)
    }
}
