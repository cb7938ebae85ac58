/*
 * Pairs a quality selection type string with a bitrate value.
 */
package com.ixletor

class QualitySelection(
  val qualitySelectionType: String,
  val qualityBitRate: Int
)
