/*
 * The creator flow in progress: whether a post is being made. Leaving the post screen marks it inactive or,
 * when the flow ends, clears it.
 */
package session

class CreatorSession {
    private var active = false

    fun setActive(active: Boolean) {
        this.active = active
    }

    fun isActive(): Boolean = active

    fun clear() {
        active = false
    }

    companion object {
        val instance = CreatorSession()
    }
}
