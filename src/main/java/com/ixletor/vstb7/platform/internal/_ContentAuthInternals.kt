/*
 * Builds one Moshi instance with default settings for module-internal JSON use.
 */
package com.ixletor.vstb7.platform.internal

import com.squareup.moshi.Moshi

internal val moshi: Moshi = Moshi.Builder().build()
