/*
 * Shared response helpers: a header code of 0 means success. A ResponseError list becomes an Error
 * that carries the first entry's code and description plus the whole list as JSON.
 */
@file:JvmName("ResponseUtils")

package com.ixletor.vstb7.platform.model

import com.ixletor.vstb7.error.Error
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

private val moshi = Moshi.Builder().build()
private val errorListJsonAdapter = moshi.adapter<List<ResponseError>>(Types.newParameterizedType(List::class.java, ResponseError::class.java))

@PublishedApi
internal inline val DataResponse.isSuccess
    get() = header.code == 0

@PublishedApi
internal fun List<ResponseError>.toError(): Error {
    // An empty list gives a fixed fallback Error instead of indexing into the list.
    return if (isNotEmpty())
        Error(this[0].code, this[0].description, errorListJsonAdapter.toJson(this))
    else
        Error(261, "No Error Objects Found")
}
