/* Actions offered in a video's menu. */
package action

enum class VideoAction { DELETE, REPORT, NOT_INTERESTED }
