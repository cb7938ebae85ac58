/*
 * Supplies the Android implementations behind the foundation factory: OkHttp-backed HTTP client
 * builders, Android key-value stores and Android loggers. One shared instance is created lazily
 * and returned by get, and the protected constructor leaves room for subclasses.
 */
package com.ixletor.vstb7.internal

import com.ixletor.vstb7.FoundationFactory
import com.ixletor.vstb7.http.HttpClient
import com.ixletor.vstb7.http.internal.OkHttpClientAdapter
import com.ixletor.vstb7.logging.Logger
import com.ixletor.vstb7.logging.internal.AndroidLogger
import com.ixletor.vstb7.store.KeyValueStore
import com.ixletor.vstb7.store.internal.AndroidKeyValueStore

open class AndroidFoundationFactory protected constructor() : FoundationFactory() {

    /**
     * Built on first use, so every httpClientBuilder call returns the same builder object.
     */
    private val httpClientBuilder: HttpClient.Builder by lazy { OkHttpClientAdapter.OkHttpClientBuilder() }

    companion object {
        private val androidFoundationFactory: AndroidFoundationFactory by lazy { AndroidFoundationFactory() }
        @JvmStatic
        fun get(): AndroidFoundationFactory = androidFoundationFactory
    }

    override fun httpClientBuilder(): HttpClient.Builder = httpClientBuilder

    override fun keyValueStoreFor(storeName: String, platformContext: Any?): KeyValueStore =
        AndroidKeyValueStore.keyValueStoreFor(platformContext, storeName)

    /**
     * The block receives a fresh Android builder and must return the builder that gets built.
     */
    override fun loggerWith(logBuilderBlock: Logger.Builder.() -> Logger.Builder): Logger =
        logBuilderBlock.invoke(AndroidLogger.AndroidBuilder()).build()
}
