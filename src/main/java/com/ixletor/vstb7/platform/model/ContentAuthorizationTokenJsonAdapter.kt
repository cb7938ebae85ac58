/*
 * Reads and writes the CAT JSON object as a ContentAuthorizationToken using Moshi, pairing 45 JSON
 * keys with the token's constructor parameters in the same order. The constructor resolves one
 * delegate adapter per Kotlin type, and both directions route each value through them. fromJson
 * collects values into locals and records in two bit masks which of five defaulted parameters
 * actually appeared. It then calls either the primary constructor or, when some were absent, a
 * reflected default-argument constructor cached in constructorRef. toJson writes the properties
 * back under the same keys in the same order, so the key list and both methods must change
 * together.
 */
package com.ixletor.vstb7.platform.model

import com.ixletor.vstb7.player.promo.Promo
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Moshi adapter for converting the CAT JSON into a valid [ContentAuthorizationToken] instance
 */
class ContentAuthorizationTokenJsonAdapter(moshi: Moshi) : JsonAdapter<ContentAuthorizationToken>() {
  /**
   * Caches the Kotlin default-argument constructor, looked up on the first fromJson call that
   * lacks one of the tracked keys. Volatile makes a value stored by one thread visible to the
   * others; two threads racing on first use may both perform the lookup, which only repeats work.
   */
  @Volatile
  private var constructorRef: Constructor<ContentAuthorizationToken>? = null

  /**
   * An option's index is the branch number in fromJson's when, so keys cannot be reordered or
   * inserted without renumbering those branches. Appending keeps earlier indices. Several keys
   * differ from the property they fill: licenseToken fills licenseTokens, mediaFormat fills
   * mediaType, drm fills drmType, cmsID fills contentSourceId, the pgm keys fill the program
   * properties, keyframe fills keyframeMetadata and playbackDuration fills playbackExpiryDuration.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("contentId", "contentUrl",
      "licenseUrl", "licenseToken", "mediaFormat", "drm", "licenseProvider", "rentalExpiryTime",
      "heartbeatFlag", "heartbeatToken", "heartbeatFreq", "blackoutUrl", "blackoutAction",
      "ssaiEnabled", "assetKey", "cmsID", "liveStartTime", "liveEndTime", "pgmId", "pgmStartTime",
      "pgmEndTime", "pgmBlackout", "livePlaybackMode", "liveEventType", "preSlateStartTime",
      "preSlateEndTime", "preSlateContentUrl", "postSlateStartTime", "postSlateEndTime",
      "postSlateContentUrl", "licenseRefreshToken", "keyframe", "streamId","bumperSegment","adType","ssaiAdProvider","csaiAdProvider"
  ,"csaiAdCuePointVmap","csaiAdCuePointVast","live360Enabled","live360StartTime","live360EndTime","live360ContentId","playbackDuration","custom")

  /**
   * Shared by contentId, contentUrl and licenseUrl. The last argument is a label passed to Moshi,
   * not a JSON key.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "contentID")

  /**
   * Serves the licenseToken key; an absent key and a JSON null both leave licenseTokens null.
   */
  private val nullableListOfLicenseTokenAdapter: JsonAdapter<List<LicenseToken>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, LicenseToken::class.java),
      emptySet(), "licenseTokens")

  /**
   * MediaType values are decoded by whatever adapter Moshi resolves for that type; a JSON null for
   * mediaFormat ends in unexpectedNull inside fromJson.
   */
  private val mediaTypeAdapter: JsonAdapter<MediaType> = moshi.adapter(MediaType::class.java,
      emptySet(), "mediaType")

  private val drmTypeAdapter: JsonAdapter<DrmType> = moshi.adapter(DrmType::class.java,
      emptySet(), "drmType")

  private val nullableLicenseProviderAdapter: JsonAdapter<LicenseProvider?> =
      moshi.adapter(LicenseProvider::class.java, emptySet(), "licenseProvider")

  /**
   * One Long? adapter serves rentalExpiryTime, heartbeatFreq and playbackDuration; the boxed class
   * lets a JSON null be held as null.
   */
  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
      emptySet(), "rentalExpiryTimeMs")

  /**
   * Boxed Boolean, so a JSON null can be stored; shared by heartbeatFlag, ssaiEnabled and
   * live360Enabled.
   */
  private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
      moshi.adapter(Boolean::class.javaObjectType, emptySet(), "heartbeatFlag")

  /**
   * Shared by every optional String key, from heartbeatToken through live360ContentId.
   */
  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "heartbeatToken")

  private val nullableBlackoutActionAdapter: JsonAdapter<BlackoutAction?> =
      moshi.adapter(BlackoutAction::class.java, emptySet(), "blackoutAction")

  /**
   * Boolean::class.java is the primitive boolean class, so this adapter serves only the non-null
   * pgmBlackout value, and an explicit JSON null there is rejected rather than stored.
   */
  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "programBlackout")

  private val nullablePlaybackModeAdapter: JsonAdapter<PlaybackMode?> =
      moshi.adapter(PlaybackMode::class.java, emptySet(), "livePlaybackMode")

  private val nullableKeyframeMetadataAdapter: JsonAdapter<KeyframeMetadata?> =
      moshi.adapter(KeyframeMetadata::class.java, emptySet(), "keyframeMetadata")

  /**
   * Reads bumperSegment as a list of Promo. The key's presence is tracked in mask1 even when its
   * value is null.
   */
  private val nullableListOfPromoAdapter: JsonAdapter<List<Promo>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Promo::class.java),
          emptySet(),"bumperSegment" )

  private val nullableAdInsertionTypeAdapter: JsonAdapter<AdInsertionType?> =
      moshi.adapter(AdInsertionType::class.java, emptySet(),"adType" )

  private val nullableListOfAdMetadataAdapter: JsonAdapter<List<AdMetadata>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, AdMetadata::class.java),
          emptySet(),"csaiAdCuePointVast" )

  /**
   * custom is read as an untyped map, so its nested values come back as Moshi's generic types,
   * with JSON numbers as Double.
   */
  private val nullableMapOfStringAnyAdapter: JsonAdapter<Map<String, Any>?> =
      moshi.adapter(Types.newParameterizedType(Map::class.java,String::class.java, Any::class.java),
          emptySet(),"custom" )

  /**
   * Names the adapter in Moshi diagnostics; it returns a fixed string and reads no state.
   */
  override fun toString(): String = "GeneratedJsonAdapter(ContentAuthorizationToken)"

  /**
   * Keys are matched by their index into options. Unknown keys are skipped along with their
   * values, and a repeated key overwrites the earlier value. contentId, contentUrl and mediaFormat
   * are required: an explicit null throws unexpectedNull, while absence throws missingProperty
   * after the loop. Absence of licenseUrl, drm, pgmBlackout, keyframe and bumperSegment is tracked
   * so that constructor defaults can apply. Any other key may be missing, in which case null is
   * passed.
   */
  override fun fromJson(reader: JsonReader): ContentAuthorizationToken {
    var contentID: String? = null

    var contentURL: String? = null

    var licenseURL: String? = null

    var licenseTokens: List<LicenseToken>? = null

    var mediaType: MediaType? = null

    var drmType: DrmType? = null

    var licenseProvider: LicenseProvider? = null

    var rentalExpiryTimeMs: Long? = null

    var heartbeatFlag: Boolean? = null

    var heartbeatToken: String? = null

    var heartbeatFrequencyMs: Long? = null

    var blackoutUrl: String? = null

    var blackoutAction: BlackoutAction? = null

    var ssaiEnabled: Boolean? = null

    var assetKey: String? = null

    var contentSourceId: String? = null

    var liveStartTime: String? = null

    var liveEndTime: String? = null

    var programId: String? = null

    var programStartTime: String? = null

    var programEndTime:String? = null

    // Starts false because a primitive cannot be null. When pgmBlackout is absent this false is
    // still passed to the reflected constructor, but the set mask bit tells the constructor to
    // apply the parameter's own default.
    var programBlackout: Boolean = false

    var livePlaybackMode: PlaybackMode? = null

    var liveEventType: String? = null

    var preSlateStartTime: String? = null

    var preSlateEndTime: String? = null

    var preSlateContentUrl: String? = null

    var postSlateStartTime: String? = null

    var postSlateEndTime: String? = null

    var postSlateContentUrl: String? = null

    var licenseRefreshToken: String? = null

    var keyframeMetadata: KeyframeMetadata? = null

    var streamID: String?= null

    var bumperSegment: List<Promo>? = null

    var adType: AdInsertionType? = null

    var ssaiAdProvider: String? = null

    var csaiAdProvider: String? = null

    var csaiAdCuePointVmap: String? = null

    var csaiAdCuePointVast: List<AdMetadata>? = null

    var live360Enabled: Boolean? = null

    var live360StartTime: String? = null

    var live360EndTime: String? = null

    var live360ContentId: String? = null

    var playbackExpiryDuration: Long? =null

    var custom: Map<String, Any>? =null

    // A JSON array or scalar at this point makes beginObject throw before any field is read.
    reader.beginObject()
    // Each bit stands for the constructor parameter at that position, and the mask starts with all
    // bits set (-1). Reading a tracked key clears its bit. Only bits 2 (licenseUrl), 5 (drm), 21
    // (pgmBlackout) and 31 (keyframe) are ever cleared.
    var mask0 = -1
    // Covers parameters 32 to 44, where bit n means parameter 32+n. Only bit 1, bumperSegment at
    // parameter 33, is ever cleared.
    var mask1 = -1
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // selectName returns -1 for a name not in options without consuming it. Both the name
          // and its value must therefore be skipped to keep the reader aligned on the next key.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // A JSON null throws here at once; a missing contentId is caught only when the token is
          // built.
          contentID = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("contentID",
              "contentId", reader)
        }
        1 -> {
          contentURL = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("contentURL",
              "contentUrl", reader)
        }
        2 -> {
          licenseURL = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("licenseURL",
              "licenseUrl", reader)
          // 0x00000004.inv() clears bit 2, licenseURL's parameter position. Because the line above
          // throws on null, a cleared bit guarantees licenseURL is non-null.
          mask0 = mask0 and 0x00000004.inv()
        }
        3 -> {
          licenseTokens = nullableListOfLicenseTokenAdapter.fromJson(reader)
        }
        4 -> {
          mediaType = mediaTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("mediaType",
              "mediaFormat", reader)
        }
        5 -> {
          drmType = drmTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("drmType", "drm",
              reader)
          // Clears bit 5 (0x20) for drmType, the sixth parameter, with the same non-null guarantee
          // as licenseURL.
          mask0 = mask0 and 0x00000020.inv()
        }
        6 -> licenseProvider = nullableLicenseProviderAdapter.fromJson(reader)
        7 -> rentalExpiryTimeMs = nullableLongAdapter.fromJson(reader)
        8 -> heartbeatFlag = nullableBooleanAdapter.fromJson(reader)
        9 -> heartbeatToken = nullableStringAdapter.fromJson(reader)
        10 -> heartbeatFrequencyMs = nullableLongAdapter.fromJson(reader)
        11 -> blackoutUrl = nullableStringAdapter.fromJson(reader)
        12 -> blackoutAction = nullableBlackoutActionAdapter.fromJson(reader)
        13 -> ssaiEnabled = nullableBooleanAdapter.fromJson(reader)
        14 -> assetKey = nullableStringAdapter.fromJson(reader)
        15 -> contentSourceId = nullableStringAdapter.fromJson(reader)
        16 -> liveStartTime = nullableStringAdapter.fromJson(reader)
        17 -> liveEndTime = nullableStringAdapter.fromJson(reader)
        18 -> programId = nullableStringAdapter.fromJson(reader)
        19 -> programStartTime = nullableStringAdapter.fromJson(reader)
        20 -> programEndTime = nullableStringAdapter.fromJson(reader)
        21 -> {
          // Clearing 0x00200000 marks parameter 21, programBlackout, as supplied.
          programBlackout = booleanAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("programBlackout","pgmBlackout",reader)
          mask0 = mask0 and 0x00200000.inv()
        }
        22 -> livePlaybackMode = nullablePlaybackModeAdapter.fromJson(reader)
        23 -> liveEventType = nullableStringAdapter.fromJson(reader)
        24 -> preSlateStartTime = nullableStringAdapter.fromJson(reader)
        25 -> preSlateEndTime = nullableStringAdapter.fromJson(reader)
        26 -> preSlateContentUrl = nullableStringAdapter.fromJson(reader)
        27 -> postSlateStartTime = nullableStringAdapter.fromJson(reader)
        28 -> postSlateEndTime = nullableStringAdapter.fromJson(reader)
        29 -> postSlateContentUrl = nullableStringAdapter.fromJson(reader)
        30 -> licenseRefreshToken = nullableStringAdapter.fromJson(reader)
        31 -> {
          keyframeMetadata = nullableKeyframeMetadataAdapter.fromJson(reader)
          // Clears bit 31, the top bit, for keyframeMetadata. Unlike licenseUrl and drm, a JSON
          // null is accepted here and still counts as supplied, so null is passed instead of the
          // constructor default.
          mask0 = mask0 and 0x7fffffff
        }
        32 -> streamID = nullableStringAdapter.fromJson(reader)

        33 -> {
          bumperSegment = nullableListOfPromoAdapter.fromJson(reader)
          // Assigns -3 (all bits set except bit 1) directly. No other bit of mask1 is ever
          // cleared, so this matches clearing bit 1. A JSON null also counts as supplied.
          mask1 = -3 }

        34 -> adType=nullableAdInsertionTypeAdapter.fromJson(reader)

        35 -> ssaiAdProvider = nullableStringAdapter.fromJson(reader)

        36 -> csaiAdProvider = nullableStringAdapter.fromJson(reader)

        37 -> csaiAdCuePointVmap = nullableStringAdapter.fromJson(reader)

        38 -> csaiAdCuePointVast=nullableListOfAdMetadataAdapter.fromJson(reader)

        39 -> live360Enabled=nullableBooleanAdapter.fromJson(reader)

        40 -> live360StartTime = nullableStringAdapter.fromJson(reader)

        41 -> live360EndTime = nullableStringAdapter.fromJson(reader)

        42 -> live360ContentId = nullableStringAdapter.fromJson(reader)

        43 -> playbackExpiryDuration = nullableLongAdapter.fromJson(reader)

        // An empty JSON object gives an empty map here, not null.
        44 -> custom = nullableMapOfStringAnyAdapter.fromJson(reader)

      }
    }
    reader.endObject()
    // 0x7fdfffdb is all ones with bits 2, 5, 21 and 31 cleared, and -3 is all ones with bit 1
    // cleared. This branch therefore runs only when all five tracked keys were present. Example: a
    // payload lacking only keyframe leaves mask0 at 0xffdfffdb, which does not match, so the
    // reflective path is taken.
    return if (mask0 == 0x7fdfffdb && mask1==-3 ) {
      // The casts on licenseURL and drmType hold because their bits are cleared only after a
      // non-null read. The three required values still need missingProperty checks, since no mask
      // bit tracks them.
      @Suppress("UNCHECKED_CAST")
      ContentAuthorizationToken(
          contentID = contentID ?: throw Util.missingProperty("contentID", "contentId", reader),
          contentURL = contentURL ?: throw Util.missingProperty("contentURL", "contentUrl",
              reader),
          licenseURL = licenseURL as String,
          licenseTokens = licenseTokens,
          mediaType = mediaType ?: throw Util.missingProperty("mediaType", "mediaFormat", reader),
          drmType = drmType as DrmType,
          licenseProvider = licenseProvider,
          rentalExpiryTimeMs = rentalExpiryTimeMs,
          heartbeatFlag = heartbeatFlag,
          heartbeatToken = heartbeatToken,
          heartbeatFrequencyMs = heartbeatFrequencyMs,
          blackoutUrl = blackoutUrl,
          blackoutAction = blackoutAction,
          ssaiEnabled = ssaiEnabled,
          assetKey = assetKey,
          contentSourceId = contentSourceId,
          liveStartTime = liveStartTime,
          liveEndTime = liveEndTime,
          programId = programId,
          programStartTime = programStartTime,
          programEndTime = programEndTime,
          programBlackout = programBlackout,
          livePlaybackMode = livePlaybackMode,
          liveEventType = liveEventType,
          preSlateStartTime = preSlateStartTime,
          preSlateEndTime = preSlateEndTime,
          preSlateContentUrl = preSlateContentUrl,
          postSlateStartTime = postSlateStartTime,
          postSlateEndTime = postSlateEndTime,
          postSlateContentUrl = postSlateContentUrl,
          licenseRefreshToken = licenseRefreshToken,
          keyframeMetadata = keyframeMetadata,
          streamID= streamID,
          bumperSegment=bumperSegment,
          adType=adType,
          ssaiAdProvider=ssaiAdProvider,
          csaiAdProvider=csaiAdProvider,
          csaiAdCuePointVmap=csaiAdCuePointVmap,
          csaiAdCuePointVast=csaiAdCuePointVast,
          live360Enabled=live360Enabled,
          live360StartTime=live360StartTime,
          live360EndTime=live360EndTime,
          live360ContentId=live360ContentId,
          playbackExpiryDuration=playbackExpiryDuration,
          custom=custom

      )
    } else {
     // Looks up Kotlin's synthetic constructor: the 45 parameter types in declaration order, then
     // one Int mask per 32 parameters, then the DefaultConstructorMarker. This type list must
     // match the class's constructor exactly, or getDeclaredConstructor throws
     // NoSuchMethodException. javaPrimitiveType is used to match the primitive programBlackout.
     // The result is stored in constructorRef for later calls.
     @Suppress("UNCHECKED_CAST")
      val defaultConstructor: Constructor<ContentAuthorizationToken> = this.constructorRef ?:
          ContentAuthorizationToken::class.java.getDeclaredConstructor(String::class.java,
          String::class.java, String::class.java, List::class.java, MediaType::class.java,
          DrmType::class.java, LicenseProvider::class.java, Long::class.javaObjectType,
          Boolean::class.javaObjectType, String::class.java, Long::class.javaObjectType,
          String::class.java, BlackoutAction::class.java, Boolean::class.javaObjectType,
          String::class.java, String::class.java, String::class.java, String::class.java,
          String::class.java, String::class.java, String::class.java, Boolean::class.javaPrimitiveType,
          PlaybackMode::class.java, String::class.java, String::class.java,
          String::class.java, String::class.java, String::class.java,
          String::class.java, String::class.java, String::class.java,
          KeyframeMetadata::class.java, String::class.java,List::class.java,AdInsertionType::class.java,String::class.java,
          String::class.java,String::class.java,List::class.java,Boolean::class.javaObjectType,String::class.java,
          String::class.java,String::class.java,Long::class.javaObjectType, Map::class.java,
          Int::class.javaPrimitiveType,Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also{ this.constructorRef = it }
     // Arguments follow the same order. For a parameter that declares a default, a set mask bit
     // makes the constructor use that default instead of the value passed in, so the null or false
     // placeholders for absent keys are replaced. The trailing null fills the marker slot.
     // Exceptions thrown by the constructor arrive wrapped in InvocationTargetException.
     defaultConstructor.newInstance(
          contentID ?: throw Util.missingProperty("contentID", "contentId", reader),
          contentURL ?: throw Util.missingProperty("contentURL", "contentUrl", reader),
          licenseURL,
          licenseTokens,
          mediaType ?: throw Util.missingProperty("mediaType", "mediaFormat", reader),
          drmType,
          licenseProvider,
          rentalExpiryTimeMs,
          heartbeatFlag,
          heartbeatToken,
          heartbeatFrequencyMs,
          blackoutUrl,
          blackoutAction,
          ssaiEnabled,
          assetKey,
          contentSourceId,
          liveStartTime,
          liveEndTime,
          programId,
          programStartTime,
          programEndTime,
          programBlackout,
          livePlaybackMode,
          liveEventType,
          preSlateStartTime,
          preSlateEndTime,
          preSlateContentUrl,
          postSlateStartTime,
          postSlateEndTime,
          postSlateContentUrl,
          licenseRefreshToken,
          keyframeMetadata,
          streamID,
          bumperSegment,
          adType,
          ssaiAdProvider,
          csaiAdProvider,
          csaiAdCuePointVmap,
          csaiAdCuePointVast,
          live360Enabled,
          live360StartTime,
          live360EndTime,
          live360ContentId,
          playbackExpiryDuration,
          custom,
          mask0,
          mask1,
          null
      )
    }
  }

  /**
   * Writes every property under the same key, and in the same order, that fromJson reads, so a
   * round trip keeps the names. Nullable properties go through null-safe adapters; whether their
   * names appear when the value is null depends on the writer's serializeNulls setting.
   */
  override fun toJson(writer: JsonWriter, value_: ContentAuthorizationToken?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("contentId")
    stringAdapter.toJson(writer, value_.contentID)
    writer.name("contentUrl")
    stringAdapter.toJson(writer, value_.contentURL)
    writer.name("licenseUrl")
    stringAdapter.toJson(writer, value_.licenseURL)
    // licenseTokens is written under the singular key licenseToken, the key fromJson reads it
    // from.
    writer.name("licenseToken")
    nullableListOfLicenseTokenAdapter.toJson(writer, value_.licenseTokens)
    writer.name("mediaFormat")
    mediaTypeAdapter.toJson(writer, value_.mediaType)
    writer.name("drm")
    drmTypeAdapter.toJson(writer, value_.drmType)
    writer.name("licenseProvider")
    nullableLicenseProviderAdapter.toJson(writer, value_.licenseProvider)
    writer.name("rentalExpiryTime")
    nullableLongAdapter.toJson(writer, value_.rentalExpiryTimeMs)
    writer.name("heartbeatFlag")
    nullableBooleanAdapter.toJson(writer, value_.heartbeatFlag)
    writer.name("heartbeatToken")
    nullableStringAdapter.toJson(writer, value_.heartbeatToken)
    writer.name("heartbeatFreq")
    nullableLongAdapter.toJson(writer, value_.heartbeatFrequencyMs)
    writer.name("blackoutUrl")
    nullableStringAdapter.toJson(writer, value_.blackoutUrl)
    writer.name("blackoutAction")
    nullableBlackoutActionAdapter.toJson(writer, value_.blackoutAction)
    writer.name("ssaiEnabled")
    nullableBooleanAdapter.toJson(writer, value_.ssaiEnabled)
    writer.name("assetKey")
    nullableStringAdapter.toJson(writer, value_.assetKey)
    // contentSourceId goes out as cmsID.
    writer.name("cmsID")
    nullableStringAdapter.toJson(writer, value_.contentSourceId)
    writer.name("liveStartTime")
    nullableStringAdapter.toJson(writer, value_.liveStartTime)
    writer.name("liveEndTime")
    nullableStringAdapter.toJson(writer, value_.liveEndTime)
    writer.name("pgmId")
    nullableStringAdapter.toJson(writer, value_.programId)
    writer.name("pgmStartTime")
    nullableStringAdapter.toJson(writer, value_.programStartTime)
    writer.name("pgmEndTime")
    nullableStringAdapter.toJson(writer, value_.programEndTime)
    // programBlackout is a primitive, so pgmBlackout is written even when false.
    writer.name("pgmBlackout")
    booleanAdapter.toJson(writer, value_.programBlackout)
    writer.name("livePlaybackMode")
    nullablePlaybackModeAdapter.toJson(writer, value_.livePlaybackMode)
    writer.name("liveEventType")
    nullableStringAdapter.toJson(writer, value_.liveEventType)
    writer.name("preSlateStartTime")
    nullableStringAdapter.toJson(writer, value_.preSlateStartTime)
    writer.name("preSlateEndTime")
    nullableStringAdapter.toJson(writer, value_.preSlateEndTime)
    writer.name("preSlateContentUrl")
    nullableStringAdapter.toJson(writer, value_.preSlateContentUrl)
    writer.name("postSlateStartTime")
    nullableStringAdapter.toJson(writer, value_.postSlateStartTime)
    writer.name("postSlateEndTime")
    nullableStringAdapter.toJson(writer, value_.postSlateEndTime)
    writer.name("postSlateContentUrl")
    nullableStringAdapter.toJson(writer, value_.postSlateContentUrl)
    writer.name("licenseRefreshToken")
    nullableStringAdapter.toJson(writer, value_.licenseRefreshToken)
    // keyframeMetadata goes out as keyframe.
    writer.name("keyframe")
    nullableKeyframeMetadataAdapter.toJson(writer, value_.keyframeMetadata)
    writer.name("streamId")
    nullableStringAdapter.toJson(writer,value_.streamID)
    writer.name("bumperSegment")
    nullableListOfPromoAdapter.toJson(writer,value_.bumperSegment)
    writer.name("adType")
    nullableAdInsertionTypeAdapter.toJson(writer,value_.adType)
    writer.name("ssaiAdProvider")
    nullableStringAdapter.toJson(writer,value_.ssaiAdProvider)
    writer.name("csaiAdProvider")
    nullableStringAdapter.toJson(writer,value_.csaiAdProvider)
    writer.name("csaiAdCuePointVmap")
    nullableStringAdapter.toJson(writer,value_.csaiAdCuePointVmap)
    writer.name("csaiAdCuePointVast")
    nullableListOfAdMetadataAdapter.toJson(writer,value_.csaiAdCuePointVast)
    writer.name("live360Enabled")
    nullableBooleanAdapter.toJson(writer,value_.live360Enabled)
    writer.name("live360StartTime")
    nullableStringAdapter.toJson(writer,value_.live360StartTime)
    writer.name("live360EndTime")
    nullableStringAdapter.toJson(writer,value_.live360EndTime)
    writer.name("live360ContentId")
    nullableStringAdapter.toJson(writer,value_.live360ContentId)
    // playbackExpiryDuration goes out as playbackDuration, the key fromJson reads back into it.
    writer.name("playbackDuration")
    nullableLongAdapter.toJson(writer,value_.playbackExpiryDuration)
    writer.name("custom")
    // Nested values in custom are written according to their runtime types through the untyped map
    // adapter.
    nullableMapOfStringAnyAdapter.toJson(writer,value_.custom)
    writer.endObject()
  }

}
