package com.ixletor.vstb7.http

/** Represents the logging levels supported by HttpClient. */
enum class HttpLogLevel {

    /** Turns off logging. */
    NONE,

    /** Logs request and response lines. */
    BASIC,

    /** Logs request and response lines and their respective headers. */
    HEADERS,

    /** Logs request and response lines and their respective headers and bodies (if present). */
    BODY
}
