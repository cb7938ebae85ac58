/*
 * Names what is playing now; PromoPlayer switches between MAIN and PROMO.
 */
package com.ixletor.vstb7.player.model

enum class PlayerContext {
    MAIN,
    AD,
    PROMO
}
