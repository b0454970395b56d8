/*
 * Shows a single-line text prompt whose title, hint and starting text come from the constructor or
 * setContent. The title also picks the input length limit and how an empty entry is handled. On
 * confirm, the trimmed text goes to onClickListen, and the field is then cleared. Because init()
 * ends by calling setContent, the constructor values reach the views only once BaseDialogDD calls
 * init().
 */
package com.wx.scan.light.dialog

import android.content.Context
import android.text.InputFilter
import android.widget.EditText
import android.widget.TextView

import com.wx.scan.light.R
import com.wx.scan.light.util.RxUtils
import com.wx.scan.light.util.ToastUtils

/**
 * The title is required; the hint and initial text (mContext) are optional.
 */
class EditContentDialog(
    context: Context,
    title: String,
    private var mHint: String? = null,
    private var mContext: String? = null
) :
    BaseDialogDD(context) {

    var onClickListen: OnClickListen? = null
    private val contentViewId = R.layout.dd_dialog_edit_content
    private var mTitle: String? = title


    override fun getContentViewId(): Int {
        return contentViewId
    }
    override fun setWidthScale(): Float {
        return 0.8f
    }


    /**
     * The limit comes from which phrase the title contains, checked in order: "添加水印" gives 30,
     * "新建文件夹" gives 8, and any other title (for example "重命名") gives 25.
     */
    private fun setMaxLeather() {
        if (mTitle?.contains("添加水印") == true) {
            findViewById<EditText>(R.id.tv_content).filters = arrayOf(InputFilter.LengthFilter(30))
        } else if (mTitle?.contains("新建文件夹") == true) {
            findViewById<EditText>(R.id.tv_content).filters = arrayOf(InputFilter.LengthFilter(8))
        } else {
            findViewById<EditText>(R.id.tv_content).filters = arrayOf(InputFilter.LengthFilter(25))
        }
    }

    override fun init() {
        findViewById<TextView>(R.id.tv_cancle).setOnClickListener { dismiss() }
        RxUtils.doubleClick(findViewById<TextView>(R.id.tv_confirm),
            object : RxUtils.OnEvent {
                override fun onEventClick() {
                    // With no listener set, the confirm button does nothing at all, not even
                    // dismiss.
                    onClickListen?.let {

                        // An entry that is empty after trimming gives a toast for folder or
                        // file-name titles and keeps the dialog open. A watermark title accepts it
                        // and passes an empty string. Any other title leaves the dialog unchanged.
                        if (findViewById<EditText>(R.id.tv_content).text.toString().trim()
                                .isEmpty()
                        ) {
                            if (mTitle?.contains("新建文件夹") == true) {
                                ToastUtils.showShort("文件夹名称不能为空")
                            } else if (mTitle?.contains("重命名") == true || mTitle?.contains("文件名") == true) {
                                ToastUtils.showShort("文件名称不能为空")
                            } else if (mTitle?.contains("添加水印") == true) {
                                // The order is dismiss, callback, then clear, so the text is read
                                // before it is wiped.
                                dismiss()
                                it.onClickConfrim(findViewById<EditText>(R.id.tv_content).text.toString().trim())
                                findViewById<EditText>(R.id.tv_content).setText("")

                            }
                        } else {
                            dismiss()
                            it.onClickConfrim(findViewById<EditText>(R.id.tv_content).text.toString().trim())
                            findViewById<EditText>(R.id.tv_content).setText("")

                        }

                    }
                }
            })
        // Applies the constructor values now that the views exist.
        setContent(mTitle, mHint, mContext)
    }

    /**
     * 确认监听
     */
    fun setConfirmListen(onClickListen: OnClickListen) {
        this.onClickListen = onClickListen
    }

    /**
     * All three fields are overwritten, nulls included, but a null argument leaves the matching
     * view as it is.
     */
    fun setContent(
        mTitle: String? = null,
        mHint: String? = null,
        mContext: String? = null
    ) {
        this.mTitle = mTitle
        this.mHint = mHint
        this.mContext = mContext
        // Runs after mTitle is assigned, so the limit follows the new title.
        setMaxLeather()
        if (mTitle != null) {
            findViewById<TextView>(R.id.tv_title).text = mTitle
        }
        if (mHint != null) {
            findViewById<EditText>(R.id.tv_content).setHint(mHint)
        }
        if (mContext != null) {
            findViewById<EditText>(R.id.tv_content).setText(mContext)
            // Puts the cursor after the text, e.g. "abc" gives selection 3.
            findViewById<EditText>(R.id.tv_content).setSelection(mContext.length)
        }

    }

    /**
     * Nothing? narrows the override's return type; these hooks always return null.
     */
    override fun setEnterAnim(): Nothing? {
        return null
    }

    override fun setExitAnim(): Nothing? {
        return null
    }

    interface OnClickListen {
        fun onClickConfrim(text: String)
    }
}
