/*
 * Converts LicenseRefreshRequest to and from JSON through Moshi. fromJson matches each name
 * against options, reads it with the String, DrmType or Delivery adapter, and clears a bit in
 * mask0 for each of deviceName, deviceId, drm and delivery it sees. The constructor is called
 * directly only when all four appear. Otherwise the defaults constructor is looked up once by
 * reflection, cached in constructorRef, and told by mask0 which parameters to default. toJson
 * writes the seven properties in declaration order.
 */
package com.ixletor.vstb7.platform.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class LicenseRefreshRequestJsonAdapter(

  moshi: Moshi

) : JsonAdapter<LicenseRefreshRequest>() {


  /**
   * Branch numbers in fromJson are indexes into this list, so reordering it means renumbering
   * them.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("deviceName", "deviceId",

      "contentId", "drm", "delivery", "licenseUrl", "licenseRefreshToken")


  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,

      emptySet(), "deviceName")


  private val nullableDrmTypeAdapter: JsonAdapter<DrmType?> =
      moshi.adapter(DrmType::class.java, emptySet(), "drm")


  private val nullableDeliveryAdapter: JsonAdapter<Delivery?> =
      moshi.adapter(Delivery::class.java, emptySet(), "delivery")


  @Volatile
  private var constructorRef: Constructor<LicenseRefreshRequest>? = null


  override fun toString(): String = "GeneratedJsonAdapter(LicenseRefreshRequest)"


  override fun fromJson(reader: JsonReader): LicenseRefreshRequest {

    var deviceName: String? = null

    var deviceId: String? = null

    var contentId: String? = null

    var drm: DrmType? = null

    var delivery: Delivery? = null

    var licenseUrl: String? = null

    var licenseRefreshToken: String? = null


    var mask0 = -1

    reader.beginObject()

    while (reader.hasNext()) {

      when (reader.selectName(options)) {

        0 -> {

          deviceName = stringAdapter.fromJson(reader) ?:

              throw Util.unexpectedNull("deviceName", "deviceName", reader)

          // Bits match parameter positions: deviceName 0, deviceId 1, drm 3, delivery 4.
          // contentId, licenseUrl and licenseRefreshToken have no bit because the data class gives
          // them no default.
          mask0 = mask0 and 0xfffffffe.toInt()

        }

        1 -> {

          deviceId = stringAdapter.fromJson(reader) ?:

              throw Util.unexpectedNull("deviceId", "deviceId", reader)

          mask0 = mask0 and 0xfffffffd.toInt()

        }

        // Required strings have no bit; their absence is reported by missingProperty only when the
        // object is built.
        2 ->

          contentId = stringAdapter.fromJson(reader) ?:

              throw Util.unexpectedNull("contentId", "contentId", reader)

        3 -> {

          drm = nullableDrmTypeAdapter.fromJson(reader)

          // A JSON null for drm still clears bit 3, so the request keeps null rather than
          // WIDEVINE.
          mask0 = mask0 and 0xfffffff7.toInt()

        }

        4 -> {

          delivery = nullableDeliveryAdapter.fromJson(reader)

          mask0 = mask0 and 0xffffffef.toInt()

        }

        5 ->

          licenseUrl = stringAdapter.fromJson(reader) ?:

              throw Util.unexpectedNull("licenseUrl", "licenseUrl", reader)

        6 ->

          licenseRefreshToken = stringAdapter.fromJson(reader) ?:

              throw Util.unexpectedNull("licenseRefreshToken",

                  "licenseRefreshToken", reader)

        -1 -> {

          // Unknown name, skip it.

          reader.skipName()

          reader.skipValue()

        }

      }

    }

    reader.endObject()

    // 0xffffffe4 is -1 with bits 0, 1, 3 and 4 cleared (1 + 2 + 8 + 16 = 0x1b). On this path
    // deviceName and deviceId were each read and checked non-null, so the !! cannot throw.
    return if (mask0 == 0xffffffe4.toInt()) {

      // All parameters with defaults are set, invoke the constructor directly



      @Suppress("UNCHECKED_CAST")

      LicenseRefreshRequest(

          deviceName = deviceName!!,

          deviceId = deviceId!!,

          contentId = contentId ?: throw Util.missingProperty("contentId", "contentId",
              reader),

          drm = drm,

          delivery = delivery,

          licenseUrl = licenseUrl ?:

              throw Util.missingProperty("licenseUrl", "licenseUrl", reader),

          licenseRefreshToken = licenseRefreshToken ?:

              throw Util.missingProperty("licenseRefreshToken", "licenseRefreshToken",
              reader)

      )

    } else {

      // Reflectively invoke the synthetic defaults constructor

      @Suppress("UNCHECKED_CAST")

      val localConstructor = this.constructorRef ?:

          LicenseRefreshRequest::class.java.getDeclaredConstructor(

              String::class.java,

              String::class.java,

              String::class.java,

              DrmType::class.java,

              Delivery::class.java,

              String::class.java,

              String::class.java,

              Int::class.javaPrimitiveType,

              Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }

      // Example: a body with only contentId, licenseUrl and licenseRefreshToken leaves mask0 at
      // -1. deviceName and deviceId then come from PlatformClient.Default, drm becomes WIDEVINE
      // and delivery STREAMING; the nulls passed for them are ignored.
      localConstructor.newInstance(

          deviceName,

          deviceId,

          contentId ?: throw Util.missingProperty("contentId", "contentId", reader),

          drm,

          delivery,

          licenseUrl ?:

              throw Util.missingProperty("licenseUrl", "licenseUrl", reader),

          licenseRefreshToken ?:

              throw Util.missingProperty("licenseRefreshToken", "licenseRefreshToken",
              reader),

          mask0,

          null

      )

    }

  }


  /**
   * A null drm or delivery is passed on to the writer, whose serializeNulls setting decides
   * whether the name is kept.
   */
  override fun toJson(writer: JsonWriter, value: LicenseRefreshRequest?) {

    if (value == null) {

      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")

    }

    writer.beginObject()

    writer.name("deviceName")

    stringAdapter.toJson(writer, value.deviceName)

    writer.name("deviceId")

    stringAdapter.toJson(writer, value.deviceId)

    writer.name("contentId")

    stringAdapter.toJson(writer, value.contentId)

    writer.name("drm")

    nullableDrmTypeAdapter.toJson(writer, value.drm)

    writer.name("delivery")

    nullableDeliveryAdapter.toJson(writer, value.delivery)

    writer.name("licenseUrl")

    stringAdapter.toJson(writer, value.licenseUrl)

    writer.name("licenseRefreshToken")

    stringAdapter.toJson(writer, value.licenseRefreshToken)

    writer.endObject()

  }

}
