/*
 * Shows a list of target image formats, hides the option that matches the current `format`, and
 * reports the label of the chosen option through `OnClickListen` when the user confirms. The
 * options are split across two `RadioGroup`s, `rg_format_one` and `rg_format_two`, so each
 * option's click handler clears the other group by hand to keep a single visible choice. The pick
 * is held in `action` until confirm. Confirm needs both a listener and a non-empty `action` before
 * it passes the pick on and closes the dialog.
 */
package com.wx.scan.light.dialog

import android.content.Context
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.wx.scan.light.R
import com.wx.scan.light.util.ToastUtils

/**
 * 图片格式选择 dialog
 */
class SelectionFormatDialog(context: Context, var format: String?) :
    BZeDialogDD(context) {

    //回调
    var onClickListen: OnClickListen? = null
    /**
     * Holds the trimmed label text of the last clicked option. It stays empty until a click, and
     * confirm refuses an empty value.
     */
    private var action = ""

    override fun getContentViewId(): Int = R.layout.dialog_selection_format

    override fun init() {

        val tv_title = findViewById<TextView>(R.id.tv_title)
        tv_title.text = "目标格式"
        val tv_cancle = findViewById<TextView>(R.id.tv_cancle)
        tv_cancle.setOnClickListener {
            dismiss()
        }
        // A null or unrecognised `format` hides nothing. A matching value hides that button, so
        // the user cannot convert a file to the format it already has.
        if (format != null) {
            when (format) {
                "jpg" -> findViewById<RadioButton>(R.id.rb_jpg).visibility = View.GONE
                "png" -> findViewById<RadioButton>(R.id.rb_png).visibility = View.GONE
                "bmp" -> findViewById<RadioButton>(R.id.rb_bmp).visibility = View.GONE
                "gif" -> findViewById<RadioButton>(R.id.rb_gif).visibility = View.GONE
                "webp" -> findViewById<RadioButton>(R.id.rb_webp).visibility = View.GONE
                "heic" -> findViewById<RadioButton>(R.id.rb_heic).visibility = View.GONE
            }
        }
        // The jpg, png, bmp and webp handlers all clear `rg_format_two`, so an earlier pick among
        // heic, gif or auto does not stay shown as checked.
        findViewById<RadioButton>(R.id.rb_jpg).setOnClickListener {
            // The stored value is the button's displayed label, not the lowercase key used in the
            // `when` above. It depends on the layout text.
            action = findViewById<RadioButton>(R.id.rb_jpg).text.toString().trim()
            val rg_format_two = findViewById<RadioGroup>(R.id.rg_format_two)
            rg_format_two.clearCheck()
        }
        findViewById<RadioButton>(R.id.rb_png).setOnClickListener {
            action = findViewById<RadioButton>(R.id.rb_png).text.toString().trim()
            val rg_format_two = findViewById<RadioGroup>(R.id.rg_format_two)
            rg_format_two.clearCheck()
        }
        findViewById<RadioButton>(R.id.rb_bmp).setOnClickListener {
            action = findViewById<RadioButton>(R.id.rb_bmp).text.toString().trim()
            val rg_format_two = findViewById<RadioGroup>(R.id.rg_format_two)
            rg_format_two.clearCheck()
        }
        findViewById<RadioButton>(R.id.rb_webp).setOnClickListener {
            action = findViewById<RadioButton>(R.id.rb_webp).text.toString().trim()
            val rg_format_two = findViewById<RadioGroup>(R.id.rg_format_two)
            rg_format_two.clearCheck()
        }
        // The heic, gif and auto handlers clear `rg_format_one` instead, which mirrors the
        // handlers above.
        findViewById<RadioButton>(R.id.rb_heic).setOnClickListener {
            action = findViewById<RadioButton>(R.id.rb_heic).text.toString().trim()
            val rg_format_one = findViewById<RadioGroup>(R.id.rg_format_one)
            rg_format_one.clearCheck()
        }
        findViewById<RadioButton>(R.id.rb_gif).setOnClickListener {
            action = findViewById<RadioButton>(R.id.rb_gif).text.toString().trim()
            val rg_format_one = findViewById<RadioGroup>(R.id.rg_format_one)
            rg_format_one.clearCheck()
        }
        findViewById<RadioButton>(R.id.rb_auto).setOnClickListener {
            action = findViewById<RadioButton>(R.id.rb_auto).text.toString().trim()
            val rg_format_one = findViewById<RadioGroup>(R.id.rg_format_one)
            rg_format_one.clearCheck()
        }
        val tv_confirm = findViewById<TextView>(R.id.tv_confirm)
        tv_confirm.setOnClickListener {
            // If no listener is set, the confirm tap does nothing: no toast appears and the dialog
            // stays open.
            onClickListen?.run {
                if (action.isEmpty()) {
                    ToastUtils.showShort("请选择转换格式")
                } else {
                    // The callback runs before `dismiss()`, so the listener sees the choice while
                    // the dialog is still showing.
                    onClickConfrim(action)
                    dismiss()
                }
            }
        }
    }

    // 设置回调监听方法
    fun setConfirmListen(onClickListen: OnClickListen) {
        // Does the same as assigning `onClickListen` directly. Call it before the user can tap
        // confirm.
        this.onClickListen = onClickListen
    }

    override fun setEnterAnim(): Nothing? {
        return null
    }

    override fun setExitAnim(): Nothing? {
        return null
    }

    /**
     * The base dialog receives this 0.8 scale.
     */
    override fun setWidthScale(): Float {
        return 0.8f
    }

    // 可点击监听接口
    interface OnClickListen {
        /**
         * `action` is the label text stored by the option handlers.
         */
        fun onClickConfrim(action: String)
    }


}
