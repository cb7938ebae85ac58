/*
 * Holds top-level compile-time constants for the presentation layer, reachable from Java as static
 * fields of ConstantKt. Most are strings in dotted or underscored key form, loosely grouped by
 * prefix: tabs, content details, payment, subscription, settings, player, search and profile. The
 * rest are content-type tags, page and tag names, layout view-type codes, image ratio labels and a
 * few timing and size numbers. No constant refers to another, so each value stands alone, and
 * anything that compares with it or looks it up must match it exactly, including case, dots and
 * spaces.
 */
package tv.garrorel.app.presentation.utils

//Tabs

const val SEARCH = "tabs.search"
/**
 * SETTINGS below uses a menu. prefix where its neighbours use tabs., so it cannot be picked out by
 * the tabs. prefix.
 */
const val MY_VIDEOS = "tabs.myVideos"
const val WATCHLIST = "tabs.watchlist"
const val SETTINGS = "menu.settings"
const val LANGUAGE = "tabs.language"
const val LINK_ACCOUNT = "tabs.linkAccount"

/**
 * ARG_TID and ARG_SFID hold the short lowercase strings tid and sfid. The page names that follow
 * are mixed case, and MY_PAGE contains a space, so comparisons with them are case- and
 * space-sensitive.
 */
const val ARG_TID = "tid"
const val ARG_SFID = "sfid"
const val DETAILS_PAGE = "DetailsPage"
const val PLAYBACK_PAGE = "Playback"
const val SEARCH_PAGE = "Search"
const val MY_PAGE = "My Videos"

const val MANAGE_PROFILE = "manageProfile"
const val CHOOSE_PROFILE = "choose.a.profile"


/**
 * Evaluated as 11 * 60 * 60 = 39600 in Int arithmetic, which fits easily, then stored as a Long.
 * Read as seconds, it is eleven hours.
 */
const val DEFAULT_TOKEN_EXPIRY: Long = 11 * 60 * 60
/**
 * HEY and GLOBAL_HEY further down both hold global.hey, so either name yields the same string, and
 * changing one leaves the other untouched.
 */
const val HEY = "global.hey"
const val ACTIVATION_CODE_SIGN_IN_GUIDE = "activation_code_sign_in_guide"
const val QR_CODE_SIGN_IN_GUIDE = "qr_code_sign_in_guide"
const val MY_AHA_GUEST_MESSAGE: String = "my_aha_guest_message"
const val NEXT_BILLING_DATE: String = "next_billing_date"

const val HEADER_ENTER_CODE = "header.enter_code"
const val HAVE_ACCOUNT = "have_account"
const val SIGN_IN = "sign_in"

const val ALREADY_SUBSCRIBED: String = "subscription.alredySubscribed"
/**
 * DEVICE_MANAGEMENT and DEVICE_MANAGEMENT_TITLE hold the identical string, and editing one does
 * not update the other.
 */
const val DEVICE_MANAGEMENT: String = "settings.list.device_management.title"
const val WATCH_LIST: String = "myVideos_tabs.watchlist"
const val START_WATCHING: String = "content_detail.start_watching"
const val PLAY_AGAIN: String = "content_detail.play_again"
const val WATCH_LIST_ADD: String = "content_detail.add_watchlist"
const val WATCH_LIST_REMOVE: String = "content_detail.remove_watchlist"
const val RECOMMENDED_CONTENT: String = "content_detail.recommended"
const val TEAM_LINE_UP: String = "details_screen_team_lineup"
const val TAB_TEAM_LINE_UP: String = "details_tabs.teamLineUp"
const val PARTNER_INFO: String = "details_screen_partner_info"
const val TAB_PARTNER_INFO: String = "details_tabs.seePartners"
const val DEVICE_MANAGEMENT_TITLE = "settings.list.device_management.title"
const val OPEN_DEVICE_MANAGEMENT = "open.device.management.to.manage.devices"
const val SET_VIEWING_RESTRICTIONS = "set.viewing.restrictions"
const val SIGN_OUT_BTN_LABEL = "settings.sign_out_btn_label"
const val DEVICES_SCAN_QR_CODE = "devices.scan_qr_code"
const val QR_CODE_REFRESH_IN = "code.refresh"

const val VERIFY_PARENTAL_PIN_DESC = "verify_parental_pin_desc"
const val EXCLUSIVE = "content_detail.exclusive"
const val GET_PREMIUM = "content_detail.getPremium"
const val LIVE_EVENT_UN_RENTED = "content_detail.liveEvent_unRented"
const val LIVE_EVENT_TVOD_UN_RENTED = "content_detail.tvod_unRented"
const val LIVE_EVENT_RENTED = "content_detail.liveEvent_Rented"
const val LIVE_EVENT_EARLY_RENT = "content_detail.liveEvent_earlyRent"
const val GLOBAL_HEY = "global.hey"
const val LOGIN_TO_WATCH = "content_detail.login_to_watch"
const val VIEW_DETAILS = "content_detail.view_details"
const val RELATED_SERVICE = "content_detail.related_service"
const val VIEW_DETAILS_PROVIDER: String = "details_screen_provider"
const val VIEW_DETAILS_DIRECTOR: String = "details_screen_director"
const val VIEW_DETAILS_STUDIO: String = "details_screen_studio"
const val VIEW_DETAILS_NOT_ENTITLED = "content_detail.not_entitled"

const val RECOMMENDED_CONTENT_MORE = "content_detail.more_like_this"
const val TVOD_ERROR = "tvod_instruction"

const val CAST: String = "content_detail.cast"

const val PLAYER_PREVIEW_OVER: String = "player.preview_over"
const val PAY_TO_PLAY: String = "content_detail.pay_to_play"

const val PLAY_TRAILER: String = "content_detail.play_traier"
const val CONTENT_FREE_PREVIEW: String = "content_detail.free_preview"

const val MY_ACCOUNT_HELP = "my_account_help"
const val UPGRADE_TO_GOLD_HEADER = "upgrade_to_gold_header"
const val UPGRADER_GOLD_PLAN_DES = "upgrader_gold_plan_des"
const val UPGRADE_GOLD_PLAN = "global.upgrade_gold_plan"
const val GLOBAL_NO = "global.no"
const val GLOBAL_YES = "global.yes"
const val GLOBAL_OKAY = "global.okay"
const val PREMIUM = "premium"
const val SUBSCRIBE = "subscribe"
const val AHA_BUNDLE = "aha_bundle"

const val PAYMENT_SUCCESSFUL: String = "payment.successful"
const val PAYMENT_SUCCESS_DESC: String = "payment.success_desc"
const val PAYMENT_SUCCESS_BUTTON_GO_HOME: String = "payment.success_button_goHome"
const val HEADER_ENTER_CODE_TO_ACTIVATE: String = "enter.code.go.to.aha.app"
const val GO_TO_WEB: String = "go.to.video.app"
const val USER_ALREADY_SUBSCRIBED: String = "user_already_subscribed"
const val SUBSCRIBE_NOW: String = "subscribe_now_message"
const val PAYMENTS_MOBIE_NUMBER_PAYMENT_TITLE: String = "payments.mobie_number_payment_title"
const val LABEL_MOBILE_NUMBER: String = "label.mobile_number"

const val SUGGESTED_NEXT_TITLE = "player.suggested_next"
const val RECOMMENDATIONS_UP_NEXT_IN = "recommendations.up_next_in"

const val UPGRADE_TO_GOLD_INSTRUCTIONS_EVERGENT = "upgrade_to_gold.instructions_evergent"

const val UPGRADE_TO_GOLD_DESC_EVERGENT = "upgrade_to_gold.desc_evergent"

/**
 * FREE_CONTENT is written in URN form, unlike the dotted keys around it. VOD_CONTENT and
 * LIVE_CONTENT are upper case, so they never equal the lowercase content-type values further down,
 * such as liveevent.
 */
const val FREE_CONTENT = "urn:package:plivefree"
const val VOD_CONTENT = "VOD"
const val LIVE_CONTENT = "LIVE"
const val TAG_FREE = "tag_free"

/**
 * Holds the same value as SETTINGS_SUBSCRIPTION_DETAILS below, so the two names are
 * interchangeable at run time.
 */
const val SUBSCRIPTION_DETAILS = "settings.list.subscription_details.title"
const val SUBSCRIPTION_MESSAGE = "subscription.message.plive"
const val PAYMENT_FAILED: String = "payment.failed"
const val PAYMENT_FAILED_DESC: String = "payment.failed_desc"

const val AWAIT_PENDING: String = "payment.pending"
const val AWAIT_DESC: String = "payment.pending_desc"
const val VALID_UPTO: String = "valid_upto"
const val SUBMIT_AND_WATCH: String = "submit_and_watch"
const val SUBSCRIPTION_PAYMENT_NOT_ALLOWED: String = "subscription.payment_not_allowed_msg"
const val GLOBAL_ERROR_CODE: String = "global.error_code"
const val RETRY_BTN: String = "offline.retry_btn"
const val SUGGESTION_WATCHED: String = "suggestion.watched"
const val CAROUSEL_VIEW = "carousel"
const val CHANGE_IN_SETTINGS = "change.in.settings"
const val ERROR_GO_BACK: String = "error.go.back"
const val ERROR_OK: String = "error.ok"
const val EVENT_END = "playback.error.eventEnd"
/**
 * EVENT_END_CODE is the two-character string 50, not a number, so it has to be compared with a
 * String rather than an Int.
 */
const val EVENT_END_CODE = "50"
const val GLOBAL_CANCEL: String = "global.cancel"

const val SUBSCRIPTION_GRACE_PERIOD = "subscription.grace_period"
const val SUBSCRIPTION_CONTINUE_WATCHING = "subscription.continue_watching"
const val SUBSCRIPTION_CHOOSE_PLAN = "subscription.choosePlan"

const val CONTINUE_WATCHING: String = "myVideos_tabs.continue_watching"
const val PURCHASED_LIST_TITLE: String = "myVideos_tabs.purchased"

const val API_ERROR_E_V_2469: String = "api.error.eV2469"


const val LANG_ARG = "language_arg"
const val ERROR_INVALID_MOBILE_NUMBER = "error.mobile_number_invalid"


/**
 * ACTIVATION_URL and ACTIVATION_WEBSITE both hold activation_website; despite URL in one name, the
 * value is a key-style string, not an address.
 */
const val ACTIVATION_URL = "activation_website"
const val GLOBAL_BTN_CONTINUE = "global.continue_btn"
const val GO_TO_HOME_BTN = "download.go_to_home"
const val ADD = "add"
const val SAVE = "save"
const val AIRING = "airing"
const val CHANGE = "change"
const val NEXT = "next"
const val PROFILE_ADD_PROFILE = "profile.add_profile"
/**
 * Shares its value with SETTINGS_USER_PROFILES below.
 */
const val USER_PROFILES = "settings.list.user_profiles.title"
const val SETTINGS_VERSION = "settings.version"

const val PHONE_NUMBER = "settings.profile.phone_number"
const val EDIT_PROFILE = "editProfile"

const val CONTENT_LANGUAGE = "contentLanguage"
const val PROFILE_EMAIL = "label.email"
const val PROFILE_ERROR = "profileValidationError"

const val PROFILE_NAME = "profileName"
const val DISPLAY_LANGUAGE = "display.language"

const val SETTINGS_SUBSCRIPTION_DETAILS = "settings.list.subscription_details.title"
const val ACTIVATION_WEBSITE = "activation_website"
const val APP_VERSION_ANDROID_TV = "appVersionAndroidTV"
const val SETTINGS_USER_PROFILES = "settings.list.user_profiles.title"
const val AUDIO_QUALITY_5_1 = "audio.quality.5_1"
const val VIDEO_QUALITY_4K = "video.quality.4k"
const val PARENTAL_CONTROLS = "settings.list.parental_controls.title"
const val EXIT_CONFIMATION = "app.exit.confimation"
const val GLOBAL_ERROR_EMPTY_PARENTAL_PIN = "global.error_empty_parental_pin"
/**
 * Unlike its neighbours, FINAL_BILL is a readable phrase with capitals and a space rather than a
 * dotted key.
 */
const val FINAL_BILL = "Final Bill"

const val LIVE_CHANNEL = "livechannel"
const val OPEN_SETTINGS_FROM_MENU = "open.setting.from.profile"
/**
 * FORCE_UPGRADE_ANDROID_TV and SHOW_APP_UPGRADE hold camelCase values, while the force_update.
 * entries below are dotted keys, so the two groups follow different naming forms.
 */
const val FORCE_UPGRADE_ANDROID_TV = "androidTVForceUpgrade"
const val SHOW_APP_UPGRADE = "showUpgradeAndroidTV"
const val FORCE_UPDATE_TITLE = "force_update.new_update_available"
const val FORCE_UPGRADE_SOFT_UPDATE = "force_update.soft_upadte_message"
const val FORCE_UPGRADE_HARD_UPDATE = "force_update.hard_upadte_message"
const val FORCE_UPGRADE_NOW_BTN = "force_update.update_now_btn_label"
const val FORCE_UPGRADE_LATER_BTN = "force_update.update_later_btn_label"

const val STOREFRONT_REFRESH_MESSAGE = "storefront.resume_message"

/**
 * EXO_PLAYER, QR_TAG and SUBSCRIPTION_QR_TAG are plain labels rather than dotted keys. QR and
 * SUBSCRIPTION_QR differ, so an equality check for one does not match the other.
 */
const val EXO_PLAYER = "Exoplayer"
const val QR_TAG = "QR"
const val SUBSCRIPTION_QR_TAG = "SUBSCRIPTION_QR"

const val MOST_POPULAR_AHA = "suggestion.most_popular_aha"
const val OR = "or"
const val EXCLUSIVE_ERROR_MESSAGE = "exclusive_error_message"

const val SEARCH_POPULAR = "search.popular.title"
const val SEARCH_RECENT = "search.recent_searches"
const val SEARCH_NOT_FOUND = "search.not_found"
const val EMPTY_WATCHLIST_MSG = "watchList.emptyMsg"
const val MY_VIDEOS_EMPTY_VIEW_TITLE = "my_videos.fullScreen_title"
const val MY_VIDEOS_EMPTY_VIEW_DESC = "my_videos.fullScreen_subTitle"
const val CONTINUE_BTN = "global.btn_continue"

const val UPGRADE_PLAN = "upgrade_plan"
const val BANNER = "banner"
const val RECOMMENDED = "recommended"
const val GRID_VIEW = "grid"

const val DEEP_LINK = "deep_link"

const val MORE_INFO = "more_info"
const val NO_SUBSCRIPTION_AVAILABLE = "no_subscription_available"
const val YOU_WILL_RECEIVE_PAYMENT_ON = "you_will_receive_payment_on"
const val UPGRADE = "UPGRADE"
const val UPGRADE_NOW_WATCHING_MESSAGE = "upgrade_now_watching_message"
const val CONTINUE_VIEW = "continue_view"
const val DEEP_LINK_PLAY = "deep_link_play"
/**
 * Archived and the content-type block below use capitalised Kotlin names but lowercase values with
 * no separators, so incoming type strings must already be lowercase to match with ==.
 */
const val Archived = "archived"

//CONTENT TYPE
const val TVSeries = "tvseries"
/**
 * Series, season and episode appear as both tv and web variants whose values differ only in that
 * prefix, so each pair needs its own branch in any match.
 */
const val TVSeason = "tvseason"
const val TVEpisode = "tvepisode"
const val Trailer = "trailer"
const val Movie = "movie"
const val LiveEvent = "liveevent"
const val Short = "shortvideo"
const val WebSeries = "webseries"
const val WebSeason = "webseason"
const val WebEpisode = "webepisode"
const val Published = "published"
const val Draft = "draft"
const val SportClip = "sportclip"
const val SportHighlight = "sporthighlight"
/**
 * SkipIntro and SkipCredit hold skipintro and skipcredit, while SKIP_INTRO and SKIP_CREDITS
 * further down hold skip_intro and skip_credits, with an underscore and a plural, so the pairs
 * never compare equal.
 */
const val SkipIntro = "skipintro"
const val SkipCredit = "skipcredit"
/**
 * The four stream-quality keys share the preference.stream_quality. prefix; the medium level is
 * named QUALITY_MID, but its value ends in medium.
 */
const val QUALITY_AUTO = "preference.stream_quality.auto"
const val QUALITY_HIGH = "preference.stream_quality.high"
const val QUALITY_LOW = "preference.stream_quality.low"
const val QUALITY_MID = "preference.stream_quality.medium"

//UI
const val SCROLL_INTERVAL: Long = 4000

//subtitle
const val SUBTITLE = "player.subtitles"
/**
 * PLAYER_LIVE holds guide.header rather than a player. key, so selecting by the player. prefix
 * would not include it.
 */
const val QUALITY = "player.quality"
const val PLAYER_LIVE = "guide.header"
const val PLAYER_LOADING = "player.loading"
const val PLAYER_EPISODES = "player.episodes"
const val PLAYER_SEASON = "player.season"
const val SKIP_INTRO = "skip_intro"
const val SKIP_CREDITS = "skip_credits"
/**
 * TAMIL and TELUGU are capitalised words, unlike the lowercase codes and keys elsewhere in this
 * file.
 */
const val TAMIL = "Tamil"
const val TELUGU = "Telugu"
const val INSTRUCTIONS = "instructions"
/**
 * CURVE_RADIUS is the Float literal 5.0f, the only Float constant in the file; no unit is fixed
 * here.
 */
const val CURVE_RADIUS = 5.0f

const val CHANNEL = "channel"

//Multi-Language
const val En = "en"
const val Ta = "ta"

/**
 * KEY_DEBOUNCE is 30 as a Long, far shorter than SCROLL_INTERVAL's 4000. Neither carries a unit in
 * code, so the code that reads each one decides it.
 */
const val KEY_DEBOUNCE = 30L
const val Large = "large"
const val Regular = "regular"
const val Rounded = "rounded"

/**
 * Science is capitalised while Comedy is lowercase, so a case-sensitive match treats them
 * differently.
 */
const val Science = "Science"
const val Comedy = "comedy"

/**
 * The VIEW_TYPE_ codes run from 1 to 7 with no gaps or repeats. A new view type needs an unused
 * number, since two equal codes would fall into the same branch of a when on the code.
 */
const val VIEW_TYPE_ROUNDED = 1
const val VIEW_TYPE_VIEW_ALL = 2
const val VIEW_TYPE_16_X_9 = 3
const val VIEW_TYPE_BANNER = 4
const val VIEW_TYPE_ORDINARY = 5
const val VIEW_TYPE_RECOMMENDED = 6
const val VIEW_TYPE_CAST_DETAIL = 7

//Image Quote
const val banner16X9 = "2-16x9"
/**
 * Each image value pairs a leading digit and a dash with a width-x-height ratio; for example,
 * poster2X3 is 0-2x3. banner16X9, cover16X9 and poster16x9 share the 16x9 ratio and differ only in
 * that digit.
 */
const val cover16X9 = "1-16x9"
const val cover2X3 = "1-2x3"
const val poster16x9 = "0-16x9"
const val poster4X3 = "0-4x3"
const val poster2X3 = "0-2x3"
const val poster1X1 = "0-1x1"
const val menuLogo1x1 = "3-1x1"
const val poster3X1 = "0-3x1"

//Image Aspect Ratio
const val The16By9 = "16by9"
/**
 * These ratio labels use by, as in 2by3, rather than the x used in the image values above, so the
 * two sets cannot stand in for one another.
 */
const val The2By3 = "2by3"
const val The1By1 = "1by1"

/**
 * Both offline keys end in _tv, unlike the other global. keys.
 */
const val OFFLINE_MSG_TITLE_TV = "global.offline_msg_title_tv"
const val OFFLINE_MSG_DESCRIPTION_TV = "global.offline_msg_description_tv"

/**
 * VIEW_ALL and SEE_ALL are separate strings, view_all and see_all, and never compare equal.
 */
const val VIEW_ALL = "view_all"
const val SEE_ALL = "see_all"
