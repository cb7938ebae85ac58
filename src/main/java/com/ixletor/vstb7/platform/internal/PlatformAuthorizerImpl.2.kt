package com.ixletor.vstb7.platform.internal

import com.ixletor.vstb7.platform.UserAuthorizationData
import com.ixletor.vstb7.platform.oauth2.model.AuthorizationData
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi

/**
 * A plain Moshi with no added adapters. The two adapters below are built once and shared across
 * this file.
 */
private val moshi: Moshi = Moshi.Builder().build()

internal val authDataAdapter: JsonAdapter<AuthorizationData> = moshi.adapter(AuthorizationData::class.java)

internal val userAuthDataAdapter: JsonAdapter<UserAuthorizationData> =
    moshi.adapter(UserAuthorizationData::class.java)

/**
 * The wait in milliseconds after a failed refresh. BACKOFF_MULTIPLIER scales a value like this:
 * 100, then 200, then 400.
 */
private const val AUTH_REFRESH_WAIT_ON_FAILURE_MS = 100L

private const val ACCESS_TOKEN_EXPIRY_GUARD = 5.0f

private const val BACKOFF_MULTIPLIER: Long = 2

internal const val MAX_RETRY_ATTEMPTS = 3
