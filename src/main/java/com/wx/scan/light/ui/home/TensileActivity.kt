/*
 * Shows a photo passed in the intent. The "下一步" action compresses it, fetches a token and sends
 * the image as Base64 to the view model's stretchRestore request. The result comes back through
 * stretchRestoreData in startObserve, where it is decoded, saved as a PNG and inserted as a
 * FileDaoBean, and the insert's id then triggers toComplate. toComplate relabels the right button
 * to "重命名", so later clicks rename the stored record instead. Any failure dismisses the progress
 * dialog and shows a tip whose confirm closes the screen, and progress is reported as steps 0, 1
 * and 2 of 2.
 */
package com.wx.scan.light.ui.home

import android.os.Bundle
import android.util.Base64
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.wx.scan.light.R
import com.wx.scan.light.dao.FileDaoBean
import com.wx.scan.light.dao.Photo
import com.wx.scan.light.dialog.CommonTipDialog
import com.wx.scan.light.dialog.EditContentDialog
import com.wx.scan.light.dialog.ProgressDialogDD
import com.wx.scan.light.ext.saveBitmap
import com.wx.scan.light.ui.base.QSMBaseVMActivity
import com.wx.scan.light.ui.zsscan.QSMFileUtilSup
import com.wx.scan.light.ui.zsscan.QSMOcrUtilSup
import com.wx.scan.light.util.MmkvUtil
import com.wx.scan.light.util.QSMFileUtils
import com.wx.scan.light.util.RxUtils
import com.wx.scan.light.util.StatusBarUtil
import com.wx.scan.light.vm.QSMCameraViewModel
import android.graphics.BitmapFactory
import java.io.File
import org.koin.androidx.viewmodel.ext.android.getViewModel
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

class TensileActivity : QSMBaseVMActivity<QSMCameraViewModel>() {
    override fun setLayoutId(): Int {
        return R.layout.activity_tensile
    }

    /**
     * Read from the "photos" extra; later code uses photos!!.paths!![0], so the restore and rename
     * paths need it present with at least one path.
     */
    var photos: Photo? = null
    /**
     * Created once on the first "下一步" click and reused; the failure handlers call showTip only
     * inside its let, so they rely on it already existing.
     */
    var progressDialog: ProgressDialogDD? = null
    /**
     * Stays null until a restored image is saved; the rename branch dereferences it, and that
     * branch is reachable only after toComplate has run, which happens after this is set.
     */
    var photoDaoBean: FileDaoBean? = null
    var isLoad = false
    override fun initVM(): QSMCameraViewModel = getViewModel()
    /**
     * Built once with the title shown at the first rename; later clicks reuse it and only replace
     * its confirm listener.
     */
    var editContentDialog: EditContentDialog? = null
    override fun initData() {
    }

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_top))
        intent?.let {
            photos = intent.getParcelableExtra("photos")
        }
        photos?.let {
            Glide.with(this)
                    .load(photos!!.paths!![0])
                    .into(findViewById<ImageView>(R.id.iv_tensile_content))
        }

        // Stores the "isFirst" flag in MMKV before closing.
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            MmkvUtil.set("isFirst", true)
            finish()
        }
        findViewById<TextView>(R.id.tv_title).text = "图像恢复"

        findViewById<TextView>(R.id.tv_right).text = "下一步"
        // The right button has two modes chosen by its current trimmed label: "下一步" starts
        // restoration and "重命名" opens the rename dialog; toComplate switches from the first to the
        // second.
        RxUtils.doubleClick(findViewById(R.id.tv_right), object : RxUtils.OnEvent {
            override fun onEventClick() {
                val financeJs = findViewById<TextView>(R.id.tv_right).text.toString()
                if (financeJs.trim().toString() == "下一步") {
                    if (progressDialog == null) {
                        progressDialog = ProgressDialogDD(
                            this@TensileActivity,
                            2
                        )
                    }
                    progressDialog!!.showDialog(supportFragmentManager)
                    // Step 0 of 2; startObserve raises it to 1 after the insert request and to 2
                    // when the inserted id arrives.
                    progressDialog?.updateProgress(0, 2)
                    startTensile()

                } else if (findViewById<TextView>(R.id.tv_right).text.toString().trim() == "重命名") {
                    if (editContentDialog == null) {
                        editContentDialog = EditContentDialog(
                            this@TensileActivity,
                            "重命名",
                            findViewById<TextView>(R.id.tv_title).text.toString().trim(),
                            photos!!.title
                        )
                    }
                    editContentDialog!!.setConfirmListen(object : EditContentDialog.OnClickListen {
                        override fun onClickConfrim(content: String) {
                            // Empty input is ignored, leaving the title and the stored record
                            // unchanged.
                            if (content.isNotEmpty()) {
                                photoDaoBean!!.title = content
                                mViewModel.updateFile(
                                    photoDaoBean!!,
                                    "update_tensile_insert"
                                )
                                // The tag passed to updateFile is matched against status, so only
                                // this update's completion sets the "isrefresh" flag and shows the
                                // new title.
                                mViewModel.status.observe(this@TensileActivity, Observer {
                                    if (it == "update_tensile_insert") {
                                        MmkvUtil.set("isrefresh", true)
                                        findViewById<TextView>(R.id.tv_title).text = content
                                    }
                                })
                            }
                        }
                    })
                    editContentDialog!!.show()

                }

            }
        })
    }
    var commonTipDialogJS: CommonTipDialog? = null
    /**
     * The dialog is built once; confirming it finishes the activity, so each failure path ends the
     * screen once the tip is confirmed.
     */
    private fun showTip() {
        if (commonTipDialogJS == null) {
            commonTipDialogJS = CommonTipDialog(this, "", "图片恢复失败", false)
        }
        commonTipDialogJS!!.show()
        commonTipDialogJS!!.setConfirmListen(object : CommonTipDialog.OnClickListen {
            override fun onClickConfrim() {
                finish()
            }
        })
    }

    override fun startObserve() {
        mViewModel.stretchRestoreData.observe(this, Observer {
            // Both a null and an empty image string go to the failure branch below.
            if (it?.image != null && it?.image!!.isNotEmpty()) {
                var files = ArrayList<String>()

                //拉伸结果
                var bytes = Base64.decode(it!!.image, Base64.DEFAULT)
                // The response image is Base64 text; decoding it gives the bytes of the restored
                // picture, which are then turned into a bitmap.
                val bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)

               // The name is the current millisecond count followed by ".png", so each save writes
               // a new file.
               val file= QSMFileUtilSup.getSaveFile(this,System.currentTimeMillis().toString() + ".png");
                //保存文件
                if (bmp.saveBitmap(file)) {

                    // The record is a non-folder entry at level 0 with type 4, titled after the
                    // source photo.
                    photoDaoBean = FileDaoBean()
                    photoDaoBean!!.folder = false
                    photoDaoBean!!.title = photos!!.title
                    photoDaoBean!!.creatTime = System.currentTimeMillis()
                    photoDaoBean!!.level = 0
                    photoDaoBean!!.type = 4
                    files.add(
                        file.getAbsolutePath()
                    )
                    // Gson turns the one-path list into a JSON array string, for example
                    // ["/dir/1.png"].
                    photoDaoBean!!.images = Gson().toJson(files)
                    mViewModel.insertFile(photoDaoBean!!, "save_tensile_insert")
                    // When the insert reports its id, the id is copied into the record that the
                    // rename branch later updates, progress reaches 2 of 2, and the view switches
                    // to the saved result.
                    mViewModel.id.observe(this, Observer {
                        photoDaoBean!!.id = it.toInt()
                        progressDialog?.let {
                            it.updateProgress(2, 2)
                            it.dismiss()
                        }
                        toComplate(file.absolutePath)
                    })
                    // Runs right after the insert request and before the id callback, marking step
                    // 1 of 2.
                    progressDialog?.updateProgress(1, 2)
                } else {
                    progressDialog?.let {
                        it.dismiss()
                        showTip()
                    }
                }

            } else {
                progressDialog?.let {
                    it.dismiss()
                    showTip()
                }
            }
        })
    }


    private fun startTensile() {
        // Luban compresses the first photo path, with ignoreBy(100) skipping files under 100 KB;
        // success leads to the token request, an error to the failure tip.
        var tensileTask = Luban.with(this@TensileActivity)
        var bitmap = photos!!.paths!![0]
        tensileTask.load(bitmap)
        tensileTask.ignoreBy(100);
        tensileTask.setCompressListener(object : OnCompressListener {
            override fun onStart() {

            }

            override fun onSuccess(file: File) {
                QSMOcrUtilSup.initOcr(
                    this@TensileActivity,
                    null,
                    object : QSMOcrUtilSup.TokenListener {
                        override fun onResult(token: String?) {
                            try {
                                //token成功
                                var bytes = QSMFileUtils.readFileByBytes(photos!!.paths!![0])
                                val base64Str = Base64.encode(bytes, Base64.NO_WRAP)
                                var options = HashMap<String, String>()
                                options.put("image", String(base64Str))
                                // With a null or empty token, no request is sent: the failure
                                // tip is shown.
                                if (token != null && token.isNotEmpty()) {
                                    mViewModel.stretchRestore(
                                        token,
                                        options
                                    )

                                } else {
                                    progressDialog?.dismiss()
                                    showTip()
                                }
                            } catch (e: java.lang.Exception) {
                                // Any failure while reading or encoding closes the progress dialog
                                // and shows the failure tip.
                                e.printStackTrace()
                                progressDialog?.let {
                                    it.dismiss()
                                    showTip()
                                }
                            }

                        }
                    })

            }

            override fun onError(e: Throwable) {
                progressDialog?.dismiss()
                showTip()
            }

        })
        // Compression starts only here, after the listener is attached.
        tensileTask.launch()
    }

    /**
     * Besides showing the saved image, relabelling the right button to "重命名" moves later clicks
     * onto the rename branch, and the back icon changes to the home image.
     */
    private fun toComplate(path: String) {
        findViewById<TextView>(R.id.tv_right).text = "重命名"
        findViewById<ImageView>(R.id.iv_back).setImageResource(R.mipmap.ic_home_back)
        findViewById<TextView>(R.id.tv_title).text = photos!!.title
        Glide.with(this)
                .load(path)
                .into(findViewById<ImageView>(R.id.iv_tensile_content))

    }


}
