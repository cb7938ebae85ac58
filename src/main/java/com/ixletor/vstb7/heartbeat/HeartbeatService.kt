package com.ixletor.vstb7.heartbeat

import com.ixletor.vstb7.async.Result
import com.ixletor.vstb7.error.Error
import com.ixletor.vstb7.heartbeat.model.HeartbeatResponse

/** The heartbeat endpoint: reports the playhead offset and returns the server's instructions. */
interface HeartbeatService {
    suspend fun heartbeat(heartbeatToken: String, offsetMs: Long?): Result<HeartbeatResponse, Error>
}
