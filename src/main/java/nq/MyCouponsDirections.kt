/*
 * Safe Args directions of the user's coupons in the rewards graph (res/xml/rewards_graph.xml).
 */
package nq

import androidx.navigation.NavDirections
import coupons.RewardsNavigation

object MyCouponsDirections {
    fun toPointsHistory(): NavDirections = RewardsNavigation.history()

    fun toEarnPoints(): NavDirections = RewardsNavigation.rewards()
}
