package com.ixletor.vstb7.http.internal

import com.ixletor.vstb7.http.FormRequestBody
import com.ixletor.vstb7.http.HttpLogLevel
import com.squareup.moshi.Moshi
import java.lang.reflect.Type
import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.logging.HttpLoggingInterceptor

/**
 * The one Moshi instance the HTTP client reads and writes bodies with.
 */
internal object Util {
    val moshi: Moshi = Moshi.Builder().build()
}

/**
 * Serializes a request body: a ByteArray is sent as it is, a [FormRequestBody] as a URL-encoded
 * form, anything else as JSON of [type].
 */
internal fun <T> T.convertToOkHttpRequestBody(type: Type): RequestBody = when (this) {
    is ByteArray -> toRequestBody("application/octet-stream".toMediaType())
    is FormRequestBody -> FormBody.Builder().also { form ->
        (0 until count).forEach { i ->
            val (name, value) = formFieldEntryAt(i)
            if (isFormFieldEncoded(i)) form.addEncoded(name, value) else form.add(name, value)
        }
    }.build()
    else -> Util.moshi.adapter<T>(type).toJson(this).toRequestBody("application/json; charset=utf-8".toMediaType())
}

internal fun HttpLogLevel.toLoggingInterceptorLogLevel(): HttpLoggingInterceptor.Level =
    HttpLoggingInterceptor.Level.valueOf(name)
