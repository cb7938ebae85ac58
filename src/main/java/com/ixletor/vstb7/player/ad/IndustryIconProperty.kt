/*
 * Fixed string keys for nine IndustryIcon fields; image URL, click-through URL and fallback images
 * have no key here.
 */
package com.ixletor.vstb7.player.ad

/**
 * Industry Icon Enum
 */
enum class IndustryIconProperty(val key:String) {
    ICON_PROGRAM("program"),
    ICON_WIDTH("width"),
    ICON_HEIGHT("height"),
    ICON_X_POSITION("xPosition"),
    ICON_Y_POSITION("yPosition"),
    ICON_OFFSET("offset"),
    ICON_DURATION("duration"),
    ICON_API_FRAMEWORK("apiFramework"),
    ICON_ALT_TEXT("altText")
}
