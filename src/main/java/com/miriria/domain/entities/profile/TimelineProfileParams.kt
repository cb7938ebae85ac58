/* Request for an event timeline's videos (GET v1/timeline/{event}/videos). */
package com.miriria.domain.entities.profile

data class TimelineProfileParams(val eventName: String, val limit: Int, val page: Int)
