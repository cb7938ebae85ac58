/*
 * One way to earn reward points, as the remote config lists it (rewardDefinition).
 */
package com.miriria.domain.entities.feed.config

data class RewardDefinition(val event: String = "", val title: String = "", val points: Int = 0)
