/*
 * Analytics events of the discover screen: its screen view, hashtag taps and rail item taps.
 */
package analytics

sealed class GluedInAnalyticsEvent(val name: String, val properties: Map<String, Any?>) {
    class Screen(screenName: String) : GluedInAnalyticsEvent("screen_view", mapOf("screen" to screenName))

    class Hashtag(title: String) : GluedInAnalyticsEvent("hashtag_click", mapOf("hashtag" to title))

    class TrackEvent(type: String, railPosition: String, itemPosition: String, id: String, itemType: String, itemTitle: String) :
        GluedInAnalyticsEvent("rail_item_click", mapOf("type" to type, "rail_position" to railPosition,
            "item_position" to itemPosition, "id" to id, "item_type" to itemType, "item_title" to itemTitle))
}
