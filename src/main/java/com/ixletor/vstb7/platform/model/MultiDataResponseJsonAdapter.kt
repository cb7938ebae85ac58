/*
 * Converts a generic MultiDataResponse, a header plus a list of Data items, to and from JSON. The
 * single type argument given at construction picks the element adapter for the data list. Reading
 * requires a header. When data is present, the plain constructor is called. Otherwise a reflective
 * constructor that takes a bitmask is used, so the class's own default for data applies. Writing
 * always emits both keys.
 */
package com.ixletor.vstb7.platform.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.lang.reflect.Type

@Suppress("DEPRECATION", "UNCHECKED_CAST")
public class MultiDataResponseJsonAdapter<Data : Any>(
  moshi: Moshi,
  types: Array<out Type>,
) : JsonAdapter<MultiDataResponse<out Data>>() {
  init {
    // Data is the only type variable, so exactly one Type must be passed, such as an array holding
    // Foo for MultiDataResponse<Foo>.
    require(types.size == 1) {
      "TypeVariable mismatch: Expecting 1 type for generic type variables [Data], but received ${types.size}"
    }
  }

  private val options: JsonReader.Options = JsonReader.Options.of("header", "data")

  private val responseHeaderAdapter: JsonAdapter<ResponseHeader> =
      moshi.adapter(ResponseHeader::class.java, emptySet(), "header")

  private val listOfDataNullableAnyAdapter: JsonAdapter<List<Data>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, types[0]), emptySet(), "data")

  @Volatile
  private var constructorRef: Constructor<MultiDataResponse<Data>>? = null

  public override fun toString(): String = buildString(45) {
      append("GeneratedJsonAdapter(").append("MultiDataResponse").append(')') }

  public override fun fromJson(reader: JsonReader): MultiDataResponse<out Data> {
    reader.beginObject()
    var header_: ResponseHeader? = null

    var data_: List<Data>? = null
    // Bitmask of parameters not yet read, with all bits set at the start; bit 1 stands for data.
    var mask0 = -1
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> header_ = responseHeaderAdapter.fromJson(reader) ?: throw Util.unexpectedNull("header_",
            "header", reader)
        1 -> {
          data_ = listOfDataNullableAnyAdapter.fromJson(reader) ?: throw Util.unexpectedNull("data_",
              "data", reader)
          // Clears bit 1 (0xfffffffd is -1 without the 2 bit), marking data as supplied.
          mask0 = 0xfffffffd.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Only data has a mask bit, so this value means data was read and data_ is non-null, which
    // lets the plain constructor be used.
    if (mask0 == 0xfffffffd.toInt()) {
      @Suppress("UNCHECKED_CAST")
      return MultiDataResponse(
          header = header_ ?: throw Util.missingProperty("header_", "header", reader),
          data = data_!!
      )
    } else {
      // The reflective lookup is cached in the volatile field; concurrent first calls may each
      // look it up and store the same constructor.
      @Suppress("UNCHECKED_CAST") val localConstructor = this.constructorRef ?:
          (MultiDataResponse::class.java.getDeclaredConstructor(ResponseHeader::class.java,
          List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
          as Constructor<MultiDataResponse<Data>>).also { this.constructorRef = it }
      return localConstructor.newInstance(
          header_ ?: throw Util.missingProperty("header_", "header", reader),
          data_,
          mask0,
          null
      )
    }
  }

  public override fun toJson(writer: JsonWriter, `value_`: MultiDataResponse<out Data>?) {
    if (`value_` == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("header")
    responseHeaderAdapter.toJson(writer, `value_`.header)
    writer.name("data")
    listOfDataNullableAnyAdapter.toJson(writer, `value_`.data)
    writer.endObject()
  }
}
