package com.ixletor.vstb7.http

/**
 * An HTTP response with its body converted to the requested type.
 */
interface Response<ResponseBody> {
    val code: Int
    val message: String
    val isSuccessful: Boolean
    val headers: Map<String, String>
    val body: ResponseBody?
}
