/*
 * Reads the feedback form, device ANDROID_ID and app version into a FeedbackBean and passes it to
 * the view model through getFeedback. The reply arrives through the feedback LiveData registered
 * in startObserve, is shown as a toast, and closes the activity. The layout id and the Koin view
 * model are supplied to the base activity through the two overrides.
 */
package com.wx.scan.light.ui.mine

import android.os.Bundle
import android.provider.Settings
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import com.wx.scan.light.R
import com.wx.scan.light.bean.FeedbackBean
import com.wx.scan.light.ui.base.QSMBaseVMActivity
import com.wx.scan.light.util.QSMAppUtils
import com.wx.scan.light.util.RxUtils
import com.wx.scan.light.util.StatusBarUtil
import com.wx.scan.light.util.ToastUtils
import com.wx.scan.light.vm.QSMFeedbackViewModel
import org.koin.androidx.viewmodel.ext.android.getViewModel

/**
 * 问题反馈：内容与联系方式提交到后台，后台的答复以提示显示后关闭页面
 */
class FeedbackActivityScanKJ : QSMBaseVMActivity<QSMFeedbackViewModel>() {

    override fun setLayoutId(): Int = R.layout.dd__activity_feedback_sup

    override fun initVM(): QSMFeedbackViewModel = getViewModel()

    override fun startObserve() {
        // Only an accepted feedback reaches here; the view model drops failed answers.
        mViewModel.feedback.observe(this, Observer {
            // A null reply falls back to the default success text.
            ToastUtils.showShort(it ?: "提交成功")
            finish()
        })
    }

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_top))
        findViewById<TextView>(R.id.tv_title).text = "问题反馈"
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
    }

    override fun initData() {
        // Submission runs through RxUtils.doubleClick's onEventClick rather than a plain click
        // listener.
        RxUtils.doubleClick(findViewById<TextView>(R.id.tv_submit), object : RxUtils.OnEvent {
            override fun onEventClick() {
                mViewModel.getFeedback(FeedbackBean().apply {
                    deviceId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
                    // Both fields are read at click time; empty text is sent as an empty string
                    // with no check here.
                    content = findViewById<EditText>(R.id.et_content).text.toString()
                    contactInformation = findViewById<EditText>(R.id.et_contact).text.toString()
                    appVersion = QSMAppUtils.getAppVersionName()
                    // The source tag is a fixed value.
                    appSource = "qsm"
                })
            }
        })
    }
}
