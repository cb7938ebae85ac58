/*
 * Boolean delegate that asks the adapter to load its pending media items only when the value
 * changes from false to true.
 */
package com.ixletor.vstb7.player.audio.browser.internal

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

internal class SpecialObservableProperty(initialValue: Boolean, private val adapter: AudioContentMediaControllerAdapter):
    ObservableProperty<Boolean>(initialValue)
{
    override fun afterChange(property: KProperty<*>, oldValue: Boolean, newValue: Boolean) {
        // Writing the same value again does nothing, so a repeated true never starts a second
        // load.
        if (oldValue == newValue) {
            return
        }

        if (newValue) {
            adapter.loadMediaItems()
        }
    }
}
