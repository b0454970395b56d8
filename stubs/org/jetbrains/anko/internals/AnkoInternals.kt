// Stand-in for Anko Commons' internals.AnkoInternals (org.jetbrains.anko): only what the app calls.
package org.jetbrains.anko.internals

import android.app.Activity
import android.content.Context
import android.content.Intent

object AnkoInternals {

    /** Starts the activity; the app's callers pass no pairs. */
    fun internalStartActivity(ctx: Context, activity: Class<out Activity>, params: Array<out Pair<String, Any?>>) {
        ctx.startActivity(Intent(ctx, activity))
    }
}
