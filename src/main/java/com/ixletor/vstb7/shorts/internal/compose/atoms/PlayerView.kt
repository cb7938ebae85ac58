/*
 * Hosts a FrameLayout that the caller creates and keeps inside Compose, and reports through
 * onViewAttachmentChanged each time that view is attached to or detached from a window.
 */
package com.ixletor.vstb7.shorts.internal.compose.atoms

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView

@Composable
fun PlayerView(
    container: FrameLayout,
    onViewAttachmentChanged: (Boolean) -> Unit
) {

    val attachListener = remember(container) {
        object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                onViewAttachmentChanged(true)
            }

            override fun onViewDetachedFromWindow(v: View) {
                onViewAttachmentChanged(false)
            }
        }
    }

    DisposableEffect(container, attachListener) {
        onDispose {
            container.removeOnAttachStateChangeListener(attachListener)
        }
    }

    AndroidView(
        factory = { context ->

            (container.parent as? ViewGroup)?.removeView(container)

            container.removeOnAttachStateChangeListener(attachListener)
            container.addOnAttachStateChangeListener(attachListener)

            container
        },
        modifier = Modifier.fillMaxSize()
    )
}
