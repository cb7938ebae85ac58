package com.ixletor.vstb7.http

/**
 * Receives the outcome of [Call.enqueue].
 */
interface Callback<ReqBody, ResBody> {
    fun onResponse(call: Call<ReqBody, ResBody>, response: ResBody)
    fun onFailure(call: Call<ReqBody, ResBody>, exception: HttpClientException)
}
