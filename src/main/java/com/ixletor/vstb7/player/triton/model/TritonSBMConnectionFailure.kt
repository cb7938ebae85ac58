package com.ixletor.vstb7.player.triton.model

import com.ixletor.vstb7.error.Error
import com.ixletor.vstb7.player.event.StreamTimelineMetadata

/**
 *
 * Data class that represents what led to a Triton stream sideband metadata connection failure.
 *
 */
data class TritonSBMConnectionFailure(val reason: Error?) : StreamTimelineMetadata
