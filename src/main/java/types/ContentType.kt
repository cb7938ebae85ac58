/*
 * Kinds of the discover screen's rails and of their items.
 */
package types

enum class ContentType(val value: String) { USER("user"), VIDEO("video") }

enum class RailType(val value: String) {
    CATEGORY("category"), USER("user"), PROFILE("profile"), VIDEO("video"), CHALLENGE("challenge"), HASHTAG("hashtag")
}

enum class WidgetType(val value: String) { BannerAddType("banner") }
