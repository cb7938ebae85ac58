/*
 * Converts between a JSON object and a string-keyed map for JWT headers and payloads. It reads
 * values of any type and writes only flat values.
 */
package com.ixletor.vstb7.jwt

import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.ToJson
import okio.BufferedSource

class JWTMapJsonAdapter : JsonAdapter<Map<String, Any>>() {

    @FromJson
    override fun fromJson(reader: JsonReader): Map<String, Any> {
        val jsonMap = mutableMapOf<String, Any>()
        reader.beginObject()
        while (reader.hasNext()) {
            val key = reader.nextName()
            val value = reader.readJsonValue() as Any
            jsonMap[key] = value
        }
        reader.endObject()
        return jsonMap
    }

    @ToJson
    override fun toJson(writer: JsonWriter, entries: Map<String, Any>?) {
        writer.beginObject()
        entries?.forEach { entry ->
            writer.name(entry.key)
            // Numbers and booleans are written as JSON literals and a BufferedSource as raw JSON.
            // Anything else becomes a string via toString, so a list claim such as listOf("a") is
            // written as "[a]".
            when (entry.value) {
                is Number -> writer.value((entry.value as Number))
                is Boolean -> writer.value((entry.value as Boolean))
                is BufferedSource -> writer.value((entry.value as BufferedSource))
                else -> writer.value(entry.value.toString())
            }
        }
        writer.endObject()
    }
}
