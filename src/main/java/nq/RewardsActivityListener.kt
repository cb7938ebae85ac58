/*
 * What the rewards screens ask of their host when a way to earn points is tapped; RewardsActivity implements it.
 */
package nq

interface RewardsActivityListener {
    fun onLikeViewer()
    fun onLikePost()
    fun onCommentViewer()
    fun onShareViewer()
    fun onCreateContent()
    fun onJoinChallenge()
    fun onFollowCreator()
}
