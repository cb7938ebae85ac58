/*
 * Extension functions on Player that move its rendering view, and any ad views, into or out of a
 * ViewGroup, plus a lookup of a DASH stream's availability start time. Attaching first detaches
 * the views from their current parent, places the player view at index 0 and the ad views at
 * indexes 1 to n above it. A failure to add a view aborts playback with error 539 and is logged,
 * but it is not thrown. Ad views exist only when the player is a ComposablePlayer whose composed
 * player is an AdComposedPlayer.
 */
package com.ixletor.vstb7.player

import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.dash.manifest.DashManifest
import com.ixletor.vstb7.FoundationFactory
import com.ixletor.vstb7.logging.Logger
import com.ixletor.vstb7.player.ad.AdComposedPlayer

const val PLAYER_EXTENSION_TAG = "PLAYER_EXTENSION_ADAPTER"

/**
 * Created on the first log call, not when the file is loaded.
 */
val defaultLogger: Logger by lazy {
  FoundationFactory.defaultPlatformFactory().loggerWith {
    tag(PLAYER_EXTENSION_TAG)
    prefixCallSiteInfo(true)
    maxVerboseLevel(Logger.DEFAULT_LOGGER_LEVEL)
  }
}

/**
 * Returns null when the raw player is not an ExoPlayer, when there is no manifest or it is not a
 * DashManifest, or when the value is the media3 C.TIME_UNSET sentinel.
 */
val Player.dashStreamAvailabilityStartTimeMs: Long?
  get() = (rawPlayer as? ExoPlayer)
    ?.currentManifest
    ?.let { (it as? DashManifest) }
    ?.availabilityStartTimeMs
    ?.let { if (it == -9223372036854775807L) null else it }

/**
 * Nothing happens when playerView is null.
 */
fun Player.attachRendererView(
  viewContainer: ViewGroup,
  rendererLayoutParams: ViewGroup.LayoutParams?
) {
  val adRenderingViews = retrieveAdRenderingViews(this)
  playerView?.let { playerView ->
    defaultLogger.trace {
      "Player view attach request for container $viewContainer"
    }
    // Android rejects addView for a child that already has a parent, so the views are removed from
    // their old parent first.
    this.detachPlayerViewFromCurrentParent()

    try {
      if (rendererLayoutParams != null) {
        viewContainer.addView(playerView, 0, rendererLayoutParams)
      } else {
        viewContainer.addView(playerView, 0)
      }
    } catch (e: Exception) {
      // After the abort, execution still goes on to the next log call and to attaching the ad
      // views.
      this.abort(
        playbackError(539, "Error occurred while attaching the rendering View. $e", e)
      )
      defaultLogger.error { "Failed to add view: $playerView to parent: $viewContainer due to error: $e" }
    }

    defaultLogger.trace {
      "Player view attached for container $viewContainer"
    }

    // Once the ad views are attached, gravity is centered only if the player view's resulting
    // layout params are FrameLayout.LayoutParams. Other types are left unchanged.
    adRenderingViews?.let {
      attachAdRenderingViews(
        adRenderingViews = it,
        viewContainer = viewContainer,
        rendererLayoutParams = rendererLayoutParams,
        player = this
      )
    }
    (playerView.layoutParams as? FrameLayout.LayoutParams)?.gravity = Gravity.CENTER
  }
}

/**
 * Returns null for players that are not composable or whose composed player is not an ad player.
 */
private fun retrieveAdRenderingViews(player: Player): List<FrameLayout>? {
  return (player as? ComposablePlayer)?.composedPlayer?.let { (it as? AdComposedPlayer) }
    ?.adPlayerViews
}

private fun attachAdRenderingViews(
  adRenderingViews: List<FrameLayout>,
  viewContainer: ViewGroup,
  rendererLayoutParams: ViewGroup.LayoutParams?,
  player: Player
) {
  defaultLogger.trace {
    "Ad view attach view for container $viewContainer"
  }
  // With two ad views, they go to indexes 1 and 2, directly above the player view.
  adRenderingViews.forEachIndexed { index, view ->
    // Ad views are stacked above the player view, which sits at index 0
    val adVideoPlayerOrder = index + 1
    (view.parent as? ViewGroup)?.removeView(view)
    try {
      if (rendererLayoutParams != null) {
        viewContainer.addView(view, adVideoPlayerOrder, rendererLayoutParams)
      } else {
        viewContainer.addView(view, adVideoPlayerOrder)
      }
    } catch (e: Exception) {
      player.abort(
        playbackError(
          539,
          "Error occurred while attaching the ad rendering view. $e",
          e
        )
      )
      defaultLogger.error { "Failed to add ad view: $view to viewContainer: $viewContainer due to: $e" }
    }
  }
}

fun Player.detachRendererView(viewContainer: ViewGroup) {
  playerView?.let { playerView ->
    defaultLogger.trace {
      "Player view detachRendererView for container $viewContainer"
    }
    defaultLogger.trace {
      "Player view detachRendererView for container ${playerView.parent}"
    }
    // Acts only when the player view is a direct child of this container. Otherwise nothing is
    // removed. Ad views are removed before the player view, because they are found through the
    // player view's parent, which becomes null once the player view is removed.
    if (playerView.parent == viewContainer) {
      val adRenderingViews = retrieveAdRenderingViews(this)
      adRenderingViews?.let {
        adRenderingViews.forEach {
          (playerView.parent as? ViewGroup)?.removeView(it)
        }
      }
      (playerView.parent as? ViewGroup)?.removeView(this.playerView)
    }
  }
}

/**
 * Same removal order as detachRendererView, but it works on whatever parent the player view
 * currently has.
 */
fun Player.detachPlayerViewFromCurrentParent() {
  playerView?.let { playerView ->
    defaultLogger.trace {
      "Player view detachPlayerViewFromCurrentParent request for container ${playerView.parent}"
    }
    val adRenderingViews = retrieveAdRenderingViews(this)
    adRenderingViews?.let {
      adRenderingViews.forEach {
        (playerView.parent as? ViewGroup)?.removeView(it)
      }
    }
    (playerView.parent as? ViewGroup)?.removeView(this.playerView)
  }
}
