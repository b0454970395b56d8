/*
 * Asks the user to confirm withdrawing consent to the privacy policy and user agreement. The
 * dialog takes its layout id, width scale and enter/exit animations from the BaseDialogDD
 * overrides, and init() wires the buttons and builds the message. Only the sure button reaches
 * onClickListen, and it then closes the dialog.
 */
package com.wx.scan.light.dialog

import android.animation.AnimatorSet
import android.content.Context
import android.widget.TextView

import com.wx.scan.light.R
import com.wx.scan.light.ext.click
import com.wx.scan.light.util.SpanUtils

/**
 * Describe:自定义二次提示弹窗
 */
class DeleteUserDialogDD(context: Context) : BaseDialogDD(context) {
    var onClickListen: OnClickListen? = null

    override fun getContentViewId(): Int {
        return R.layout.dd__dialog_delete_user
    }

    override fun init() {
        // Notifies the listener first, then dismisses; with no listener set it only closes.
        click(findViewById<TextView>(R.id.tv_sure)){
            onClickListen?.onClickSure()
            dismiss()
        }
        click(findViewById<TextView>(R.id.tv_cancel)){
            dismiss()
        }
        // SpanUtils builds the warning text into tv_content, inserting the app_name string
        // resource at three places so the message names the app.
        SpanUtils.with(findViewById<TextView>(R.id.tv_content))
            .append("撤销同意隐私政策及用户协议后，将清空当前所有信息并退出应用。如果您撤回对")
            .append(context.getString(R.string.app_name))
            .append("隐私政策的同意，我们将会停止收集您的个人信息，并按照法律规定删除应用所收集的个人信息，但其他法律法规对于个人信息保存期限有明确规定的除外。因为")
            .append(context.getString(R.string.app_name))
            .append("服务的提供依赖于必要的个人信息收集，如您撤销同意，则视为您不同意我们继续向您提供")
            .append(context.getString(R.string.app_name))
            .append("的服务。确定撤销?")
            .create()
    }

    /**
     * 0.8f is the width scale passed back to BaseDialogDD.
     */
    override fun setWidthScale(): Float {
        return 0.8f
    }

    /**
     * Both animation hooks return null.
     */
    override fun setEnterAnim(): AnimatorSet? {
        return null
    }

    override fun setExitAnim(): AnimatorSet? {
        return null
    }
    /**
     * 确认监听
     */
    fun setSureListen(onClickListen: OnClickListen) {
        this.onClickListen = onClickListen
    }

    interface OnClickListen {
        fun onClickSure()
    }

}
