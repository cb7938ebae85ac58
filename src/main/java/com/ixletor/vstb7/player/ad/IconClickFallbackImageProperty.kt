/*
 * Gives each fallback-image attribute and container element its fixed string key.
 */
package com.ixletor.vstb7.player.ad

/**
 * Icon Click Fallback Image Enum
 */
enum class IconClickFallbackImageProperty(val key:String) {
    PROGRAM("program"),
    WIDTH("width"),
    HEIGHT("height"),
    /**
     * Capitalized, unlike the altText key in IndustryIconProperty.
     */
    ALT_TEXT("AltText"),
    TYPE("type"),
    ICON_CLICK_FALLBACK_IMAGES("IconClickFallbackImages"),
    STATIC_RESOURCE("StaticResource")
}
