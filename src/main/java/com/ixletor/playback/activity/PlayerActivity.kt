/*
 * The native-controls player screen that QpNxgPlayer.playWithNativeControls starts: shows the player
 * registered under the intent's playerID full screen with a play/pause button, and hands the player's
 * view back when it closes. Without a registered player it closes at once.
 */
package com.ixletor.playback.activity

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import com.ixletor.playback.QpNxgPlayerModule
import com.ixletor.vstb7.player.Player
import com.ixletor.vstb7.player.attachRendererView
import com.ixletor.vstb7.player.detachRendererView
import com.ixletor.vstb7.player.model.PlaybackState

class PlayerActivity : Activity() {
    /**
     * Stays null when no player is registered under the intent's playerID, which keeps onDestroy
     * from touching anything.
     */
    private var player: Player? = null
    /**
     * Set only after a player is found; onDestroy reads it only inside player?.let, so the
     * early-finish path never touches it uninitialised.
     */
    private lateinit var container: FrameLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra falls back to -1; when playerFor finds nothing, the activity finishes
        // and onCreate returns before any view is built.
        val player = QpNxgPlayerModule.playerFor(intent.getIntExtra("playerID", -1)) ?: return finish()
        this.player = player
        container = FrameLayout(this).apply { setBackgroundColor(Color.BLACK) }
        val playPause = Button(this).apply {
            // The label reflects the state at creation only; later state changes made elsewhere
            // don't update it.
            text = if (player.playbackState == PlaybackState.STARTED) "Pause" else "Play"
            setOnClickListener {
                // The toggle reads the player's current state, not the label, so every state other
                // than STARTED leads to play().
                if (player.playbackState == PlaybackState.STARTED) player.pause().also { text = "Play" }
                else player.play().also { text = "Pause" }
            }
        }
        container.addView(playPause, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL))
        setContentView(container)
        // An Android view can have only one parent, so the player's view is first detached from
        // wherever it currently sits.
        player.playerView?.let { view -> (view.parent as? ViewGroup)?.let { player.detachRendererView(it) } }
        player.attachRendererView(container, null)
    }

    override fun onDestroy() {
        // Detaches only while the view is still in this screen's container, so a view another
        // parent has taken since is left alone.
        player?.let { if (it.playerView?.parent == container) it.detachRendererView(container) }
        super.onDestroy()
    }
}
