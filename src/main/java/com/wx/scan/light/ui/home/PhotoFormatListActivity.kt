/*
 * Lists the device's media-store images in a single-column list after asking for storage
 * permissions, and opens the tapped image in the format conversion screen. initView sets up the
 * views and starts the permission request. A full grant runs getSystemPhotoList, which rebuilds
 * paths and gives that list to the adapter. A refusal shows a tip dialog that either asks again or
 * opens the app's settings page. toPreview wraps the chosen path in a Photo, starts the conversion
 * screen and closes this one. The "isFirst" flag is set true when the list opens and false once an
 * image is chosen.
 */
package com.wx.scan.light.ui.home

import android.annotation.SuppressLint
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.tbruyelle.rxpermissions2.RxPermissions
import com.wx.scan.light.R
import com.wx.scan.light.adapter.QSMPhotoFormatAdapter
import com.wx.scan.light.bean.PhotoAlbumBean
import com.wx.scan.light.dao.Photo
import com.wx.scan.light.dialog.ZmPermissionsTipDialogZm
import com.wx.scan.light.ui.base.QSMBaseActivity
import com.wx.scan.light.util.DateUtils
import com.wx.scan.light.util.MmkvUtil
import com.wx.scan.light.util.StatusBarUtil

import java.io.File

/**
 * 类说明：相册图片选择
 */
class PhotoFormatListActivity : QSMBaseActivity() {
   /**
    * Created on the first refusal and reused on later ones.
    */
   var zmPermissionsDialog : ZmPermissionsTipDialogZm?=null
    /**
     * Rebuilt by getSystemPhotoList; adapter positions index straight into it.
     */
    var paths = mutableListOf<PhotoAlbumBean>()
    private val mAdapter by lazy { QSMPhotoFormatAdapter(this) }
    val storagePermissions= arrayOf( android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE)

    override fun setLayoutId(): Int {
        return R.layout.activity_photo_album
    }
    override fun initView(savedInstanceState: Bundle?) {
        MmkvUtil.set("isFirst",true)
        findViewById<RecyclerView>(R.id.rv_photo_album).setBackgroundColor(resources.getColor(R.color.color_FFFFFF))
        val layoutTop = findViewById<View>(R.id.ly_top_title)
        StatusBarUtil.setPaddingSmart(this, layoutTop)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        findViewById<LinearLayout>(R.id.ly_buttom).visibility = View.GONE
        findViewById<RecyclerView>(R.id.rv_photo_album).layoutManager = LinearLayoutManager(this)
        checkAndRequestPermission()
        // Positions line up with paths because the adapter holds that same list.
        mAdapter.setOnItemClickListener { adapter, view, position ->
            //预览
            toPreview(position)
        }

    }

    override fun initData() {

    }

    @SuppressLint("CheckResult")
    private fun checkAndRequestPermission() {
        // requestEach emits once per permission in storagePermissions; they are reduced to one
        // answer: the first refused permission, else the last granted one.
        RxPermissions(this)
            .requestEach(*storagePermissions)
            .reduce { a, b -> if (a.granted) b else a }
            .subscribe { permission ->
                if (permission.granted) {
                    getSystemPhotoList(this)
                } else if (permission.shouldShowRequestPermissionRationale) {
                    // Action 1 means the user can still be asked again; action 2 means the request
                    // will no longer be shown.
                    showPermissionDialog(1)
                } else {
                    showPermissionDialog(2)
                }
            }
    }

    /**
     * The listener is replaced on each call, so the latest action decides what confirming does: 1
     * asks again, and any other value opens this app's details page in system settings.
     */
    private fun showPermissionDialog(action:Int){
       if(zmPermissionsDialog == null){
           zmPermissionsDialog = ZmPermissionsTipDialogZm(this@PhotoFormatListActivity)
       }
       zmPermissionsDialog!!.setOnSelectButtonListener(object :
           ZmPermissionsTipDialogZm.OnSelectQuitListener {

           override fun sure() {
               if(action==1){
                   checkAndRequestPermission()
               }else{//拒绝并且不在提示
                   val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                   intent.data = Uri.fromParts("package", packageName, null)
                   startActivity(intent)
               }
           }
       })
        zmPermissionsDialog!!.show()
    }
    /**
     * The chosen entry is wrapped as a one-image Photo. Its format and name go along as separate
     * extras. This activity finishes, so going back from the conversion screen does not return to
     * the list.
     */
    private fun toPreview(item: Int) {
        MmkvUtil.set("isFirst",false)
        val imgPaths = mutableListOf<String>()
        imgPaths.add(paths[item].path!!)
        // The same timestamp is used in the title and in the Photo, so the two match.
        var time = System.currentTimeMillis()
        val photo = Photo(
            imgPaths,
            "格式转换",
            "格式转换" + DateUtils.convertMsToDate(time),
            "",
            0,
            time
        )
        val intent = Intent(this, FormatConversionActivity::class.java).apply {
            putExtra("photos", photo)
            putExtra("format", paths[item].format)
            putExtra("name", paths[item].name)
        }
        startActivity(intent)
        finish()
    }

    /**
     * Queries every column of external images with no filter or sort order, so rows come back in
     * the provider's default order.
     */
    fun getSystemPhotoList(context: Context) {
        paths.clear()
        val mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val mContentResolver: ContentResolver = context.contentResolver

        val mCursor: Cursor?= mContentResolver.query(mImageUri, null, null, null,null)
        // An empty or null cursor stops early only when the SDK version reads below 14. A parse
        // failure is ignored. In other cases the loop below just finds no rows.
        if (mCursor == null || mCursor.count <= 0) {
            try {
                val sdkVersion = Build.VERSION.SDK
                if (sdkVersion!!.toInt() < 14) {
                    mCursor?.close()
                    return
                }
            } catch (e: Exception) {

            }
        }
        while (mCursor != null && mCursor.moveToNext()) {
            //获取文件路径
            val text: String =mCursor.getString(mCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA))
            var formatStr: String? = null
            // The extension is everything after the last '.' in the path, lowercased, e.g.
            // "/sdcard/IMG.PNG" gives "png"; a path with no dot yields the whole path and is
            // skipped.
            val substring = text.substring((text.lastIndexOf(".") + 1), text.length)
            formatStr = substring.lowercase()
            // The check is made on the lowercased extension, but the format stored below keeps the
            // file name's case: "IMG.PNG" passes and is stored with format "PNG".
            if(formatStr!="jpg" &&formatStr!="png" &&formatStr!="jpeg" &&formatStr!="bmp"){
                continue
            }
            val file = File(text)
            // Rows whose file no longer exists on disk are left out.
            if (file.exists()){
                val photoAlbumBean = PhotoAlbumBean()
                photoAlbumBean.path = text
                photoAlbumBean.name = file.name
                if (file.name.indexOf(".")!=-1){
                    photoAlbumBean.format = file.name.substring((file.name.lastIndexOf(".") + 1), file.name.length)
                }else{
                    photoAlbumBean.format = ""
                }
                paths.add(photoAlbumBean)
            }

        }
        mCursor?.close()

        // The adapter is attached only here, so the list stays empty until permission is granted.
        findViewById<RecyclerView>(R.id.rv_photo_album).adapter = mAdapter
        mAdapter.setNewInstance(paths)
    }
}
