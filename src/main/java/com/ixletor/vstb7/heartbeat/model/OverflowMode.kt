/*
 * Three modes, ordered before, during and after an event.
 */
package com.ixletor.vstb7.heartbeat.model

public enum class OverflowMode {
  PRE_EVENT,
  EVENT,
  POST_EVENT,
}
