package com.ixletor.vstb7.player.triton.model

import com.ixletor.vstb7.player.ima.model.csai.CSAIAdsRequest
import com.ixletor.vstb7.player.model.MediaType
import com.ixletor.vstb7.player.model.PlaybackProperties
import androidx.media3.common.MediaMetadata

/**
 *
 * Data class that represents the configuration details of a Triton audio playback session.
 *
 */
data class TritonAudioPlaybackSessionConfig(

    val playbackProperties: PlaybackProperties,

    /**
     * MediaType
     * */
    val mediaType: MediaType,

    /**
     * MediaMetadata
     * */
    val mediaMetadata: MediaMetadata? = null,

    /**
     * The stream ad request.
     *
     * */
    val adRequest: CSAIAdsRequest? = null,


    /**
     * The download id of the triton stream.
     *
     * */
    val downloadID: String? = null,


    /**
     *  If set true, the media stream will automatically be replayed when the media stream end is reached
     * */
    val repeatPlaybackOnStreamEnd: Boolean = false,

    /**
     * The media id of the triton stream.
     * */
    val mediaId: String? = null,

    /**
     * The custom metadata of the triton stream.
     *
     * */
    val customMetadata: String? = null,


    )
