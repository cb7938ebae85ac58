package com.ixletor.vstb7.heartbeat

import com.ixletor.vstb7.async.Result
import com.ixletor.vstb7.error.Error

/**
 * An interface for making HTTP REST calls to update stream concurrency status for a given user.<br></br>
 */
interface StreamConcurrencyService {

    /**
     * Puts a new stream heartbeat for a user per the provided device ID, on which the device is consuming
     * the content represented by the optional content ID.
     *
     *
     * This request is sent to support JSON data to the endpoint.
     *
     * @param deviceId
     * The ID of the device from which the request to put heartbeat is made
     * @param contentId
     * The catalog ID of the content being consumed
     * @param catalogType
     * The type of catalog associated to the `contentId`. For e.g., the content specified under the `contentId` field
     * could be a TV series, episode or a movie, and this field holds that information
     * @param primaryContentId
     * The main content id associated to the content, for e.g., if consuming the episode of the series,
     * you could use the episode id in the `contentId` field, and series catalog id as the `primaryContentId` field
     * @param heartbeatToken
     * A token that can be used to uniquely identify a stream(s)
     *
     * @return The [Result] of the HTTP REST request
     */
    suspend fun putStream(
        deviceId: String,
        contentId: String? = null,
        catalogType: String? = null,
        primaryContentId: String? = null,
        heartbeatToken: String? = null
    ): Result<Unit, out Error>

    /**
     * Deletes a stream for provided device ID.
     *
     *
     * This request is sent to support JSON data to the endpoint.
     *
     * @param deviceId
     * The ID of the device from which the request to delete heartbeat is made
     *
     * @return The [Result] of the HTTP REST request
     */
    suspend fun deleteStream(
        deviceId: String
    ): Result<Unit, out Error>

}
