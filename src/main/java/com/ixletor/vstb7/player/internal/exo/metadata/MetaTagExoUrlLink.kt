/*
 * Exposes an ID3 URL link frame as a metadata tag. The url and description are read from the
 * wrapped frame on each access, and the base gets null extendedAttributes and schemeIdUri.
 */
package com.ixletor.vstb7.player.internal.exo.metadata

import androidx.media3.extractor.metadata.id3.UrlLinkFrame
import com.ixletor.vstb7.player.info.playback.FrameType

internal class MetaTagExoUrlLink(
  private val frame: UrlLinkFrame
) : MetaTagExoBase(id = frame.id, type = FrameType.META_TAG_URL_LINK_TYPE, extendedAttributes = null, schemeIdUri = null) {
  val url: String
    get() = frame.url

  val description: String?
    get() = frame.description

  override fun toString(): String {
    return "MetaTagExoUrlLink{" +
      "description=" + description +
      ",url=" + url +
      "} " + "super " + super.toString()
  }
}
