/*
 * Wraps OkHttp's Response and converts its body into the caller's ResponseBodyType during
 * construction, choosing by Java type: Unit, String, ByteArray, the library's ResponseBody, or
 * otherwise JSON parsed by Moshi. Status code, message, success flag and headers are read through
 * from the wrapped response on every access. Any exception from conversion is rethrown as
 * ResponseDeserializationException, so a constructed instance always holds a converted body unless
 * the wrapped response had none.
 */
package com.ixletor.vstb7.http.internal

import com.ixletor.vstb7.http.Response
import com.ixletor.vstb7.http.ResponseBody
import com.ixletor.vstb7.http.ResponseDeserializationException
import com.ixletor.vstb7.internal.FoundationInternals
import com.squareup.moshi.JsonDataException
import okio.BufferedSource
import java.io.IOException
import java.lang.reflect.Type
import kotlin.reflect.KClass
import kotlin.text.Charsets.UTF_8

/**
 * Wrapper of okhttp3.Response (the original response from the okhttp library)
 */
internal class OkHttpResponseAdapter<ResponseBodyType : Any> constructor(
    private val internalResponse: okhttp3.Response,
    responseType: Type
) : Response<ResponseBodyType> {

    override lateinit var body: ResponseBodyType

    constructor(
        internalResponse: okhttp3.Response,
        responseClass: KClass<ResponseBodyType>
    ) : this(internalResponse, responseClass.java)

    init {
        // When the wrapped response has no body, body is never assigned, and reading it throws
        // UninitializedPropertyAccessException.
        internalResponse.body?.let {
            try {
                body = convertFromOkHttpResponseBody<ResponseBodyType>(responseType, it)
            } catch (e: Exception) {
                /**
                 * this exception is thrown when the response body
                 * does not match the ResponseBodyType
                 */
                throw ResponseDeserializationException("error in reading response", e)
            }
        }
    }

    /**
     * An IOException, which includes Moshi's error for malformed JSON, is rethrown unchanged. A
     * JsonDataException, meaning JSON of the wrong shape, becomes
     * ResponseDeserializationException, and the init block wraps both once more.
     */
    private fun <T> convertFromJSONSource(type: Type, source: BufferedSource): T? {
        try {
            FoundationInternals.logger.trace { "type = $type" }
            return moshiFromJson(type, source)
        } catch (exception: IOException) {
            FoundationInternals.logger.error { "IOException: ${exception.message}" }
            throw exception
        } catch (exception: JsonDataException) {
            FoundationInternals.logger.error { "JSONDataException: ${exception.message}" }
            throw ResponseDeserializationException("de-serialization failed", exception)
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T> convertFromOkHttpResponseBody(
        type: Type,
        responseBody: okhttp3.ResponseBody
    ): T {
        // A Void target is refused with IllegalArgumentException, which the init block also wraps.
        require(
            type != java.lang.Void::class
                .java
        ) { "Nothing is not a valid serializable Type" }

        val body = when (type) {
            Unit::class.java -> {
                logResponse("")
                Unit
            }
            String::class.java -> {
                val str = responseBody.string()
                logResponse(str)
                str
            }
            ByteArray::class.java -> {
                val bytes = responseBody.bytes()
                logResponse(bytes.toString(UTF_8))
                bytes
            }
            // This branch wraps the whole response in OkHttpResponseBody, not only responseBody.
            ResponseBody::class.java -> {
                val wrappedResponse = OkHttpResponseBody(internalResponse)
                logResponse(wrappedResponse.toString())
                wrappedResponse
            }
            else -> {
                convertFromJSONSource(type, responseBody.source())
            }
        }
        // A null result becomes ResponseDeserializationException. The cast itself is unchecked, so
        // a value of some other type is not caught here.
        return body as T? ?: throw ResponseDeserializationException("Response Body is null")
    }

    private fun BufferedSource.getJSONString(): String {

        // Lines are joined without separators, which drops the newlines; in JSON these can only be
        // whitespace between tokens. An IOException during the read is traced and the text read so
        // far is returned, and the reader is always closed.
        var line: String?
        val stringBuilder = StringBuilder()
        val reader = inputStream().bufferedReader()
        try {
            line = reader.readLine()
            while (line != null) {
                stringBuilder.append(line)
                line = reader.readLine()
            }
        } catch (e: IOException) {
            FoundationInternals.logger.trace { e.toString() }
        } finally {
            reader.close()
        }
        return stringBuilder.toString()
    }

    private fun logResponse(responseBody: String) {
        FoundationInternals.logger.trace { "$internalResponse\nResponse Body: $responseBody" }
    }

    @Throws(IOException::class)
    private fun <T> moshiFromJson(type: Type, source: BufferedSource): T? {
        val adapter = Util.moshi.adapter<T>(type)
        // The whole text is buffered as a string so it can be logged at trace level before
        // parsing. fromJson returns null for a literal JSON null, which is turned into an
        // exception.
        val jsonString = source.getJSONString()
        logResponse(jsonString)
        return adapter.fromJson(jsonString)
            ?: throw ResponseDeserializationException("Failed to un-marshal from JSON Source")
    }

    /**
     * Please see [Response.code]
     */
    override val code: Int
        get() = internalResponse.code

    /**
     * Please see [Response.message]
     */
    override val message: String
        get() = internalResponse.message

    override val isSuccessful: Boolean
        get() = internalResponse.isSuccessful

    override val headers: Map<String, String>
        get() = internalResponse.headers.toMap()
}
