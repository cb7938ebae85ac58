/*
 * Two origin values, written to JSON as "sender" and "receiver".
 */
package com.ixletor.vstb7.cast.model

import com.squareup.moshi.Json

enum class MessageOrigin {
  @Json(name = "sender") SENDER, 
  @Json(name = "receiver") RECEIVER
}
