/*
 * The creator flow in progress (CreatorSession) under the name the square camera screen uses.
 */
package session

object RecordingSession {
    var hasPendingPost: Boolean
        get() = CreatorSession.instance.isActive()
        set(value) = CreatorSession.instance.setActive(value)

    fun clear() = CreatorSession.instance.clear()
}
