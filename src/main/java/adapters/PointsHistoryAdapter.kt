/*
 * The points history rows under the name the points history screen uses: oq.CouponsAdapter.
 */
package adapters

typealias PointsHistoryAdapter = oq.CouponsAdapter
