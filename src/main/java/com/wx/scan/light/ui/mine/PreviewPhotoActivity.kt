/*
 * Shows one photo full screen. It reads a Photo parcel from the "photos" intent extra, loads its
 * first path into the image view with Glide, and closes on the back button. The top bar is padded
 * for the status bar before anything loads.
 */
package com.wx.scan.light.ui.mine

import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import com.bumptech.glide.Glide
import com.wx.scan.light.R
import com.wx.scan.light.dao.Photo
import com.wx.scan.light.ui.base.QSMBaseVMActivity
import com.wx.scan.light.util.StatusBarUtil
import com.wx.scan.light.vm.QSMCameraViewModel
import org.koin.androidx.viewmodel.ext.android.getViewModel

class PreviewPhotoActivity : QSMBaseVMActivity<QSMCameraViewModel>() {
    var photos:Photo?=null
    override fun setLayoutId(): Int {
        return R.layout.activity_preview_photo
    }

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_top))
        val intent = intent
        if (intent != null) {
            photos =
                intent.getParcelableExtra("photos")
            // When the extra is present, its paths must hold at least one entry; only the first
            // one is displayed.
            if (photos != null)  Glide.with(this)
                .load(photos!!.paths!![0]).into(findViewById<ImageView>(R.id.iv_translation_content))
        }
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
    }

    override fun initVM(): QSMCameraViewModel {
        return getViewModel(QSMCameraViewModel::class, null, null)
    }


    override fun initData() {

    }

    override fun startObserve() {

    }

}
