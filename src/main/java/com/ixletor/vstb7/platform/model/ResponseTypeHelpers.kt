/*
 * Build Moshi parameterized types such as SingleDataResponse<T> or MultiDataResponse<T> from a
 * reified T, for requesting the matching adapters.
 */
package com.ixletor.vstb7.platform.model

import com.squareup.moshi.Types
import java.lang.reflect.Type

inline fun <reified T> singleValueResponseType(): Type {
    return Types.newParameterizedType(SingleDataResponse::class.java, T::class.java)
}

inline fun <reified T> multiValueResponseType(): Type {
    return Types.newParameterizedType(MultiDataResponse::class.java, T::class.java)
}
