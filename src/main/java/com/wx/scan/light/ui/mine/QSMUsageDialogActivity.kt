/*
 * Shows a usage animation in a window pinned to the bottom edge, at full width and content height.
 * onCreate starts the frame animation, and onDestroy stops it if it is still running.
 */
package com.wx.scan.light.ui.mine

import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.wx.scan.light.R

class QSMUsageDialogActivity : AppCompatActivity() {

    var drawable: AnimationDrawable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dd__activity_usage_dialog_sup)
        window.setGravity(Gravity.BOTTOM)
        val lp = window.attributes
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window.attributes = lp
        // The cast requires the image's drawable to be an AnimationDrawable, and any other
        // drawable type throws ClassCastException.
        drawable = (findViewById<ImageView>(R.id.iv_usage_anim).drawable as AnimationDrawable)
        drawable?.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        drawable?.apply {
            if (isRunning) stop()
        }
    }
}
