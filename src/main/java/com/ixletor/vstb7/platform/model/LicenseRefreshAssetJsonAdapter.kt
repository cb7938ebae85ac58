/*
 * Converts LicenseRefreshAsset to and from JSON through Moshi. fromJson reads known names with
 * per-type adapters, skips others, and records in mask0 which of drm, delivery and
 * drmLicenseRetryCount were present. With all three present it calls the constructor directly;
 * otherwise it calls the Kotlin defaults constructor by reflection, so the absent ones take their
 * defaults. toJson writes all six properties in a fixed order, and constructorRef is filled on the
 * first fallback call and reused.
 */
package com.ixletor.vstb7.platform.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class LicenseRefreshAssetJsonAdapter(

  moshi: Moshi

) : JsonAdapter<LicenseRefreshAsset>() {


  /**
   * selectName returns a name's index in this list, so this order fixes the when branches in
   * fromJson; unknown names give -1.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("contentId", "drm", "delivery",

      "licenseUrl", "licenseRefreshToken", "drmLicenseRetryCount")


  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,

      emptySet(), "contentId")


  private val nullableDrmTypeAdapter: JsonAdapter<DrmType?> =
      moshi.adapter(DrmType::class.java, emptySet(), "drm")


  private val nullableDeliveryAdapter: JsonAdapter<Delivery?> =
      moshi.adapter(Delivery::class.java, emptySet(), "delivery")


  /**
   * javaObjectType asks for a boxed Integer, so a JSON null reads as Kotlin null instead of
   * failing.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> =
      moshi.adapter(Int::class.javaObjectType, emptySet(), "drmLicenseRetryCount")


  @Volatile
  private var constructorRef: Constructor<LicenseRefreshAsset>? = null


  override fun toString(): String = "GeneratedJsonAdapter(LicenseRefreshAsset)"


  override fun fromJson(reader: JsonReader): LicenseRefreshAsset {

    var contentId: String? = null

    var drm: DrmType? = null

    var delivery: Delivery? = null

    var licenseUrl: String? = null

    var licenseRefreshToken: String? = null

    var drmLicenseRetryCount: Int? = null


    // Bit n stands for constructor parameter n. Starting at -1 marks every one as absent, and a
    // branch clears its bit once the name is read, even when the value is JSON null.
    var mask0 = -1

    reader.beginObject()

    while (reader.hasNext()) {

      when (reader.selectName(options)) {

        // An explicit null fails here at once; a name that never appears is caught after the loop.
        0 ->

          contentId = stringAdapter.fromJson(reader) ?:

              throw Util.unexpectedNull("contentId", "contentId", reader)

        1 -> {

          drm = nullableDrmTypeAdapter.fromJson(reader)

          mask0 = mask0 and 0xfffffffd.toInt()

        }

        2 -> {

          delivery = nullableDeliveryAdapter.fromJson(reader)

          mask0 = mask0 and 0xfffffffb.toInt()

        }

        3 ->

          licenseUrl = stringAdapter.fromJson(reader) ?:

              throw Util.unexpectedNull("licenseUrl", "licenseUrl", reader)

        4 ->

          licenseRefreshToken = stringAdapter.fromJson(reader) ?:

              throw Util.unexpectedNull("licenseRefreshToken",

                  "licenseRefreshToken", reader)

        5 -> {

          drmLicenseRetryCount = nullableIntAdapter.fromJson(reader)

          mask0 = mask0 and 0xffffffdf.toInt()

        }

        -1 -> {

          // Unknown name, skip it.

          reader.skipName()

          reader.skipValue()

        }

      }

    }

    reader.endObject()

    // 0xffffffd9 is -1 with bits 1, 2 and 5 cleared (2 + 4 + 32 = 0x26), so this path runs only
    // when drm, delivery and drmLicenseRetryCount all appeared.
    return if (mask0 == 0xffffffd9.toInt()) {

      // All parameters with defaults are set, invoke the constructor directly



      @Suppress("UNCHECKED_CAST")

      LicenseRefreshAsset(

          contentId = contentId ?: throw Util.missingProperty("contentId", "contentId",
              reader),

          drm = drm,

          delivery = delivery,

          licenseUrl = licenseUrl ?:

              throw Util.missingProperty("licenseUrl", "licenseUrl", reader),

          licenseRefreshToken = licenseRefreshToken ?:

              throw Util.missingProperty("licenseRefreshToken", "licenseRefreshToken",
              reader),

          drmLicenseRetryCount = drmLicenseRetryCount

      )

    } else {

      // Reflectively invoke the synthetic defaults constructor

      @Suppress("UNCHECKED_CAST")

      val localConstructor = this.constructorRef ?:

          LicenseRefreshAsset::class.java.getDeclaredConstructor(

              String::class.java,

              DrmType::class.java,

              Delivery::class.java,

              String::class.java,

              String::class.java,

              Int::class.javaObjectType,

              Int::class.javaPrimitiveType,

              Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }

      // Example: a body lacking delivery and drmLicenseRetryCount leaves mask0 at 0xfffffffd. Bits
      // 2 and 5 stay set, so the defaults constructor uses its own values for those two and
      // ignores the nulls passed in their slots. The last null fills the marker parameter.
      localConstructor.newInstance(

          contentId ?: throw Util.missingProperty("contentId", "contentId", reader),

          drm,

          delivery,

          licenseUrl ?:

              throw Util.missingProperty("licenseUrl", "licenseUrl", reader),

          licenseRefreshToken ?:

              throw Util.missingProperty("licenseRefreshToken", "licenseRefreshToken",
              reader),

          drmLicenseRetryCount,

          mask0,

          null

      )

    }

  }


  /**
   * Null properties are handed to the writer too; whether they appear in the output depends on its
   * serializeNulls setting.
   */
  override fun toJson(writer: JsonWriter, value: LicenseRefreshAsset?) {

    if (value == null) {

      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")

    }

    writer.beginObject()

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

    writer.name("drmLicenseRetryCount")

    nullableIntAdapter.toJson(writer, value.drmLicenseRetryCount)

    writer.endObject()

  }

}
