/*
 * Ad insertion mode, mapped by Moshi to and from "csai" or "ssai".
 */
package com.ixletor.vstb7.platform.model

import com.squareup.moshi.Json

enum class AdInsertionType { @Json(name = "csai") CSAI, @Json(name = "ssai") SSAI }
