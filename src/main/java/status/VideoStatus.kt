/* Publication states of a video, as the backend spells them. */
package status

enum class VideoStatus(private val text: String) {
    PUBLISHED("published"), INACTIVE("inactive"), BLOCKED("blocked"), FAILED("failed"), PENDING("pending"),
    EXPIRED("expired"), REGION_RESTRICTED("region_restricted"), DELETED("deleted");

    fun value(): String = text
}
