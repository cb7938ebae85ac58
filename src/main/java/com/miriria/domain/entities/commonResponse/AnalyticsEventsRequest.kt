/* Body of an analytics upload (POST v1/analytics/events). */
package com.miriria.domain.entities.commonResponse

data class AnalyticsEventsRequest(val eventType: String, val payload: Map<String, Any?>)
