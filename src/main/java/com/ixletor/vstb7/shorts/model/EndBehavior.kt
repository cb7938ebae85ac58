/*
 * Defines what happens when a video ends: swipe on, pause or repeat it.
 */
package com.ixletor.vstb7.shorts.model

enum class EndBehavior {
    SWIPE, PAUSE, REPEAT
}
