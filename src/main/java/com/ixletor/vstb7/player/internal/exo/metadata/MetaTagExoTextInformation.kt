/*
 * Exposes an ID3 text information frame as a text tag, using the frame's id and only its first
 * value.
 */
package com.ixletor.vstb7.player.internal.exo.metadata

import androidx.media3.extractor.metadata.id3.TextInformationFrame

internal class MetaTagExoTextInformation(
  frame: TextInformationFrame
) : MetaTagExoText(id = frame.id, text = frame.values[0]) {
  override fun toString(): String {
    return "MetaTagExoTextInformation " + "super " + super.toString()
  }
}
