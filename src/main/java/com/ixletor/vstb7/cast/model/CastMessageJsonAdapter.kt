/*
 * Reads and writes CastMessage as a JSON object: messageName, messageType and messageOrigin are
 * required and each goes through the Moshi adapter for its own type, while message is any JSON
 * value or absent. fromJson collects the keys in any order, skipping unknown ones, and checks the
 * required three only after the closing brace; toJson writes all four keys in a fixed order.
 */
package com.ixletor.vstb7.cast.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * JSON adapter for [CastMessage] class.
 */
class CastMessageJsonAdapter(moshi: Moshi) : JsonAdapter<CastMessage>() {

    /**
     * selectName returns an index into this list, which the when branches in fromJson rely on.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("messageName", "messageType", "messageOrigin", "message")

    private val nameAdapter: JsonAdapter<MessageName> = moshi.adapter(MessageName::class.java, emptySet(), "messageName")
    private val typeAdapter: JsonAdapter<MessageType> = moshi.adapter(MessageType::class.java, emptySet(), "messageType")
    private val originAdapter: JsonAdapter<MessageOrigin> = moshi.adapter(MessageOrigin::class.java, emptySet(), "messageOrigin")
    /**
     * Reads an arbitrary JSON value: objects become maps, arrays lists and numbers Double.
     */
    private val anyAdapter: JsonAdapter<Any> = moshi.adapter(Any::class.java, emptySet(), "message")

    override fun fromJson(reader: JsonReader): CastMessage {
        var messageName: MessageName? = null
        var messageType: MessageType? = null
        var messageOrigin: MessageOrigin? = null
        var message: Any? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A null name fails here with an unexpected-null error; an absent one fails later
                // as a missing property.
                0 -> messageName = nameAdapter.fromJson(reader) ?: throw Util.unexpectedNull("messageName", "messageName", reader)
                1 -> messageType = typeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("messageType", "messageType", reader)
                2 -> messageOrigin = originAdapter.fromJson(reader) ?: throw Util.unexpectedNull("messageOrigin", "messageOrigin", reader)
                // No null check: a JSON null and an absent message both leave message null.
                3 -> message = anyAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return CastMessage(
            messageName = messageName ?: throw Util.missingProperty("messageName", "messageName", reader),
            messageType = messageType ?: throw Util.missingProperty("messageType", "messageType", reader),
            messageOrigin = messageOrigin ?: throw Util.missingProperty("messageOrigin", "messageOrigin", reader),
            message = message
        )
    }

    override fun toJson(writer: JsonWriter, value_: CastMessage?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("messageName")
        nameAdapter.toJson(writer, value_.messageName)
        writer.name("messageType")
        typeAdapter.toJson(writer, value_.messageType)
        writer.name("messageOrigin")
        originAdapter.toJson(writer, value_.messageOrigin)
        writer.name("message")
        // The nullSafe wrapper writes a null message as JSON null instead of handing null to the
        // Any adapter.
        anyAdapter.nullSafe().toJson(writer, value_.message)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(CastMessage)"
}
