/*
 * Shows a captured photo, sends a compressed copy to a translation request through the view model,
 * and shows the translated image, which comes back as Base64. initView reads the intent extras and
 * calls startTranslation. startTranslation compresses the first photo path with Luban, gets a
 * token through QSMOcrUtilSup and calls mViewModel.getTranslation. The observers in startObserve
 * then react to either mViewModel.translation or tanslationsError, switching button visibility and
 * filling translatedBitmap. Saving writes that bitmap to a file and inserts a FileDaoBean, then
 * finishes with result 999 once mViewModel.status reports the insert tag. Retaking opens the
 * camera with request 600, and on result 601 the first path is replaced and translation runs
 * again.
 */
package com.wx.scan.light.ui.camera

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Base64
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.wx.scan.light.R
import com.wx.scan.light.bean.TranslationResponse
import com.wx.scan.light.dao.FileDaoBean
import com.wx.scan.light.dao.Photo
import com.wx.scan.light.dialog.CommonTipDialog
import com.wx.scan.light.dialog.ProgressDialogDD
import com.wx.scan.light.dialog.TranslationDialog
import com.wx.scan.light.ext.saveBitmap
import com.wx.scan.light.ext.getMutil
import com.wx.scan.light.ext.getMultPart
import com.wx.scan.light.ui.base.QSMBaseVMActivity
import com.wx.scan.light.ui.zsscan.QSMFileUtilSup
import com.wx.scan.light.ui.zsscan.QSMOcrUtilSup
import com.wx.scan.light.util.MmkvUtil
import com.wx.scan.light.util.RxUtils
import com.wx.scan.light.util.StatusBarUtil
import com.wx.scan.light.util.ToastUtils
import com.wx.scan.light.vm.QSMCameraViewModel

import java.io.File
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.TimeUnit

import androidx.lifecycle.Observer
import org.koin.androidx.viewmodel.ext.android.getViewModel

import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

import okhttp3.RequestBody

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

/**
 * 翻译界面
 */
class TranslationActivity : QSMBaseVMActivity<QSMCameraViewModel>() {
    /**
     * Timer started by downTime that hides the switch hint. It is disposed before a new one starts
     * from a tap or a retake, and again in onDestroy.
     */
    private var progressDisposable: Disposable? = null
    /**
     * Shared by the retake confirmation and the back confirmation, so each caller resets its
     * title, message and confirm listener every time it shows the dialog.
     */
    private var commonTipDialog: CommonTipDialog? = null
    /**
     * Failure dialog from showTip, built once and reused. Confirming it finishes the activity.
     */
    private var commonTipDialogJS: CommonTipDialog? = null
    private var translationDialog: TranslationDialog? = null
    private var photos: Photo? = null
    private var from: String = "auto"
    private var to: String = "en"
    private var fromTxt: String = "自动检测"
    private var toTxt: String = "英语"
    /**
     * Base64 image from the translation response. Null or empty means there is no usable
     * translation, and the error observer resets it to "".
     */
    private var pasteImg: String? = null
    private var translatedBitmap: Bitmap? = null
    /**
     * 1 while the translated bitmap is on screen and 0 while the original photo is. The tap toggle
     * flips it and downTime picks the hint text from it.
     */
    private var type: Int = 1
    /**
     * Read from the intent, passed back to the camera on retake, and stored as the type of the
     * saved record.
     */
    private var contentType = 0
    private var dialog: ProgressDialogDD? = null


    private fun downTime(type: Int) {
        this.type = type
        findViewById<TextView>(R.id.tv_qh).visibility = View.VISIBLE
        if (this.type == 1)
            findViewById<TextView>(R.id.tv_qh).text = "点击图片切换原图"
        else
            findViewById<TextView>(R.id.tv_qh).text = "点击图片切换译图"
        // intervalRange(0, 4, 0, 1, SECONDS) emits 0, 1, 2 and 3 at 0, 1, 2 and 3 seconds, then
        // completes. The hint therefore stays visible for about three seconds before doOnComplete
        // hides it on the main thread.
        progressDisposable = Observable.intervalRange(0, 4, 0, 1, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread()).doOnNext {

        }.doOnComplete {
            findViewById<TextView>(R.id.tv_qh).visibility = View.GONE
        }.subscribe()
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_translation
    }

    override fun initData() {
    }

    /**
     * Resolved through Koin, with no qualifier and no parameters.
     */
    override fun initVM(): QSMCameraViewModel {
        return getViewModel(
            QSMCameraViewModel::class,
            null,
            null
        )
    }

    override fun initView(savedInstanceState: Bundle?) {
        val topLy = findViewById<RelativeLayout>(R.id.rl_top)
        StatusBarUtil.setPaddingSmart(this, topLy)
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            showBackTip()
        }
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            showBackTip()
        }
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            showBackTip()
        }
        // Replaces the default language codes and labels with the extras and shows the labels in
        // the header.
        intent?.let {
            photos = it.getParcelableExtra<Photo>("photos")
            contentType = it.getIntExtra("contentType", 0)
            from = it.getStringExtra("from").toString()
            to = it.getStringExtra("to").toString()
            fromTxt = it.getStringExtra("fromTxt").toString()
            toTxt = it.getStringExtra("toTxt").toString()
            findViewById<TextView>(R.id.tv_form).text = fromTxt
            findViewById<TextView>(R.id.tv_to).text = toTxt
        }
        // Only when a Photo extra exists is its first path shown and translation started. The !!
        // assumes the paths list is present.
        photos?.let {
            Glide.with(this).load(it.paths!!.get(0)).into(findViewById<ImageView>(R.id.iv_translation_content))
            startTranslation()
        }

        // Confirming the retake opens QSMCameraNewActivity for request 600. The new photo arrives
        // in onActivityResult.
        RxUtils.doubleClick(findViewById<TextView>(R.id.tv_agin_shoot), object : RxUtils.OnEvent {
            override fun onEventClick() {
                if (null == commonTipDialog)
                    commonTipDialog =
                        CommonTipDialog(this@TranslationActivity, "重拍替换", "重拍替换将删除当前图片，确定重拍吗？")

                commonTipDialog?.setConfirmListen(object : CommonTipDialog.OnClickListen {
                    override fun onClickConfrim() {
                        val intent =
                            Intent(this@TranslationActivity, QSMCameraNewActivity::class.java)
                        intent.putExtra("contentType", contentType)
                            .putExtra("isagin", 1)
                            .putExtra("isSelectorqNumber", 1)
                        startActivityForResult(intent, 600)
                    }
                })
                // The dialog may have been created by showBackTip with other texts, so the title
                // and message are set again each time.
                commonTipDialog?.show()
                commonTipDialog?.setTitle("重拍替换")
                commonTipDialog?.setType("重拍替换将删除当前图片，确定重拍吗？")

            }
        })

        RxUtils.doubleClick(findViewById<TextView>(R.id.tv_save), object : RxUtils.OnEvent {
            override fun onEventClick() {
                // Saving needs both the Base64 string and a successfully decoded bitmap. Otherwise
                // the failure tip is shown, and confirming it closes the screen.
                if (pasteImg.isNullOrEmpty() || null == translatedBitmap) {
                    showTip()
                } else {
                    if (!isLoad)
                        showView()
                }
            }
        })
        RxUtils.doubleClick(findViewById<ImageView>(R.id.iv_translation_content), object : RxUtils.OnEvent {
            override fun onEventClick() {
                // Taps do nothing until a translation exists. With type 1, Glide reloads the
                // original and type becomes 0. With type 0, the translated bitmap is shown again
                // and type becomes 1. The hint timer is then restarted for the new state.
                if (pasteImg.isNullOrEmpty() || null == translatedBitmap) {

                } else {
                    if (type == 1) {
                        photos?.let {
                            Glide.with(this@TranslationActivity).load(it.paths!!.get(0))
                                .into(
                                    findViewById<ImageView>(R.id.iv_translation_content)
                                )
                        }
                        type = 0
                    } else {
                        findViewById<ImageView>(R.id.iv_translation_content).setImageBitmap(
                            translatedBitmap
                        )
                        type = 1
                    }
                    if (null != progressDisposable)
                        progressDisposable?.dispose()
                    downTime(type)
                }
            }
        })
        // The language dialog is created once with the view model. Choosing a pair stores the new
        // codes and labels and runs startTranslation again on the current photo.
        RxUtils.doubleClick(findViewById<RelativeLayout>(R.id.ly_translation), object : RxUtils.OnEvent {
            override fun onEventClick() {
                if (null == translationDialog) {
                    translationDialog = TranslationDialog(this@TranslationActivity, mViewModel)
                }
                translationDialog?.showDialog(supportFragmentManager)
                translationDialog?.setOnSelectButtonListener(object :
                    TranslationDialog.OnSelectContentListener {
                    override fun sure(mfrom: String, mto: String, mfromTxt: String, mtoTxt: String) {
                        from = mfrom
                        to = mto
                        fromTxt = mfromTxt
                        toTxt = mtoTxt
                        findViewById<TextView>(R.id.tv_form).text = fromTxt
                        findViewById<TextView>(R.id.tv_to).text = toTxt
                        startTranslation()
                    }
                })
            }
        })
    }

    /**
     * Hides the retake and save actions and shows the close button and the scanner view while the
     * request runs. The observers in startObserve undo this on success or failure.
     */
    fun startTranslation() {
        findViewById<TextView>(R.id.tv_agin_shoot).visibility = View.GONE
        findViewById<TextView>(R.id.tv_save).visibility = View.GONE
        findViewById<ImageView>(R.id.iv_close).visibility = View.VISIBLE
        findViewById<QSMAutoScannerView>(R.id.scanner_view).setText("")
        findViewById<QSMAutoScannerView>(R.id.scanner_view).visibility = View.VISIBLE
        // ignoreBy(100) tells Luban to leave images under about 100 KB uncompressed. The listener
        // receives the resulting file either way.
        Luban.with(this).load(photos!!.paths!!.get(0)).ignoreBy(100)
            .setCompressListener(object : OnCompressListener {
                override fun onStart() {
                }

                override fun onSuccess(file: File) {
                    // A null second argument asks QSMOcrUtilSup for a token. The request is built
                    // only inside the callback, so nothing is sent until onResult runs.
                    QSMOcrUtilSup.initOcr(
                        this@TranslationActivity,
                        null, object : QSMOcrUtilSup.TokenListener {
                            // With a null or empty token no request is sent, and the failure tip
                            // is shown.
                            override fun onResult(token: String?) {
                                // Multipart text fields for the request: the current from and to
                                // codes, plus fixed values for v and paste. The compressed image
                                // goes in the part named "image".
                                val hashMap = HashMap<String, RequestBody>()
                                hashMap["from"] = from.getMutil()
                                hashMap["to"] = to.getMutil()
                                hashMap["v"] = "3".getMutil()
                                hashMap["paste"] = "1".getMutil()
                                if (!token.isNullOrEmpty()) {
                                    mViewModel.getTranslation(
                                        token,
                                        hashMap,
                                        file.getMultPart("image")
                                    )
                                } else mViewModel.tanslationsError.value = true

                            }

                        }
                    )
                }

                // A compression failure reaches the same error observer as a missing token.
                override fun onError(e: Throwable) {
                    mViewModel.tanslationsError.value = true
                }

            }).launch()
    }

    override fun startObserve() {
        mViewModel.translation.observe(this, Observer<TranslationResponse> {
            // pasteImg is overwritten on every response. An empty value leaves the screen in its
            // in-progress state, with no success handling.
            pasteImg = it.pasteImg
            if (!pasteImg.isNullOrEmpty()) {
                findViewById<TextView>(R.id.tv_agin_shoot).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_save).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_close).visibility = View.GONE
                findViewById<QSMAutoScannerView>(R.id.scanner_view).visibility = View.GONE
                ToastUtils.showShort("翻译成功")
                val decodedBytes = Base64.decode(pasteImg,Base64.DEFAULT)

                // BitmapFactory returns null when the bytes are not a decodable image, so
                // translatedBitmap can be null even with pasteImg set. Save and the tap toggle check
                // both.
                translatedBitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.size)
                findViewById<ImageView>(R.id.iv_translation_content).setImageBitmap(translatedBitmap)
                // The translated image is now on screen, so the hint starts in state 1 and the
                // next tap shows the original.
                downTime(1)
            }
        })
        mViewModel.tanslationsError.observe(this, Observer<Boolean> {
            // Clearing pasteImg and translatedBitmap makes the save and toggle checks fail
            // afterwards. The actions return to their in-progress visibility before the failure
            // tip appears.
            if (it) {
                translatedBitmap = null
                pasteImg = ""
                findViewById<TextView>(R.id.tv_agin_shoot).visibility = View.GONE
                findViewById<TextView>(R.id.tv_save).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_close).visibility = View.VISIBLE
                showTip()
            }
        })
    }

    /**
     * Used by the close and back buttons and by the system back key. The shared dialog gets this
     * screen's texts and a listener that finishes the activity.
     */
    private fun showBackTip() {
        if (null == commonTipDialog)
            commonTipDialog = CommonTipDialog(this@TranslationActivity, "提示", "返回将放弃已拍摄页面，确认返回吗？")

        commonTipDialog?.setConfirmListen(object : CommonTipDialog.OnClickListen {
            override fun onClickConfrim() {
                finish()
            }
        })

        commonTipDialog?.show()
        commonTipDialog?.setTitle("提示")
        commonTipDialog?.setType("返回将放弃已拍摄页面，确认返回吗？")
    }

    private var isLoad = false

    /**
     * 翻译失败dialog
     */
    private fun showTip() {
        // Built once and cached. Its confirm listener is set after show, and confirming always
        // ends the screen.
        if (null == commonTipDialogJS)
            commonTipDialogJS =
                CommonTipDialog(this@TranslationActivity, "", "没有检测到您要翻译的文字，请确认拍摄文字清晰，语言方向正确", false)

        commonTipDialogJS?.show()
        commonTipDialogJS?.setConfirmListen(object : CommonTipDialog.OnClickListen {
            override fun onClickConfrim() {
                finish()
            }
        })
    }

    /**
     * 保存图片到本地
     */
    private fun showView() {
        save()
    }

    /**
     * The file name is the current time in milliseconds plus .png, and QSMFileUtilSup.getSaveFile
     * turns that name into the target file. Everything below depends on translatedBitmap being
     * non-null.
     */
    private fun save() {
        if (null == dialog)
            dialog = ProgressDialogDD(this@TranslationActivity, 1)
        dialog?.showDialog(supportFragmentManager)
        var fileName = "${System.currentTimeMillis()}.png"
        val filePath = QSMFileUtilSup.getSaveFile(this, fileName)
        translatedBitmap?.let {
            // saveBitmap reports success as a Boolean. On false the progress dialog is dismissed
            // and a short toast is shown.
            if (it.saveBitmap(filePath)) {
                // New record: not a folder, level 0, title copied from the original photo,
                // creation time now. images holds a JSON array with the one saved path, such as
                // ["/dir/name.png"].
                var dao = FileDaoBean()
                dao.folder = false
                dao.title = photos!!.title
                dao.creatTime = System.currentTimeMillis()
                dao.level = 0
                dao.type = contentType
                val paths = ArrayList<String>()
                paths.add(filePath.getAbsolutePath())
                val images = Gson().toJson(paths)
                dao.images = images
                mViewModel.insertFile(dao, "translation_save_insert")
                // The insert finishes asynchronously, so the activity waits for status to carry
                // its own tag. It then sets the MMKV refresh flag, returns result 999 and closes.
                mViewModel.status.observe(this, Observer<String> {
                    if (it.equals("translation_save_insert")) {
                        dialog?.dismiss()
                        MmkvUtil.set("isrefresh", true)
                        val intent = Intent()
                        setResult(999, intent)
                        finish()
                    }
                })
            } else {
                dialog?.dismiss()
                ToastUtils.showShort("保存失败")
            }
        }

    }


    /**
     * Any exception in this method, including from the !! assertions on a missing extra, is caught
     * and ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            super.onActivityResult(requestCode, resultCode, data)
            if (requestCode == 600 && resultCode == 601) {
                if (data != null) {
                    val photo = data.getParcelableExtra<Photo>("photos")!!
                    // Replaces the first path of the existing Photo in place, so startTranslation
                    // and save use the new image while keeping the original title.
                    photos!!.paths!!.set(0, photo.paths!!.get(0))
                    if (photo.paths != null) {
                        if (photo.paths!!.size > 0) {
                            photos?.let {
                                Glide.with(this).load(it.paths!!.get(0)).into(
                                    findViewById<ImageView>(R.id.iv_translation_content)
                                )
                                // Cancels any running hint timer and resets the hint to its state
                                // 1 text, hidden, before translating the new photo.
                                if (null != progressDisposable)
                                    progressDisposable?.dispose()
                                findViewById<TextView>(R.id.tv_qh).text = "点击图片切换原图"
                                findViewById<TextView>(R.id.tv_qh).visibility = View.GONE
                                startTranslation()
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * The system back key goes through the same confirmation as the close and back buttons.
     */
    override fun onBackPressed() {
        showBackTip()
    }

    /**
     * Disposing stops the timer, so doOnComplete cannot touch tv_qh after the activity is
     * destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (null != progressDisposable)
            progressDisposable?.dispose()
    }
}
