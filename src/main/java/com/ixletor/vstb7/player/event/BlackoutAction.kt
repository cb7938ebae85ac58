/*
 * Outcome of a blackout check, carried in BlackoutMetadata as timeline metadata.
 */
package com.ixletor.vstb7.player.event

enum class BlackoutAction {
    ALLOW,
    DENY,
    ALLOW_WITH_UPGRADE,
}
