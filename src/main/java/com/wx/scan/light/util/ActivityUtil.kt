package com.wx.scan.light.util

import android.app.Activity

/**
 * The stack of open activities, so that all of them can be closed at once.
 */
class ActivityUtil private constructor() {

    private val activities = mutableListOf<Activity>()

    fun addActivity(activity: Activity) {
        if (!activities.contains(activity)) {
            activities.add(activity)
        }
    }

    /**
     * Removes the activity from the stack and finishes it if it is still running.
     */
    fun finishActivity(activity: Activity) {
        activities.remove(activity)
        if (!activity.isFinishing) {
            activity.finish()
        }
    }

    /**
     * Finishes every activity on the stack, newest first, and empties it.
     */
    fun popAllActivity() {
        val all = activities.toList().asReversed()
        activities.clear()
        for (activity in all) {
            if (!activity.isFinishing) {
                activity.finish()
            }
        }
    }

    companion object {
        private val instance = ActivityUtil()

        fun getInstance(): ActivityUtil = instance
    }
}
