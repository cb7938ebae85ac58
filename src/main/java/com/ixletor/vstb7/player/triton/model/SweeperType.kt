/*
 * Kinds of sweeper cue point that SweeperCuePointMetadata can carry.
 */
package com.ixletor.vstb7.player.triton.model

enum class SweeperType {
    SWEEPER, LINER, JINGLE, PROMO, BUMPER, STATION_ID
}
