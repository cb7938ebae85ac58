/*
 * Shared compile-time constants, held as top-level const vals so each use is inlined and any
 * change needs callers recompiled. Most strings are key names, such as configuration entries and
 * account operation names, whose exact spelling and case must match the entry they name. The rest
 * are literal values: client and device names, URL paths, percent-delimited placeholder tokens,
 * error texts, page sizes and view-type ids. Several constants share one value, so editing one
 * name does not edit its twin.
 */
package tv.garrorel.app.domain.util

/**
 * Values ending in URL or Link here are key names, not addresses.
 */
const val CATALOG_URL = "catalogURL"
const val LOCALIZATION_URL = "androidtvLocalizationURL"
const val NO_SEARCH_RESULTS_URL = "noSearchResultsURL"
/**
 * Paging starts at one, not zero.
 */
const val DEFAULT_PAGE_INDEX = 1
const val RECOMMENDED_URL = "recommendURL"
const val UPI_PAYMENT_LINK = "sendPayTMQRPaymentLink"
const val UPI_STATUS = "getTransactionStatusV2"
const val UPI_QR_CODE = "createPaymentQRCode"
const val TAMIL_ACTOR_IMAGE = "tamilActorImage"
const val TELUGU_ACTOR_IMAGE = "teluguActorImage"
const val DISPLAY_II_BANNER = "displayTeluguIndianIdolBanner"
const val INDIAN_IDOL_VOTING_URL = "indianIdolVotingURL"

/**
 * The two view-type ids must stay distinct, since each marks a different row kind.
 */
const val VIEW_TYPE_PAGER = 1
const val VIEW_TYPE_CARD_VIEW = 2
/**
 * A string tag, kept apart from the integer view types above.
 */
const val BANNER_VIEW = "banner"

/**
 * Episode lists use three times the general page size of 5; search uses its own size of 50 further
 * down.
 */
const val NETWORK_PAGE_SIZE = 5
const val NETWORK_EPISODES_PAGE_SIZE = 15


//Common Firetv Home row names.
const val MOST_POPULAR_TEMPLATE = "mostPopularTemplate"
const val POPULAR_SHOWS_TEMPLATE = "popularShowsTemplate"
const val BECAUSE_YOU_WATCHED_TEMPLATE = "becauseUseWatchedTemplate"
const val MORE_LIKE_THIS = "moreLikeThisTemplate"

//*******************Configuration keys ***********************
const val OAUTH_URL = "oAuthURL"
/**
 * A literal value rather than a key, like DEVICE_OS, PRODUCT and the paths below.
 */
const val CLIENT_NAME = "plive-mobile"
const val CLIENT_ID = "clientID"
const val CLIENT_SECRET = "clientSecret"
const val BASIC_AUTH = "basicAuthorization"
const val X_CLIENT_ID = "xClientId"
const val GUEST_URL = "guestFlatURL"
const val STREAM_CONCURRENCY_URL = "strConcurrencyURL"
const val CLIENT_REG_URL = "clientRegURL"
const val CONTENT_AUTH_URL = "contentAuthURL"
const val IMAGE_URL = "imageResizeURL"
const val EVERGENT_URL = "UmsURL"
const val GEO_LOC_URL = "geoLocationURL"
const val CHANNEL_PARTNER_ID = "channelPartnerID"
const val CHANNEL_PARTNER_ID_PARENT = "channelPartnerIdParent"
const val CHANNEL_PARTNER_ID_PREFIX = "channelPartnerIdPrefix"
/**
 * Holds the same string as DEVICE_TYPE; changing one leaves the other as it is.
 */
const val DEVICE_OS = "androidtv"
const val GRANT_TYPE = "oauthGrantType"
const val TOKEN = "umsApiToken"
const val REFRESH_TOKEN = "refreshToken"
const val API_USER = "umsApiUser"
const val ACCESS_TOKEN_EXPIRY = "accessTokenExpTimeout"
const val PRODUCT = "plive"
/**
 * Same value as GUEST_URL, so both names read one entry.
 */
const val AUTH_GW_URL = "guestFlatURL"
const val AUTH_GW_GET_ACCESS_TOKEN = "/platform/access/token"
const val EV_BUCHANNEL_LIST = "evBUChannelList"
const val CATALOGUE_LANGUAGE = "catalogueLanguage"
const val USER_SETTINGS_URL = "userSettingsURL"
const val BOOKMARK_URL = "bookmarkURL"
const val FAVORITE_URL = "favoriteURL"

const val STORE_FRONT_POLICY_URL = "storefrontURL"

/**
 * The percent signs are part of each token, so a template must hold the full delimited string for
 * it to match.
 */
const val CATALOGUE_TYPE_PLACEHOLDER_KEY = "%cataloguetype%"
const val PROVIDER_NAME_PLACEHOLDER_KEY = "%pn%"
const val GENRE_PLACEHOLDER_KEY = "%log%"
const val PROFILE_ID_PLACEHOLDER_KEY = "%profileid%"
const val REGION_PLACEHOLDER_KEY = "%region%"

const val DEVICE_PLACEHOLDER_KEY = "%deviceType%"
const val DEVICE_TYPE = "androidtv"

const val CATEGORY_PLACEHOLDER_KEY = "%cty%"
const val ID_PLACEHOLDER_KEY = "%id%"

/**
 * Paths in this group begin with a slash, unlike the favorite paths further down.
 */
const val USER_SETTINGS_PATH = "/user/setting/lookup"
const val BOOKMARK_SYNC_INTERVAL = "bookmarkSyncIntervalMs"
const val HEARBEAT_URL = "heartBeatURL"
const val HEARBEAT_SYNC_INTERVAL = "heartBeatSyncInterval"
const val PLAYBACK_REPORTING_INTERVAL_MS = "playbackReportingIntervalMs"
const val USER_INTRECTION_TIME = "userIntrectionTime"
const val APP_CONTENT_REFRESH_TIME = "appContentRefreshTime"

const val BOOKMARK_DELETE_THRESHOLD = "bookmarkDeleteThreshold"
const val UP_NEXT_PERCENTAGE_THRESHOLD = "upNextPercentageThreshold"

const val ENABLE_GOLD_PLAN = "enableGoldPlan"
const val DEVICE = "device"

//**********************GET PROFILE*******************************
const val GET_PROFILE = "getAccountProfile"

//**********************VALIDATE PARENTAL CONTROL PIN*******************************
const val VALIDATE_PARENTAL_CONTROL_PIN = "validateParentalControlPIN"

//**********************UPDATE PROFILE*******************************
const val UPDATE_PROFILE = "updateProfile"

//********************** LOGOUT USER*******************************
const val LOGOUT = "logOutUser"

//************************GET PRODUCTS Constants********************************
const val GET_PRODUCTS = "getProducts"
/**
 * Error code and message texts are plain literals and are not localized here.
 */
const val INVALID_SESSION_TOKEN = "eV2124"
const val ERROR_MESSAGE_RESPONSE_GEO_NULL = "Geolocation response null"
const val ERROR_MESSAGE_SMT_GO_WRONG = "Something went wrong"
const val X_TOKEN_ERROR_MSG = "Invalid X-Authorization"


//******************Preferred Player Properties*****************************************************************
const val PLAYBACK_PROPERTY_PREFERRED_BANDWIDTH_FRACTION: String = "preferredBandwidthFraction"
const val PLAYBACK_PROPERTY_PREFERRED_INITIAL_BUFFER_DURATION = "preferredInitialBufferDurationMs"
const val PLAYBACK_PROPERTY_PREFERRED_MAX_BUFFER_DURATION = "preferredMaxBufferDurationMs"
const val PLAYBACK_PROPERTY_PREFERRED_MIN_BUFFERED_DURATION = "preferredMinBufferDurationMs"
const val PLAYBACK_PROPERTY_PREFERRED_MIN_DURATION_FOR_QUALITY_INCREASE =
    "preferredMinDurationForQualityIncreaseMs"
const val PLAYBACK_PROPERTY_PREFERRED_MAX_DURATION_FOR_QUALITY_DECREASE =
    "preferredMaxDurationForQualityDecreaseMs"
const val PLAYBACK_PROPERTY_PREFERRED_MIN_DURATION_TO_RETAIN_AFTER_DISCARD =
    "preferredMinDurationToRetainAfterDiscardMs"
const val PLAYBACK_PROPERTY_PREFERRED_BUFFER_DURATION_AFTER_REBUFFER =
    "preferredBufferDurationAfterRebufferMs"

const val PLAYBACK_PROPERTY_PREFERRED_INITIAL_NETWORK_BANDWIDTH =
    "preferredInitialNetworkBandwidth"
const val PLAYBACK_PROPERTY_PREFERRED_CONNECTION_TIMEOUT = "preferredConnectTimeoutMs"
const val PLAYBACK_PROPERTY_PREFERRED_READ_TIMEOUT = "preferredReadTimeoutMs"

const val PLAYBACK_PROPERTY_PREFERRED_MIN_LOADABLE_RETRY_COUNT =
    "preferredMinLoadableRetryCountMs"
const val PLAYBACK_PROPERTY_PREFERRED_MAX_PLAYBACK_RECOVERY_RETRY_COUNT =
    "preferredMaxPlaybackRecoveryRetryCount"
const val PLAYBACK_PROPERTY_ENABLE_KEYFRAMES = "enableKeyFrames"
const val PLAYBACK_PROPERTY_PREFERRED_ASYNC_CODEC_PROCESSING = "asyncCodecProcessing"

//******************************************User History API ***************************************

const val RECENT_SEARCH_URL = "https://search-history.api.example"
const val CREATE_SEARCH_QUERY = "/user/search/create"
const val GET_RECENT_SEARCH = "/user/search/list"

//***************************Favorite*******************************************************************************
const val CREATE_FAVORITE = "user/favorite/create"
const val GET_FAVORITE_LIST = "user/favorite/list"
/**
 * A bare path segment rather than a full path.
 */
const val LOOKUP = "lookup"
const val GET_FAVORITE = "user/favorite/lookup/"
const val REMOVE_FAVORITE = "user/favorite/delete/"

//***************************Bookmark*******************************************************************************
const val GET_BOOKMARK_LIST = "/user/bookmark/list"
const val GET_BOOKMARK = "/user/bookmark/lookup/"
/**
 * A content type value, not a key.
 */
const val CONTENT_TYPE_WEBSERIES = "webseries"

//*******************************Recommend**************************************************************************
const val UPNEXT = "/content/upnext"
const val SEARCH = "/content/search"

const val RECOMMEND_LOOKUP = "/recommend/lookup"


const val LOCATION = "location"

const val APP_TYPE = "Android TV"

//*******************************ENTITLEMENTS*******************************
const val GET_ENTITLEMENTS = "getEntitlements"

//*******************************VOD CATALOG************************************
const val GET_VOD_CATALOG_URL = "getVODCatalog"
const val GET_VOD_CATALOG = "getVODCatalog"

//*******************************VOD ENTITLEMENT************************************
const val GET_VOD_ENTITLEMENT_URL = "getVODEntitlements"
const val GET_VOD_ENTITLEMENTS = "getVODEntitlements"

//*******************************ADD CONTACT************************************
const val ADD_CONTACT = "addContact"

//*******************************GET CONTACT************************************
const val GET_CONTACT = "getContact"

//*******************************ADD SUBSCRIPTION************************************
const val ADD_SUBSCRIPTION = "addSubscription"

//*******************************REFRESH CIGNAL LINKED ACCTS************************************
const val REFRESH_CIGNAL_LINKED_ACCOUNTS = "refreshCignalLinkedAccts"

const val VOD_METADATA_URL = "vodMetaDataURL"

//*********************Search********************//
const val SEARCH_URL = "searchURL"
const val SEARCH_PAGE_SIZE = 50

//*********************Generate Activation Token*****************//
const val GENERATE_DEVICE_ACTIVATION_CODE = "generateDeviceActivationCode"

/**
 * Differs from CLIENT_NAME by its prefix, so the two names are not interchangeable.
 */
const val CLIENT = "sample-plive-mobile"
const val EDGE_SERVICE = "edge-service"
const val EV_DEVICE_TYPE = "mobile"

/**
 * The last two values use snake case and upper case rather than camelCase; only the exact string
 * counts.
 */
const val WATCHER_COUNT_MIN_VALUE = "watcherCountMinValue"
const val SELECTED_PROFILE_TYPE = "selected_profile_type"
const val USER_BU = "USER_BU"
