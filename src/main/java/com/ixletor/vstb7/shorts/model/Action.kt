/*
 * Defines the actions a user can be offered, to explore plans or more.
 */
package com.ixletor.vstb7.shorts.model

enum class Action {
    EXPLORE_PLANS, EXPLORE_MORE
}
