/*
 * The social SDK's open screens, so that the SDK can close all of them when it exits.
 */
package util

import android.app.Activity

object ActivityRegistry {
    private val activities = mutableListOf<Activity>()

    fun add(activity: Activity) {
        activities += activity
    }

    fun remove(activity: Activity) {
        activities -= activity
    }

    fun register(activity: Activity) = add(activity)

    fun unregister(activity: Activity) = remove(activity)
}
