/*
 * Holds optional stream start and end times, each a nullable String-Long pair.
 */
package com.ixletor.vstb7.heartbeat.internal.live.model

data class Live360DegreeStreamData(var streamStartTime: Pair<String?, Long?>? = null,
                                   var streamEndTime: Pair<String?, Long?>? =null)
