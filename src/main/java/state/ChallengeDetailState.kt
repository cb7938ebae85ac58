/*
 * States of a challenge request.
 */
package state

import com.miriria.domain.entities.feed.VideoInfo

/**
 * Error keeps the Throwable so the screen can decide what to show.
 */
sealed class ChallengeDetailState {
    object Loading : ChallengeDetailState()

    class Success(val data: ChallengeDetail) : ChallengeDetailState()

    class Error(val error: Throwable) : ChallengeDetailState()
}

/**
 * Mirrors the nesting of the answer: TimelineFragment reads challengeDetailInfo.videos from
 * v1/challenge.
 */
class ChallengeDetail(val challengeDetailInfo: ChallengeDetailInfo)

class ChallengeDetailInfo(val videos: List<VideoInfo>)
