/*
 * Lets the user pick images from the device's MediaStore and hands them back, copied into app
 * storage, as a Photo result. initView reads the launch extras to set the selection limit and then
 * asks for storage permission; once granted, getSystemPhotoList fills paths and binds it to the
 * adapter. Taps on an item's choose icon toggle selection through the adapter and keep
 * isSelectorNumber in step with it. The next-step button runs showProgress, which copies every
 * chosen file and then calls toPreview to set result code 701 and finish. The adapter's entries,
 * their isChoose flags and the isSelectorNumber counter are the state that ties these steps
 * together.
 */
package com.wx.scan.light.ui.camera

import android.annotation.SuppressLint
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions

import com.wx.scan.light.R
import com.wx.scan.light.adapter.QSMChoosePictureAdapter
import com.wx.scan.light.bean.PhotoAlbumBean
import com.wx.scan.light.dao.Photo
import com.wx.scan.light.dialog.ProgressDialogDD
import com.wx.scan.light.dialog.ZmPermissionsTipDialogZm
import com.wx.scan.light.ext.copySdcardFile
import com.wx.scan.light.ui.base.QSMBaseActivity
import com.wx.scan.light.ui.zsscan.QSMFileUtilSup
import com.wx.scan.light.util.DateUtils
import com.wx.scan.light.util.RxUtils
import com.wx.scan.light.util.StatusBarUtil
import com.wx.scan.light.util.ToastUtils

import java.io.File
import java.util.ArrayList
import java.util.Locale

import io.reactivex.functions.Consumer

class QSMPhotoAlbumActivity : QSMBaseActivity() {
    /**
     * Carried into the Photo result, as an empty string when null; initView also uses it to pick
     * numberTip.
     */
    var cardType: String? = null
    /**
     * Picks the label in toPreview (0 to 4, anything else gives an empty label); 4 also switches
     * the list to single selection.
     */
    var contentType = 0
    var dialog: ProgressDialogDD? = null
    var isLoad = false
    /**
     * How many images are selected; the click listener keeps it, and showProgress uses it as the
     * copy target and the progress total.
     */
    var isSelectorNumber = 0
    /**
     * Read from the launch intent; it replaces numberTip when isagin is non-zero.
     */
    var isSelectorqNumber = 0
    var isagin = 0
    var zmPermissionsDialog: ZmPermissionsTipDialogZm? = null
    var paths: MutableList<PhotoAlbumBean> = ArrayList<PhotoAlbumBean>()
    private val mAdapter: QSMChoosePictureAdapter by lazy {
        QSMChoosePictureAdapter(this@QSMPhotoAlbumActivity)
    }
    /**
     * Absolute paths of the copies made by showProgress; a new list is created at the start of
     * each run.
     */
    var photos: MutableList<String> = ArrayList()
    /**
     * Upper limit on selected images: 20 by default, 2 for some card types, or isSelectorqNumber
     * when isagin is set.
     */
    var numberTip = 20
    val storagePermissions = arrayOf("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE")

    @SuppressLint("CheckResult")
    private fun checkAndRequestPermission() {
        RxPermissions(this)
            .requestEach(*this.storagePermissions)
            // One answer for both: the first refused permission, else the last granted one.
            .reduce { a, b -> if (a.granted) b else a }
            .subscribe(object :
                Consumer<Permission> {
                override fun accept(result: Permission) {
                    if (result.granted) {
                        this@QSMPhotoAlbumActivity.getSystemPhotoList(this@QSMPhotoAlbumActivity)
                    } else if (result.shouldShowRequestPermissionRationale) {
                        this@QSMPhotoAlbumActivity.showPermissionDialog(1)
                    } else {
                        this@QSMPhotoAlbumActivity.showPermissionDialog(2)
                    }
                }
            })
    }

    /**
     * One dialog instance is created lazily and reused; each call replaces its listener so the
     * button follows the latest mode.
     */
    private fun showPermissionDialog(mode: Int) {
        if (this.zmPermissionsDialog == null) {
            this.zmPermissionsDialog = ZmPermissionsTipDialogZm(this)
        }
        this.zmPermissionsDialog!!.setOnSelectButtonListener(
            object : ZmPermissionsTipDialogZm.OnSelectQuitListener {
                override fun sure() {
                    if (mode == 1) {
                        this@QSMPhotoAlbumActivity.checkAndRequestPermission()
                    } else {
                        // Open the app's system settings page so the permission can be granted manually
                        val intent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
                        intent.setData(Uri.fromParts("package", this@QSMPhotoAlbumActivity.packageName, null))
                        this@QSMPhotoAlbumActivity.startActivity(intent)
                    }
                }
            }
        )
        this.zmPermissionsDialog!!.show()
    }

    @SuppressLint("SuspiciousIndentation")
    private fun showProgress() {
        this.photos = ArrayList<String>()
        if (this.dialog == null) {
            this.dialog = ProgressDialogDD(this)
        }
        this.dialog!!.showDialog(getSupportFragmentManager())
        updateProgress(0)
        val size = paths.size
        var count = 0
        for (i in 0 until size) {
            if (paths.get(i).isChoose) {
                val path: CharSequence? = paths.get(i).path
                if (!(path == null || path.length == 0) && File(paths.get(i).path).exists()) {
                    val copy: File? = QSMFileUtilSup.getSaveFile(
                        this,
                        System.currentTimeMillis().toString() + "_" + i + ".jpg"
                    )
                    val sourcePath = paths.get(i).path
                    copySdcardFile(sourcePath, copy!!.absolutePath)
                    photos.add(copy.absolutePath)
                    count++
                    updateProgress(count)
                    // The preview opens here once the number of copied files equals
                    // isSelectorNumber. Entries skipped by the path and exists check above do not
                    // count toward it: with any skipped, it opens after the loop.
                    if (photos.size == isSelectorNumber) {
                        if (this.dialog != null) {
                            this.dialog!!.dismiss()
                        }
                        toPreview()
                    }
                }
            }
        }
        // Covers skipped entries. For example, with 3 selected and 1 file gone, 2 copies are made,
        // the check in the loop never matches, and the preview opens here with those 2. With none
        // copied, a toast is shown instead.
        if (photos.size < isSelectorNumber) {
            this.dialog?.dismiss()
            if (photos.isEmpty()) ToastUtils.showShort("请选择图片") else toPreview()
        }
    }

    private fun showView() {
        showProgress()
    }

    private fun toPreview() {
        // The label starts both the Photo's first text field and its name, which adds the
        // formatted current time.
        val fileName: String = when (this.contentType) {
            0 -> "文档扫描"
            1 -> "文字提取"
            2 -> "电子证件"
            3 -> "扫描二维码"
            4 -> "拍照翻译"
            else -> ""
        }
        val currentTimeMillis = System.currentTimeMillis()
        val intent = Intent()
        intent.putExtra(
            "photos",
            Photo(
                this.photos, fileName,
                fileName + DateUtils.convertMsToDate(currentTimeMillis),
                if (this.cardType == null) "" else this.cardType!!,
                0,
                currentTimeMillis
            )
        )
        // Result code 701 is how the caller tells this result apart; the Photo travels under the
        // "photos" key.
        setResult(701, intent)
        finish()
    }

    /**
     * Runs on the UI thread and only redraws when the inner dialog is showing, so calls made
     * before it appears are dropped.
     */
    private fun updateProgress(count: Int) {
        runOnUiThread {
            if (this.dialog != null) {
                if (this.dialog!!.dialog != null) {
                    if (this.dialog!!.dialog!!.isShowing) {
                        this.dialog!!.updateProgress(count, this.isSelectorNumber)
                    }
                }
            }
        }
    }

    fun getSystemPhotoList(context: Context) {
        // Cleared first so a repeat call after a new permission grant does not duplicate entries.
        this.paths.clear()
        val uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val contentResolver: ContentResolver = context.getContentResolver()
        val query: Cursor? =
            contentResolver.query(uri, null, null, null, null)
        if (query == null || query.getCount() <= 0) {
            try {
                if (Build.VERSION.SDK.toInt() < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    query?.close()
                    return
                }
            } catch (unused: Exception) {
            }
        }
        while (true) {
            if (query == null || !query.moveToNext()) {
                break
            }
            val path: String = query.getString(query.getColumnIndexOrThrow("_data"))
            // Takes the text after the last dot and lowercases it, e.g. "/x/IMG.JPG" gives "jpg".
            // A path with no dot yields the whole path, which then fails the extension test.
            val extension: String =
                path.substring(path.lastIndexOf(".") + 1, path.length).lowercase(Locale.getDefault())
            if ((extension.equals("jpg") || extension.equals("png") || extension.equals("jpeg") || extension.equals(
                    "bmp"
                ))
                && File(path).exists()
            ) {
                val bean = PhotoAlbumBean()
                bean.path = path
                this.paths.add(bean)
            }
        }
        try {
            query?.close()
        } catch (unused2: Exception) {
        }
        val recyclerView: RecyclerView = findViewById(R.id.rv_photo_album)
        // Binding happens after the scan, so the list appears only once the whole cursor has been
        // read.
        recyclerView.setAdapter(mAdapter)
        mAdapter.setNewInstance(this.paths)
    }

    override fun initView(bundle: Bundle?) {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        val intent: Intent? = getIntent()
        if (intent != null) {
            this.contentType = intent.getIntExtra("contentType", 0)
            this.isSelectorqNumber = intent.getIntExtra("isSelectorqNumber", 0)
            this.isagin = intent.getIntExtra("isagin", 0)
            val stringExtra: String? = intent.getStringExtra("cardType")
            if (stringExtra != null) {
                this.cardType = stringExtra
                // Card types not listed here keep the default limit of 20.
                when (stringExtra) {
                    "卡证(双拼)", "身份证", "户口本(双拼)" -> this.numberTip = 2
                    "卡证", "护照", "户口本", "行驶证", "银行卡", "驾驶证" -> this.numberTip = 20
                }
            }
            // A non-zero isagin replaces the limit with the count passed by the caller, whatever
            // the card type set.
            if (this.isagin != 0) {
                this.numberTip = this.isSelectorqNumber
            }
        }
        StatusBarUtil.setPaddingSmart(this, findViewById(R.id.ly_top_title))
        checkAndRequestPermission()
        mAdapter.setOnItemChildClickListener(object :
            OnItemChildClickListener {
            override fun onItemChildClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                if (view.getId() == R.id.iv_choose_state) {
                    // Single-select mode: the adapter keeps just this item selected, so the count
                    // is fixed at 1.
                    if (contentType == 4) {
                        mAdapter.updateSingleItems(position);
                        isSelectorNumber = 1;
                    } else {
                        // At the limit, a tap on an unselected item is refused, but tapping a
                        // selected item to clear it still works.
                        if(isSelectorNumber == numberTip && !paths.get(position).isChoose
                            && contentType != 4){
                            ToastUtils.showShort("最多支持选择"+numberTip+"张")
                        }else{
                            mAdapter.updateItems(position);
                            // Reads the flag after updateItems has toggled it, so the counter
                            // moves in the same direction as the change.
                            if(paths.get(position).isChoose){
                                isSelectorNumber = isSelectorNumber + 1;
                            }else {
                                isSelectorNumber = isSelectorNumber - 1;
                            }
                        }
                    }
                    findViewById<TextView>(R.id.tv_selector_number).setText("已选择图片"+isSelectorNumber+"张")
                }
            }
        })
        RxUtils.doubleClick(findViewById(R.id.tv_next_step), object : RxUtils.OnEvent {
            override fun onEventClick() {
                // Copying starts only with at least one selection; isLoad can also block it.
                if (this@QSMPhotoAlbumActivity.isSelectorNumber > 0) {
                    if (!this@QSMPhotoAlbumActivity.isLoad) {
                        this@QSMPhotoAlbumActivity.showView()
                    }
                } else {
                    ToastUtils.showShort("请选择图片")
                }
            }
        })
    }

    override fun initData() {
    }

    override fun setLayoutId(): Int {
        return R.layout.dd_activity_photo_album
    }
}
