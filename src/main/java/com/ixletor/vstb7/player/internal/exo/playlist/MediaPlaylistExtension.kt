/*
 * Converts between the player's playlist items and Media3 MediaItems in both directions, carrying
 * over URI, MIME type, media id, metadata, DRM and ad settings. Custom metadata may be stored in
 * MediaMetadata extras under PARAM_CUSTOM_METADATA, and the reverse conversion reads it back from
 * there. toIncludeMetadataConfiguration uses both directions to rebuild an item with another
 * item's id and metadata. The last function maps player transition reasons to trigger codes.
 */
package com.ixletor.vstb7.player.internal.exo.playlist

import android.net.Uri
import android.os.Bundle
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.Player
import com.ixletor.vstb7.player.MediaPlaylistItem
import com.ixletor.vstb7.player.internal.exo.util.getDRMScheme
import com.ixletor.vstb7.player.internal.exo.util.getExoMimeType
import com.ixletor.vstb7.player.internal.exo.util.getExoUUID
import com.ixletor.vstb7.player.internal.exo.util.getMediaType
import com.ixletor.vstb7.player.internal.exo.util.maybeBuildAdTagURL

/**
 * The media id used when the playlist item has none.
 */
private const val DEFAULT_MEDIA_ID = ""
/**
 * The extras key shared by toMediaItem, which writes custom metadata, and the reverse conversions,
 * which read it.
 */
internal const val PARAM_CUSTOM_METADATA = "custom-metadata"

internal fun List<MediaPlaylistItem>.toMediaItems(): List<MediaItem> {
  return map { it.toMediaItem() }
}

internal fun List<MediaItem>.toMediaPlaylistItems(): List<MediaPlaylistItem> {
  return map { it.toMediaPlaylistItem() }
}

/**
 * Builds the MediaItem field by field; DRM and ads are set only when the item has those
 * configurations.
 */
internal fun MediaPlaylistItem.toMediaItem(): MediaItem {
  val mediaItemBuilder = MediaItem.Builder()

  mediaItemBuilder.setUri(Uri.parse(baseConfiguration.contentURL))
  mediaItemBuilder.setMimeType(getExoMimeType(baseConfiguration.mediaType))
  mediaItemBuilder.setMediaId(baseConfiguration.mediaId ?: DEFAULT_MEDIA_ID)

  // When mediaMetadata is given, it is set here. Otherwise any custom metadata is wrapped in a
  // MediaMetadata that holds only extras, and with neither, no metadata is set.
  if (
    baseConfiguration.mediaMetadata == null ||
    mediaItemBuilder.setMediaMetadata(baseConfiguration.mediaMetadata) == null
  ) {
    // Fallback: Lets try to save the custom metadata if we have one.
    val extras = Bundle()
    baseConfiguration.customMetadata?.let {
      extras.putString(PARAM_CUSTOM_METADATA, it)
    }

    if (!extras.isEmpty) {
      mediaItemBuilder.setMediaMetadata(
        MediaMetadata.Builder().apply {
          setExtras(extras)
        }.build()
      )
    }
  }

  // DRM always uses multi-session, and missing license headers become an empty map.
  drmConfiguration?.let { drmConfig ->
    mediaItemBuilder.setDrmConfiguration(
      MediaItem.DrmConfiguration.Builder(getExoUUID(drmConfig.drmScheme))
        .setLicenseUri(Uri.parse(drmConfig.licenseURL))
        .setMultiSession(true)
        .setLicenseRequestHeaders(drmConfig.licenseHeaders ?: emptyMap())
        .build()
    )
  }

  adsConfiguration?.let { adsConfig ->
    // Lets check if we have any direct AdTagURL which we were able to use.
    val adTagURL = adsConfig.adRequest.adTagUrl
    // A direct ad tag URL is used first. Without one, maybeBuildAdTagURL derives a URL from the
    // rest of the ad request.
    val hasAdTagURL = adTagURL != null && mediaItemBuilder.setAdsConfiguration(
      MediaItem.AdsConfiguration.Builder(Uri.parse(adTagURL)).build()
    ) != null
    if (!hasAdTagURL) {
      val fallbackAdTagURLString = maybeBuildAdTagURL(adsConfig.adRequest)
      mediaItemBuilder.setAdsConfiguration(
        MediaItem.AdsConfiguration.Builder(Uri.parse(fallbackAdTagURLString)).build()
      )
    }
  }

  return mediaItemBuilder.build()
}

/**
 * Reverse of toMediaItem. URI and MIME type come from the local configuration, and custom metadata
 * is read back from the metadata extras.
 */
internal fun MediaItem.toMediaPlaylistItem(): MediaPlaylistItem {
  val builder = MediaPlaylistItem.Builder(
    baseConfiguration = MediaPlaylistItem.BaseConfiguration(
      contentURL = localConfiguration?.uri.toString(),
      mediaType = getMediaType(localConfiguration?.mimeType),
      mediaId = mediaId,
      mediaMetadata = mediaMetadata,
      customMetadata = mediaMetadata.extras?.getString(PARAM_CUSTOM_METADATA)
    )
  )

  // DRM is carried over only when a license URI exists; without one, the playlist item has no DRM
  // configuration.
  localConfiguration?.drmConfiguration?.let { drmConfig ->
    drmConfig.licenseUri
      ?.let {
        builder.drmConfiguration(
          MediaPlaylistItem.DRMConfiguration(
            drmScheme = getDRMScheme(drmConfig.scheme),
            licenseURL = it.toString(),
            licenseHeaders = drmConfig.licenseRequestHeaders
          )
        )
      }
  }

  // The ad request is rebuilt from the tag URI alone.
  localConfiguration?.adsConfiguration?.let { adsConfig ->
    builder.adsConfiguration(
      MediaPlaylistItem.AdsConfiguration(
        adRequest = MediaPlaylistItem.AdsConfiguration.AdRequest(
          adTagUrl = adsConfig.adTagUri.toString()
        )
      )
    )
  }

  return builder.build()
}

/**
 * Rebuilds this item with the id, metadata and custom metadata of mediaPlaylistItem, while keeping
 * this item's URI, MIME type, DRM and ads. The result is converted back through toMediaItem.
 */
internal fun MediaItem.toIncludeMetadataConfiguration(mediaPlaylistItem: MediaPlaylistItem): MediaItem {
  val builder = MediaPlaylistItem.Builder(
    baseConfiguration = MediaPlaylistItem.BaseConfiguration(
      contentURL = localConfiguration?.uri.toString(),
      mediaType = getMediaType(localConfiguration?.mimeType),
      mediaId = mediaPlaylistItem.baseConfiguration.mediaId,
      mediaMetadata = mediaPlaylistItem.baseConfiguration.mediaMetadata,
      customMetadata = mediaPlaylistItem.baseConfiguration.customMetadata
    )
  )

  localConfiguration?.drmConfiguration?.let { drmConfig ->
    drmConfig.licenseUri
      ?.let {
        builder.drmConfiguration(
          MediaPlaylistItem.DRMConfiguration(
            drmScheme = getDRMScheme(drmConfig.scheme),
            licenseURL = it.toString(),
            licenseHeaders = drmConfig.licenseRequestHeaders
          )
        )
      }
  }

  localConfiguration?.adsConfiguration?.let { adsConfig ->
    builder.adsConfiguration(
      MediaPlaylistItem.AdsConfiguration(
        adRequest = MediaPlaylistItem.AdsConfiguration.AdRequest(
          adTagUrl = adsConfig.adTagUri.toString()
        )
      )
    )
  }

  return builder.build().toMediaItem()
}

// Maps an ExoPlayer media item transition reason to the playlist transition trigger code.
internal fun getMediaPlaylistItemTransitionTrigger(exoReason: Int): Int {
  // A seek gives 102. Any reason not listed falls back to 101, the same code as an automatic
  // transition.
  return when (exoReason) {
    Player.MEDIA_ITEM_TRANSITION_REASON_REPEAT -> 100
    Player.MEDIA_ITEM_TRANSITION_REASON_AUTO -> 101
    Player.MEDIA_ITEM_TRANSITION_REASON_SEEK -> 102
    Player.MEDIA_ITEM_TRANSITION_REASON_PLAYLIST_CHANGED -> 103
    else -> 101
  }
}
