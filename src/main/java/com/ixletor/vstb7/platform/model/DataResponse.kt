package com.ixletor.vstb7.platform.model

/**
 * The envelope every platform service answers with: a [header] whose code 0 means success.
 */
interface DataResponse {
    val header: ResponseHeader
}
