/*
 * Holds the map keys, plus one fixed value, that the Conviva reporting code writes into content
 * and ad data: Conviva.* keys, and c3.* keys for content, ad and app fields. A key's string, not
 * its constant name, decides which entry is written, so constants that share a string write the
 * same entry.
 */
package tv.garrorel.app.presentation.conviva

// Conviva SDK values / keys
const val CONTENT_BRAND = "c3.cm.brand"
const val GATEWAY_URL = "gatewayUrl"
const val LOG_LEVEL = "logLevel"
const val SHOW_TITLE = "c3.cm.showTitle"
const val CATEGORY_TYPE = "c3.cm.categoryType"
const val CHANNEL = "c3.cm.channel"
/**
 * DURATION and CONTENT_DURATION share one string, so whichever is written last replaces the other.
 */
const val DURATION = "contentLength"
const val CONTENT_DURATION = "contentLength"
const val ASSET_NAME = "Conviva.assetName"
const val ASSET_ID = "c3.cm.id"
const val NAME = "c3.cm.name"
const val EPISODE_NO = "c3.cm.episodeNumber"
const val SEASON_NO = "c3.cm.seasonNumber"
const val SEASON_NAME = "c3.cm.seriesName"
const val PLAYER_NAME = "Conviva.playerName"
const val AFFILIATE = "c3.cm.affiliate"
const val VIEWER_ID = "Conviva.viewerId"
const val STREAM_URL = "Conviva.streamUrl"
const val IS_LIVE = "Conviva.isLive"
/**
 * Distinct from DURATION; ad starts with break info fill both keys.
 */
const val AD_DURATION = "Conviva.duration"
const val AD_SYSTEM = "c3.ad.system"
const val CREATIVE_ID = "c3.ad.creativeId"
/**
 * ConvivaManager puts the VAST creative id under this first-creative key and sends CREATIVE_ID as
 * "NA".
 */
const val AD_CREATIVE_ID = "c3.ad.firstCreativeId"
const val AD_POSITION = "c3.ad.position"
const val AD_TECH = "c3.ad.technology"
const val AD_IS_SLATE = "c3.ad.isSlate"
const val AD_MEDIA_FILE_FWK = "c3.ad.mediaFileApiFramework"
const val AD_STITCHER = "c3.ad.adStitcher"
const val AD_FIRST_ID = "c3.ad.firstAdId"
const val AD_FIRST_AD_SYS = "c3.ad.firstAdSystem"
const val AD_ID = "c3.ad.id"
const val UTM_URL = "c3.cm.utmTrackingUrl"
const val GENRE = "c3.cm.genre"
const val GENRE_LIST = "c3.cm.genreList"
const val CONTENT_TYPE = "c3.cm.contentType"
const val VERSION = "c3.app.version"
/**
 * A fixed app value rather than a map key.
 */
const val APP_NAME = "Pilipinas Live Android TV"
