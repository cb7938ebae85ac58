package com.ixletor.vstb7.player.triton.model

/**
 *
 * Data class that represents the configuration details of a Triton audio stream connection.
 *
 */
data class TritonAudioStreamConnectionConfig(
    /**
     * The URL of the audio stream.
     */
    val contentURL: String,
    /**
     * The stream sideband metadata url
     * */
    val sidebandMetadataURL: String? = null,
    /**
     * The no. of retries allowed to connect to the stream sideband metadata url
     * */
    val sidebandMetadataConnectionRetries: Int = 3,
    /**
     * The factor to calculate the delay before retrying to connect
     * */
    val sidebandMetadataConnectionRetryDelayFactorMs: Long = 1000,
)
