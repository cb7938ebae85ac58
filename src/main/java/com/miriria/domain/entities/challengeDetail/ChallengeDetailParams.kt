/* Request for a challenge's videos (GET v1/challenge/{id}). */
package com.miriria.domain.entities.challengeDetail

data class ChallengeDetailParams(val challengeId: String, val limit: Int, val page: Int)
