/*
 * Pairs a put with a get for each of six value types over string keys, with remove for one key and
 * clear for the whole store; stores are obtained by name through the nested Factory.
 */
package com.ixletor.vstb7.store

/**
 * A persistent store of typed values by key; each getter returns its fallback for a missing key.
 */
interface KeyValueStore {
    fun putString(key: String, value: String)
    fun getString(key: String, fallbackValue: String): String
    fun putStringSet(key: String, value: Set<String>)
    fun getStringSet(key: String, fallbackValue: Set<String>): Set<String>
    fun putInt(key: String, value: Int)
    fun getInt(key: String, fallbackValue: Int): Int
    fun putLong(key: String, value: Long)
    fun getLong(key: String, fallbackValue: Long): Long
    fun putFloat(key: String, value: Float)
    fun getFloat(key: String, fallbackValue: Float): Float
    fun putBoolean(key: String, value: Boolean)
    fun getBoolean(key: String, fallbackValue: Boolean): Boolean
    fun remove(key: String)
    fun clear()

    interface Factory {
        // applicationContext is untyped and nullable; storeName picks the store that is returned.
        fun keyValueStoreFor(applicationContext: Any?, storeName: String): KeyValueStore
    }
}
