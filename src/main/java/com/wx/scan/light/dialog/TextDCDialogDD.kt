/*
 * Dialog that lets the user pick one of three export formats and, on confirm, writes content to a
 * file through QSMFileUtilSup and passes the returned path to the listener. initView wires each
 * format row so that a click stores the row's code in type and restyles all three icons. The
 * confirm button reads type only at click time, so the last row clicked decides the format.
 * onCreate must inflate ps_dialog_text_dc_sup before initView, because every findViewById call and
 * the icon fields depend on that layout.
 */
package com.wx.scan.light.dialog

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.wx.scan.light.R
import com.wx.scan.light.ui.zsscan.QSMFileUtilSup
import com.wx.scan.light.util.RxUtils


/**
 * Shows three format rows (pdf, doc, txt) and a confirm button; the confirm button writes content
 * to a file of the chosen format (txt when none is chosen) and hands the path to listener.
 */
class TextDCDialogDD(private val activity: Activity, private val id: Long? = 0, private val content: String? = null) :
    Dialog(activity, R.style.UpdateDialog) {


    /**
     * Icon views cached by initView and restyled on every row click; they stay null until onCreate
     * has run.
     */
    private var ivPdf: ImageView? = null
    private var ivDoc: ImageView? = null
    private var ivTxt: ImageView? = null
    var listener: OnSelectButtonListener? = null

    //1pdf,2wod,3txt
    private var type: Int = 0

    /**
     * Receives the path that QSMFileUtilSup.writeTxtToFile returns after confirm.
     */
    public interface OnSelectButtonListener {
        fun sure(path: String)
    }

    private fun initView() {
        ivPdf = findViewById(R.id.iv_pdf)
        ivDoc = findViewById(R.id.iv_doc)
        ivTxt = findViewById(R.id.iv_txt)

        val rl_pdf: View = findViewById<RelativeLayout>(R.id.rl_pdf)
        RxUtils.doubleClick(rl_pdf, object : RxUtils.OnEvent {
            override fun onEventClick() {
                // type stays 0 until some row is clicked, and that 0 is what confirm passes on in
                // that case.
                type = 1

                // Only the clicked row's icon gets rb_choose_pop1 and the other two get iv_dc, so
                // exactly one icon shows as chosen at a time.
                ivPdf!!.setBackgroundResource(R.mipmap.rb_choose_pop1)
                ivDoc!!.setBackgroundResource(R.mipmap.iv_dc)
                ivTxt!!.setBackgroundResource(R.mipmap.iv_dc)
            }
        })
        val rl_doc: View = findViewById<RelativeLayout>(R.id.rl_doc)
        RxUtils.doubleClick(rl_doc, object : RxUtils.OnEvent {
            override fun onEventClick() {
                type = 2

                ivPdf!!.setBackgroundResource(R.mipmap.iv_dc)
                ivDoc!!.setBackgroundResource(R.mipmap.rb_choose_pop1)
                ivTxt!!.setBackgroundResource(R.mipmap.iv_dc)
            }
        })
        val rl_txt: View = findViewById<RelativeLayout>(R.id.rl_txt)
        RxUtils.doubleClick(rl_txt, object : RxUtils.OnEvent {
            override fun onEventClick() {
                type = 3

                ivPdf!!.setBackgroundResource(R.mipmap.iv_dc)
                ivDoc!!.setBackgroundResource(R.mipmap.iv_dc)
                ivTxt!!.setBackgroundResource(R.mipmap.rb_choose_pop1)
            }
        })
        // 确定
        val tvSure: View = findViewById<TextView>(R.id.tv_sure)
        RxUtils.doubleClick(tvSure, object : RxUtils.OnEvent {
            override fun onEventClick() {
                if (listener != null) {
                    listener?.let {
                        // The file is written only when a listener is set, and id must be non-null
                        // here because of the !! (it defaults to 0). For example, clicking pdf
                        // then txt leaves type at 3 when this runs.
                        val path = QSMFileUtilSup.writeTxtToFile(activity, id!!, content, type)

                        it.sure(path)
                    }
                }
                // dismiss runs whether or not a listener was set, so confirming without one just
                // closes the dialog.
                dismiss()
            }
        })

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ps_dialog_text_dc_sup)
        setCanceledOnTouchOutside(true)
        setCancelable(true)
        // The dialog is centred and its window background is transparent.
        window!!.attributes.gravity = Gravity.CENTER
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Runs after setContentView, since it looks up views in that layout.
        initView()
    }

    fun setOnSelectButtonListener(listener: OnSelectButtonListener?) {
        this.listener = listener
    }
}
