// Stand-in for the status-bar helper com.statusbar.StatusBarConfig (an ImmersionBar-style builder):
// only what the app calls, under both of its spellings.
package com.statusbar

import android.app.Activity
import android.view.WindowManager
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.core.view.WindowInsetsControllerCompat

/**
 * Collects a status-bar colour and the icon shade for an activity and applies them on
 * commit()/init(): `create(a).statusBarDarkFont(true).statusBarColor(c).commit()` or
 * `with(a).apply { setDarkFont(true); init() }`. Without a colour the bar keeps its own.
 */
class StatusBarConfig private constructor(private val activity: Activity) {

    private var darkFont = false
    @ColorRes
    private var colorRes = 0

    /** Dark icons and text on the status bar, for a light bar colour. */
    fun statusBarDarkFont(dark: Boolean): StatusBarConfig {
        darkFont = dark
        return this
    }

    fun setDarkFont(dark: Boolean): StatusBarConfig = statusBarDarkFont(dark)

    fun statusBarColor(@ColorRes color: Int): StatusBarConfig {
        colorRes = color
        return this
    }

    fun commit() {
        val window = activity.window ?: return
        if (colorRes != 0) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = ContextCompat.getColor(activity, colorRes)
        }
        WindowInsetsControllerCompat(window, window.decorView).isAppearanceLightStatusBars = darkFont
    }

    fun init() = commit()

    companion object {
        @JvmStatic
        fun create(activity: Activity): StatusBarConfig = StatusBarConfig(activity)

        @JvmStatic
        fun with(activity: Activity): StatusBarConfig = StatusBarConfig(activity)
    }
}
