/*
 * The creator flow in progress (session.CreatorSession) under the name the vertical camera screen uses.
 */
package tp

import session.CreatorSession

object UploadSession {
    fun hasPendingPost(): Boolean = CreatorSession.instance.isActive()

    fun setPendingPost(pending: Boolean) = CreatorSession.instance.setActive(pending)

    fun clearPendingPost() = CreatorSession.instance.clear()
}
