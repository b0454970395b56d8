/*
 * Shows a consent dialog that asks the user to accept the privacy policy and the service agreement
 * before going on. showAgreementDialog builds it for an activity, stores the callback and records
 * that activity as the owner. onCreate then sets up the window, and initView fills the body text
 * with two tappable links that open web pages through Helper. The agree button reports onAgree and
 * closes the dialog, the cancel button reports onDelay, and the back key finishes the owner
 * activity rather than just closing the dialog.
 */
package com.wx.scan.light.ui.splash

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import com.wx.scan.light.R
import com.wx.scan.light.ui.web.WebHelper
import com.wx.scan.light.util.SpanUtils

/**
 * 描述: 用户服务协议和隐私政策确认弹窗
 */
class QSMAgreementDialog  : Dialog {

    /**
     * Must be set through setCallBack before either button is tapped, because both button
     * listeners use it with !!.
     */
    private var mCallBack: AgreementCallBack? = null

    interface AgreementCallBack {
        fun onAgree()
        fun onDelay()
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, theme: Int) : super(context, theme)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The no-title feature has to be requested before setContentView, since Android throws
        // once content has been added to the window.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dd__app_splash_dialog_agreement_sup)
        setCanceledOnTouchOutside(false)
        // A transparent window background lets the layout draw its own shape, and the MATCH_PARENT
        // width stretches the dialog across the screen while its height follows the content.
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        initView()
    }

    fun setCallBack(callBack: AgreementCallBack?) {
        this.mCallBack = callBack
    }

    private fun initView() {
            val tvTitle = findViewById<TextView>(R.id.tv_title)
            tvTitle.text = "欢迎使用" + context.getString(R.string.app_name)
            val tvAgreement= findViewById<TextView>(R.id.tv_agreement)
            //禁止点击spanText后背景变色
            tvAgreement.highlightColor=Color.TRANSPARENT
            // The body is built in pieces: plain text, then each bracketed title with its own
            // colour and ClickableSpan, and create() applies the finished text to the view.
            SpanUtils.with(findViewById<TextView>(R.id.tv_agreement))
                .append("我们非常重视对个人信息的保护，在您使用我们产品前，请仔细阅读")
                .append("《隐私政策》").setForegroundColor(Color.parseColor("#48C9E6"))
                .setClickSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        Helper.showPrivacy(context)
                    }

                    // Runs each time the span is drawn, keeping the link coloured and underlined.
                    override fun updateDrawState(ds: TextPaint) {
                        super.updateDrawState(ds)
                        ds.color = Color.parseColor("#48C9E6") //设置文字颜色
                        ds.isUnderlineText = true //设置下划线
                    }

                })
                .append("和").append("《用户服务协议》")
                .setForegroundColor(Color.parseColor("#48C9E6"))
                .setClickSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        Helper.showAgreement(context)
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        super.updateDrawState(ds)
                        ds.color = Color.parseColor("#48C9E6") //设置文字颜色
                        ds.isUnderlineText = true //设置下划线
                    }
                })
                .append("全部条款。点击\"同意\"视为您已同意上述协议的全部内容。").create()
            // Cancel does not dismiss the dialog; the callback handles it, and the splash screen
            // finishes the whole activity.
            findViewById<View>(R.id.tv_cancel).setOnClickListener {
                mCallBack!!.onDelay()
            }
            findViewById<View>(R.id.tv_agree).setOnClickListener {
                mCallBack!!.onAgree()
                dismiss()
            }

    }

    /**
     * Returns true for every key, so the dialog consumes all key presses. Back also finishes the
     * owner activity, which showAgreementDialog sets.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (this.ownerActivity != null) {
                ownerActivity!!.finish()
            }
        }
        return true
    }

    /**
     * Each method opens a web page by key and title, with the extra argument 1. The keys match the
     * ones under which the splash screen stores the downloaded agreement URLs.
     */
    object Helper {
        fun showAgreement(context: Context) {
            WebHelper.showWeb(context, "user_agreement", "用户协议", 1)
        }

        fun showPrivacy(context: Context) {
            WebHelper.showWeb(context, "privacy_agreement", "隐私政策", 1)
        }
    }

    companion object {

        /**
         * Does nothing when activity is null; otherwise it ties the dialog to that activity so
         * that the back key can finish it.
         */
        fun showAgreementDialog(activity: Activity?, callBack: AgreementCallBack?) {
            val dialog = activity?.let { QSMAgreementDialog(it) }
            if (dialog != null) {
                dialog.setCallBack(callBack)
                dialog.ownerActivity = activity!!
                dialog.show()
            }
        }
    }


}
