/*
 * Runs after a photo file is saved: it records the file's path in the activity's photo list, then
 * either opens the preview or sets up the screen for the next shot. The preview opens when the
 * list reaches numberTip or single mode is selected; otherwise the single/more toggles hide and
 * the multi-photo area shows. For contentType 2 the card type decides whether a two-sided card is
 * complete or which hint comes next, and showMorePhoto then refreshes the photo strip.
 */
package com.wx.scan.light.ui.camera

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.wx.scan.light.R

class PhotoSavedRunnable(val outer: TakePictureCallback) : Runnable {
    override fun run() {
        // photos must already be non-null. The path is added before the count check so the new
        // photo counts: with numberTip 3 and two earlier photos, this one opens the preview.
        outer.activity.photos!!.add(outer.file.absolutePath)
        // Enough photos taken, or single-shot mode: go straight to the preview
        if (outer.activity.photos != null && outer.activity.photos!!.size == outer.activity.numberTip
                || outer.activity.findViewById<TextView>(R.id.rb_take_single).isSelected) {
            outer.activity.toPreview()
            // With contentType 2, the function tabs replace the single/more selector once the
            // preview opens.
            if (outer.activity.contentType == 2) {
                outer.activity.findViewById<LinearLayout>(R.id.rg_single_more).visibility = View.GONE
                outer.activity.findViewById<TabLayout>(R.id.tab_function)
                        .visibility = View.VISIBLE
            }
        } else {
            // Multi-shot layout: hint shown, mode toggles hidden, thumbnail area shown.
            outer.activity.findViewById<TextView>(R.id.tv_take_more_tip).visibility = View.VISIBLE
            outer.activity.findViewById<TextView>(R.id.rb_take_single).visibility = View.GONE
            outer.activity.findViewById<RadioButton>(R.id.rb_take_more).visibility = View.GONE
            outer.activity.findViewById<FrameLayout>(R.id.fy_more).visibility = View.VISIBLE
            if (outer.activity.contentType == 2) {
                outer.activity.findViewById<TextView>(R.id.album_button_one).visibility = View.GONE
                outer.activity.findViewById<LinearLayout>(R.id.rg_single_more).visibility = View.VISIBLE
                // The counter is reset to 0/2 and hidden; only the two-sided card branch below
                // shows it again, as 1/2.
                outer.activity.findViewById<TextView>(R.id.tv_number).text = "0/2"
                outer.activity.findViewById<TextView>(R.id.tv_number).visibility = View.GONE

                // Two-sided cards preview once both sides are taken; otherwise prompt for the next side
                if ((outer.activity.cardType!!.contains("身份证")||outer.activity.cardType!!.contains("户口本(双拼)")
                        ||outer.activity.cardType!!.contains("卡证(双拼)")) && outer.activity.photos!!.size == 2) {
                    // Reached with exactly two photos, such as the second side of an ID card;
                    // showMorePhoto below still runs after this preview.
                    outer.activity.toPreview()
                } else if (outer.activity.cardType!!.contains("身份证") && outer.activity.photos!!.size == 1) {
                    // After the first side, the guide overlay switches to the image for the card's
                    // next side; each contains check is tried in order, so the first matching type
                    // wins.
                    outer.activity.findViewById<ImageView>(R.id.iv_market).setImageResource(R.mipmap.ic_card_id_font)
                } else if (outer.activity.cardType!!.contains("户口本(双拼)") && outer.activity.photos!!.size == 1) {
                    outer.activity.findViewById<ImageView>(R.id.iv_market).setImageResource(R.mipmap.ic_hukou_four)
                } else if (outer.activity.cardType!!.contains("卡证(双拼)") && outer.activity.photos!!.size == 1) {
                    outer.activity.findViewById<TextView>(R.id.tv_number).visibility = View.VISIBLE
                    outer.activity.findViewById<TextView>(R.id.tv_number).text = "1/2"
                }
            }
            // Runs on every path that did not take the first preview branch.
            outer.activity.showMorePhoto()
        }
    }
}
