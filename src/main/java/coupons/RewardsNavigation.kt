/*
 * Safe Args directions of the available coupons in the rewards graph (res/xml/rewards_graph.xml): earning points and
 * the points history; from earning points, the available coupons and the user's coupons.
 */
package coupons

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import res.R

object RewardsNavigation {
    fun rewards(): NavDirections = ActionOnlyNavDirections(R.id.earnPointsFragment)

    fun history(): NavDirections = ActionOnlyNavDirections(R.id.pointsHistoryFragment)

    fun coupons(): NavDirections = ActionOnlyNavDirections(R.id.availableCouponsFragment)

    fun myCoupons(): NavDirections = ActionOnlyNavDirections(R.id.myCouponsFragment)
}
