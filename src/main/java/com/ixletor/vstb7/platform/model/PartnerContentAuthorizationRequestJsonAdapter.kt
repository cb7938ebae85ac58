/*
 * Reads and writes PartnerContentAuthorizationRequest as a JSON object by hand, using Moshi's
 * streaming reader and writer. fromJson matches each key against a fixed options table and stores
 * its value in a nullable local. It builds the object only after the whole JSON object is read, so
 * all five keys must be present and non-null. toJson writes the same five keys in a fixed order,
 * using one shared String adapter for the four string fields.
 */
package com.ixletor.vstb7.platform.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class PartnerContentAuthorizationRequestJsonAdapter(moshi: Moshi) : JsonAdapter<PartnerContentAuthorizationRequest>() {
    /**
     * The position of each key here is the index selectName returns, so branches 0 to 4 in
     * fromJson depend on this exact order.
     */
    private val options = JsonReader.Options.of(
        "deviceName",
        "deviceId",
        "contentId",
        "contentTypeId",
        "catalogType",
    )

    private val stringAdapter = moshi
        .adapter<String>(String::class.java, setOf<Annotation>(), "deviceType")

    private val consumptionTypeAdapter =
        moshi.adapter<ConsumptionType>(ConsumptionType::class.java, setOf<Annotation>(), "consumptionType")

    override fun fromJson(reader: JsonReader): PartnerContentAuthorizationRequest {
        reader.beginObject()

        // A null marks a key not yet seen. If a key appears twice, the later value overwrites the
        // earlier one.
        var deviceType: String? = null
        var deviceID: String? = null
        var contentID: String? = null
        var consumptionType: ConsumptionType? = null
        var catalogType: String? = null

        while (reader.hasNext()) {
            // selectName returns -1 for any key outside options and leaves that name unread, so
            // the -1 branch must skip both the name and its value. For example, an "extra" key is
            // dropped and the loop continues.
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit JSON null fails here immediately, while an absent key is caught
                    // only after the loop.
                    deviceType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "deviceType", "deviceName",
                        reader
                    )
                }
                1 -> {
                    deviceID =
                        stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("deviceID", "deviceId", reader)
                }
                2 -> {
                    contentID =
                        stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("contentID", "contentId", reader)
                }
                3 -> {
                    consumptionType = consumptionTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "consumptionType",
                        "contentTypeId",
                        reader
                    )
                }
                4 -> {
                    catalogType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "catalogType",
                        "catalogType",
                        reader
                    )
                }
                -1 -> {
                    // Unknown name, skip it
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Any key missing from the input throws here, and the checks run in constructor-argument
        // order. For example, {"contentId":"x"} fails on deviceName first. Unlike Builder.build,
        // an empty contentId string is accepted.
        return PartnerContentAuthorizationRequest(
            deviceType ?: throw Util.missingProperty("deviceType", "deviceName", reader),
            deviceID ?: throw Util.missingProperty("deviceID", "deviceId", reader),
            contentID ?: throw Util.missingProperty("contentID", "contentId", reader),
            consumptionType ?: throw Util.missingProperty("consumptionType", "contentTypeId", reader),
            catalogType ?: throw Util.missingProperty("catalogType", "catalogType", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: PartnerContentAuthorizationRequest?) {
        // A null value throws rather than being written as JSON null. Callers that need nulls wrap
        // this adapter with nullSafe().
        if (value_ == null) {
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values."
            )
        }
        // Output key order is fixed and matches the options table, whatever order the input used.
        writer.beginObject()
        writer.name("deviceName")
        stringAdapter.toJson(writer, value_.deviceType)
        writer.name("deviceId")
        stringAdapter.toJson(writer, value_.deviceID)
        writer.name("contentId")
        stringAdapter.toJson(writer, value_.contentID)
        writer.name("contentTypeId")
        consumptionTypeAdapter.toJson(writer, value_.consumptionType)
        writer.name("catalogType")
        stringAdapter.toJson(writer, value_.catalogType)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(PartnerContentAuthorizationRequest)"
}
