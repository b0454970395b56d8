/*
 * Lets the user save a set of scanned pages, which arrive in the launch intent as a Photo with a
 * title and page paths. It can also save the pages to the photo album, or share them as images or
 * as a PDF. The save-location dialog fills id, datas, level, positon, childPositon and
 * childDatasAll. On completion, toComplate uses those fields either to insert a new top-level
 * record or to rewrite the child list of a chosen folder and update that folder's record. toNext
 * then waits on the view model's LiveData before it closes the progress dialog and moves on. The
 * progress dialog is shared by every long step, and updateProgress always reports against the page
 * count of photos.
 */
package com.wx.scan.light.ui.home

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.wx.scan.light.R
import com.wx.scan.light.dao.FileDaoBean
import com.wx.scan.light.dao.Photo
import com.wx.scan.light.dialog.CommonTipDialog
import com.wx.scan.light.dialog.EditContentDialog
import com.wx.scan.light.dialog.FileButtomDialogDD
import com.wx.scan.light.dialog.ProgressDialogDD
import com.wx.scan.light.dialog.ZmPermissionsTipDialogZm
import com.wx.scan.light.ext.copySdcardFile
import com.wx.scan.light.ui.base.QSMBaseVMActivity
import com.wx.scan.light.ui.zsscan.QSMShareFileScan
import com.wx.scan.light.util.MmkvUtil
import com.wx.scan.light.util.QSMFileUtils
import com.wx.scan.light.util.RxUtils
import com.wx.scan.light.util.StatusBarUtil
import com.wx.scan.light.util.ToastUtils
import com.wx.scan.light.vm.QSMCameraViewModel

import java.io.File
import java.lang.reflect.Type

import com.tbruyelle.rxpermissions2.RxPermissions

import org.koin.androidx.viewmodel.ext.android.getViewModel

import androidx.lifecycle.Observer

/**
 * Expects a "photos" Parcelable extra with at least one page path; onCreate-time code dereferences
 * it without null checks in several places.
 */
class QSMScanSaveActivity:QSMBaseVMActivity<QSMCameraViewModel>(){
    private var fileButtomDialog:FileButtomDialogDD ?=null
    private var  photos: Photo?=null
    private var editContentDialog:EditContentDialog?=null
    private var commonTipDialog: CommonTipDialog?=null
    /**
     * Holds the id chosen in the save dialog; after an insert it is replaced with the new row id,
     * which is passed to the completion screen.
     */
    private var id=0
    private var datas:MutableList<FileDaoBean> = mutableListOf()
    /**
     * 0 saves at the top level, 1 inside the folder datas[positon], and 2 inside a subfolder of
     * that folder.
     */
    private var level=0
    private var positon=0
    /**
     * Indexes childDatas, which holds only the folder entries of datas[positon], not all of its
     * children.
     */
    private var childPositon=0
    private var childDatas:MutableList<FileDaoBean> = mutableListOf()
    private var dialog: ProgressDialogDD?=null
    private var childDatasAll:MutableList<FileDaoBean> = mutableListOf()
    private var childTwoDatasAll:MutableList<FileDaoBean> = mutableListOf()
    /**
     * Copied from the intent into every record created here; a value of 5 finishes without opening
     * the completion screen.
     */
    private var contentType=0
    private var cardType:String?=null
    private var isComplate=false

    private var permissionDialog: ZmPermissionsTipDialogZm ?= null

    private var isLoad=false


    override fun initVM(): QSMCameraViewModel{
        return getViewModel(QSMCameraViewModel::class, null, null)
    }

    override fun initData() {
    }

    override fun startObserve() {
    }

    /**
     * Both storage permissions are requested together, and saving to the album needs both of them
     * granted.
     */
    val storagePermissions = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )


    @SuppressLint("CheckResult")
    private fun checkAndRequestPermission(type: Int) {
        RxPermissions(this).requestEach(
            *storagePermissions
        )
            // One answer for both: the first refused permission, else the last granted one.
            .reduce { a, b -> if (a.granted) b else a }
            .subscribe(
                {
                    // The type argument selects the action after a grant; only 1 (save to album)
                    // is handled, and other values do nothing.
                    if (it.granted) {
                        when(type){
                            1->{saveAlbum()}
                        }
                    } else if (it.shouldShowRequestPermissionRationale) {
                        // Whether or not the system would still show a rationale, the same dialog
                        // opens; it leads to the app settings screen.
                        showWaringDialog()
                    } else {
                        showWaringDialog()
                    }
                })
    }

    /**
     * Builds a top-level record from photos, with the page paths stored as a JSON array string,
     * and passes it to the insert path.
     */
    private fun insertFile(){
        val file=FileDaoBean()
        file.setFolder(false)
        file.setTitle(photos!!.getTitle())
        file.setCreatTime(System.currentTimeMillis())
        // The Photo gets the record's creation time and level, so the completion screen receives
        // matching values.
        photos!!.setCreatTime(file.getCreatTime()!!)
        photos!!.setLevel(0)
        file.setLevel(0)
        file.setType(contentType)
        file.setCardType(cardType?:"")
        val strList: MutableList<String> = mutableListOf()
        // Copies the paths one by one and advances the progress bar per page, ending at
        // pages/pages.
        for (i  in photos!!.getPaths()!!.indices) {
            strList.add(photos!!.getPaths()!![i])
            updateProgress(i+1)
        }
        val gson = Gson()
        val data: String = gson.toJson(strList)
        file.setImages(data)
        insertFile(file)
    }


    /**
     * Goes straight to the shared helper without showing the progress dialog, so the
     * updateProgress calls only have an effect if that dialog is already showing.
     */
    private fun saveAlbum() {
        if (photos!=null){
            saveAlbum(this, photos!!.getPaths()!!) { updateProgress(it) }
        }
    }

    companion object {
        /**
         * Each page is copied into a folder named after the app under the root path. The copy is
         * then handed to the media scanner, which registers it with MediaStore. The folder is
         * created on first use.
         */
        fun saveAlbum(context: Context, paths: List<String>, updateProgress: (Int) -> Unit) {
            val file = File(QSMFileUtils.getRootPath().path  + "/" + context.getResources().getString(R.string.app_name))
            updateProgress(0)
            for (i in paths.indices) {
                // Progress is reported before each copy, so for 3 pages the sequence is 0, 1, 2,
                // 3.
                updateProgress(i+1)
                if (!file.exists()){
                    file.mkdirs()
                }
                // The timestamp plus the page index keeps names distinct within one run, for
                // example 1700000000000_0.png and 1700000000000_1.png.
                val newFileName: File = File(file, System.currentTimeMillis().toString() + "_" + i + ".png")
                copySdcardFile(paths[i],newFileName.getAbsolutePath())
                MediaScannerConnection.scanFile(context, arrayOf(newFileName.getAbsolutePath()), arrayOf("image/png"), null)
            }
            ToastUtils.showShort("保存成功")
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Pads the top bar below the status bar.
        StatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_top))
        findViewById<ImageView>(R.id.iv_back).setImageResource(R.mipmap.ic_home_back)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { showBackTip() }

        // Reads all launch extras once; the thumbnail shows only the first page, so getPaths()
        // must not be empty.
        intent?.let {
            photos=it.getParcelableExtra<Photo>("photos")
            contentType=it.getIntExtra("contentType",0)
            cardType=it.getStringExtra("cardType")
            photos?.let {photo->
                findViewById<TextView>(R.id.tv_title).setText(photo.getTitle())
                Glide.with(this).load(photo.getPaths()!![0]).into(findViewById<ImageView>(R.id.iv_photo))
            findViewById<TextView>(R.id.tv_photo_number).setText("${photo.getPaths()!!.size}")}
        }

        findViewById<TextView>(R.id.tv_title).setOnClickListener {
            if (editContentDialog==null){
                // The dialog is created once with the title at that moment, but the confirm
                // listener is re-registered on every click.
                editContentDialog= EditContentDialog(this,"重命名","重命名",photos!!.getTitle())
            }
            editContentDialog!!.setConfirmListen(object : EditContentDialog.OnClickListen{
                override fun onClickConfrim(content: String) {
                    // An empty name is ignored, so the title never becomes blank.
                    if (content.length!=0){
                        findViewById<TextView>(R.id.tv_title).setText(content)
                        photos?.setTitle(content)
                    }
                }
            })
            editContentDialog!!.show()
        }
        findViewById<TextView>(R.id.tv_save_index).setOnClickListener {
        // A new bottom dialog is built on every click; its save callback is the only source of the
        // location fields used by toComplate.
        fileButtomDialog= FileButtomDialogDD(this,mViewModel)
            fileButtomDialog!!.showNow(getSupportFragmentManager(),"fileButtomDialog")
            fileButtomDialog!!.setOnSelectSaveListener(object : FileButtomDialogDD.OnSelectSaveListener {
                override fun save(
                    id_2: Int,
                    mdatas: MutableList<FileDaoBean>,
                    level: Int,
                    positon: Int,
                    childpositon: Int,
                    mchildDatasAll: MutableList<FileDaoBean>,
                    mchildTwoDatasAll: MutableList<FileDaoBean>
                ) {
                    // Lists and indexes are kept as references; toComplate later mutates datas and
                    // childDatasAll in place.
                    id=id_2
                    datas=mdatas
                    this@QSMScanSaveActivity.level=level
                    this@QSMScanSaveActivity.positon=positon
                    this@QSMScanSaveActivity.childPositon=childpositon
                    this@QSMScanSaveActivity.childDatasAll=mchildDatasAll
                    this@QSMScanSaveActivity.childTwoDatasAll=mchildTwoDatasAll
                    // The button label shows the chosen destination: a fixed home label for level
                    // 0, the folder title for level 1, or the subfolder title for level 2.
                    if (this@QSMScanSaveActivity.level==0){
                        findViewById<TextView>(R.id.tv_save_index).setText("文档首页")
                    }else if (this@QSMScanSaveActivity.level==1){
                        findViewById<TextView>(R.id.tv_save_index).setText(
                            "${mdatas[this@QSMScanSaveActivity.positon].getTitle()}"
                        )
                    }else{
                        // childDatas is rebuilt from the folder's JSON with only folder entries
                        // kept, so childPositon counts folders only; children [doc, FolderX] with
                        // childPositon 0 select FolderX.
                        childDatas.clear()
                        if (mdatas[positon].getFileDaoBeans()==null||mdatas[positon].getFileDaoBeans()!!.isEmpty()){

                        }else{
                        val type: Type = object : TypeToken<List<FileDaoBean?>?>() {}.getType()
                        val data = Gson().fromJson<Any>(datas[positon].getFileDaoBeans(), type) as MutableList<FileDaoBean>
                        if (data.size>0){
                            for (t in data.indices) {
                                 if (data[t].isFolder()){
                                     childDatas.add(data[t])
                                 }
                            }
                        }
                        // If the folder's JSON was empty, childDatas stays empty and the label is
                        // left unchanged.
                        findViewById<TextView>(R.id.tv_save_index).setText(
                            "${childDatas[this@QSMScanSaveActivity.childPositon].getTitle()}"
                        )}
                    }
                }

            })

        }
        RxUtils.doubleClick(findViewById(R.id.tv_save_album),object :RxUtils.OnEvent {
            override fun onEventClick() {
                checkAndRequestPermission(1)
            }
        })
        RxUtils.doubleClick(findViewById(R.id.tv_share_photo),object :RxUtils.OnEvent {
            override fun onEventClick() {
                photos?.let {photo->
                    if (photo.getPaths()!!.size==1){
                        // A single page is shared as one file, and several pages as a list.
                        QSMShareFileScan.openFileByApp(this@QSMScanSaveActivity,File(photo.getPaths()!![0]))
                    }else{
                        val files: MutableList<File> = mutableListOf()
                        for (f in photo.getPaths()!!.indices){
                            files.add(File(photo.getPaths()!![f]))
                        }
                        QSMShareFileScan.openFileByApp(this@QSMScanSaveActivity,files)
                    }
                }
            }
        })
        RxUtils.doubleClick(findViewById(R.id.tv_share_pdf),object :RxUtils.OnEvent {
            override fun onEventClick() {
                photos?.let {photo->
                    val file = File(QSMFileUtils.getRootPath().path  + "/" + getResources().getString(R.string.app_name)+"/"+System.currentTimeMillis()+".pdf")

                    if (dialog==null){
                       dialog= ProgressDialogDD(this@QSMScanSaveActivity)
                    }

                    dialog!!.showDialog(getSupportFragmentManager())
                    updateProgress(0)
                    var count=0
                    // Every page is passed to imageToPDF with the same output path, one call per
                    // page, while the progress count advances.
                    for (i in photo.getPaths()!!.indices) {
                        count++
                        updateProgress(count)
                        QSMShareFileScan.imageToPDF(
                            photo.getPaths()!![i],
                            file.getAbsolutePath()
                        )
                    }

                    // After the loop, count equals the page count, so the dialog is dismissed; the
                    // PDF is opened only if a file was actually written.
                    if (count==photos!!.getPaths()!!.size){
                        if (dialog!=null){
                            dialog!!.dismiss()
                        }
                        if (file.exists()){
                        QSMShareFileScan.openPdfByApp(this@QSMScanSaveActivity,file)

                        }
                    }
                }
            }
        })
        RxUtils.doubleClick(findViewById(R.id.tv_complate),object :RxUtils.OnEvent {
            @SuppressLint("SuspiciousIndentation")
            override fun onEventClick() {
                if (!isLoad){
                   showView()
                }
            }
        })
    }

override fun setLayoutId(): Int = R.layout.dd_activity_scan_save



    /**
     * The system back action goes through the same confirmation as the back icon, so pages are not
     * dropped without asking.
     */
    override fun onBackPressed() {
        showBackTip()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * The dialog is reused; confirming finishes this screen without saving anything.
     */
    private  fun showBackTip(){
        if (commonTipDialog==null){
            commonTipDialog= CommonTipDialog(this,"提示","返回将放弃已拍摄页面，确认返回吗？")

        }

        commonTipDialog!!.setConfirmListen(object : CommonTipDialog.OnClickListen{
            override fun onClickConfrim() {
                finish()
            }
        })
        commonTipDialog!!.show()
        commonTipDialog!!.setType("返回将放弃已拍摄页面，确认返回吗？")

    }

    private fun showView(){
        toComplate()

    }

    /**
     * Created once and reused; confirming dismisses it and opens this app's system settings page,
     * with request code 799.
     */
    private fun showWaringDialog() {
        if (permissionDialog == null) {

        permissionDialog = this?.let { ZmPermissionsTipDialogZm(it) }

        }
        permissionDialog!!.setOnSelectButtonListener(object :
            ZmPermissionsTipDialogZm.OnSelectQuitListener {
            override fun sure() {
                permissionDialog!!.dismiss()
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                    data = Uri.fromParts("package", getPackageName(), null)
                }
                startActivityForResult(intent,799)
            }

        })
        permissionDialog!!.show()
    }

     private fun toComplate(){
        // The callbacks registered in toNext only open the next screen and finish once this flag
        // is true. It is set before the save starts: a quick save can publish its result while
        // toNext registers them, and they would then never act.
        isComplate=true
        if (dialog==null){
            dialog=ProgressDialogDD(this@QSMScanSaveActivity)
        }
        dialog!!.showDialog(getSupportFragmentManager())
        updateProgress(0)
        // If no location was ever chosen, datas is empty and the pages are saved as a top-level
        // record, the same as level 0.
        if (datas.size>0){

        if (level==0){
            insertFile()
        }else if (level==1){

            // At level 1 the new record is not a row of its own; it is appended to the JSON child
            // list of datas[positon].
            val parentFile = FileDaoBean()
            parentFile.setFolder(false)
            parentFile.setTitle(photos!!.getTitle())
            parentFile.setCreatTime(System.currentTimeMillis())
            photos!!.setCreatTime(parentFile.getCreatTime()!!)
            parentFile.setLevel(1)
            photos!!.setLevel(1)
            parentFile.setType(contentType)
            parentFile.setCardType(cardType?:"")
            val strList: MutableList<String> = mutableListOf()
            for (i  in photos!!.getPaths()!!.indices) {
                strList.add(photos!!.getPaths()!![i])
                updateProgress(i+1)

            }
            val gson = Gson()
            val data: String = gson.toJson(strList)
            parentFile.setImages(data)

            // The new record is added to childDatasAll, whose JSON then replaces the folder's
            // child list, and the existing folder row is updated.
            childDatas.add(parentFile)
            if (childDatasAll!=null){
                childDatasAll.add(parentFile)
            }
        datas[positon].setFileDaoBeans(gson.toJson(if (childDatasAll==null) childDatas else childDatasAll))
        updateFile(datas[this@QSMScanSaveActivity.positon])

        }else if (level==2){
            // At level 2 the record goes two levels down, into the child JSON of subfolder
            // childDatas[childPositon].
            val parentFile = FileDaoBean()
            parentFile.setFolder(false)
            parentFile.setTitle(photos!!.getTitle())
            parentFile.setCreatTime(System.currentTimeMillis())
            photos!!.setCreatTime(parentFile.getCreatTime()!!)
            parentFile.setLevel(2)
            photos!!.setLevel(2)
            parentFile.setType(contentType)
            parentFile.setCardType(cardType?:"")
            val strList: MutableList<String> = mutableListOf()
            for (i  in photos!!.getPaths()!!.indices) {
                strList.add(photos!!.getPaths()!![i])
                updateProgress(i+1)
            }
            val gson = Gson()
            val data: String = gson.toJson(strList)
            parentFile.setImages(data)
            val type: Type = object : TypeToken<List<FileDaoBean?>?>() {}.type
            var childFiles : MutableList<FileDaoBean> = arrayListOf()
            // An empty or absent child string starts a fresh list, so the first document in a
            // subfolder still gets stored.
            if (childDatas[childPositon].getFileDaoBeans() != null
                && childDatas[childPositon].getFileDaoBeans()!!.isNotEmpty()) {
                childFiles = gson.fromJson<Any>(childDatas[childPositon].getFileDaoBeans(), type) as MutableList<FileDaoBean>
            }
            childFiles.add(parentFile)
            childDatas[childPositon].setFileDaoBeans(gson.toJson(childFiles))

            // childDatas now holds the folders, including the updated one; the non-folder entries
            // of childDatasAll are appended after them to rebuild the parent's full child list.
            if (childDatasAll!=null&&childDatasAll.size>0){
               for (c in childDatasAll.indices){
                    if (!childDatasAll[c].isFolder()){
                        childDatas.add(childDatasAll[c])
                    }
               }
            }


            // Only the top-level row is written back; the subfolder change reaches the store
            // because it is nested inside this JSON.
            datas[positon].setFileDaoBeans(gson.toJson(childDatas))

            updateFile(datas[positon])
        }}else{
            insertFile()
        }


    }


    /**
     * Insert and update report through different LiveData, so each path passes toNext a tag that
     * marks which observer may act.
     */
    private fun insertFile(f: FileDaoBean){
        mViewModel.insertFile(f,"save_id_insert")
        toNext("save_id_insert")
    }

    private fun updateFile(f: FileDaoBean){
        mViewModel.updateFile(f,"save_update")
        toNext("save_update")
    }

    /**
     * Registers observers on both status and id each time it is called; each observer acts only
     * when its tag matches event, so the other one stays silent.
     */
    private fun toNext(event:String){
        mViewModel.status.observe(this, Observer<String> {
            if (event.equals("save_update")){
                // Sets a shared flag so other screens know to reload their lists after this save.
                MmkvUtil.set("isrefresh",true)
                if (dialog!=null){
                    dialog!!.dismiss()
                }
                if (isComplate){
                    if (contentType!=5){
                        startActivity(Intent(this@QSMScanSaveActivity,QSMScanComplateActivity::class.java).putExtra("id",id).putExtra("photos",photos))
                    }
                    finish()
                }

            }
        })
        mViewModel.id.observe(this, Observer<Long>{
            if (event.equals("save_id_insert")){
                // The inserted row id becomes id, so the completion screen opens on the new
                // record; on the update path id stays as chosen in the save dialog.
                id= it.toInt()
                MmkvUtil.set("isrefresh",true)
                if (dialog!=null){
                    dialog!!.dismiss()
                }
                if (isComplate){
                    // For contentType 5 the screen closes without opening the completion screen.
                    if (contentType!=5){
                        startActivity(Intent(this@QSMScanSaveActivity,QSMScanComplateActivity::class.java).putExtra("id",id).putExtra("photos",photos))
                    }
                    finish()
                }
            }
        })
    }

    /**
     * Posts to the UI thread because it is called from save loops, and it is skipped unless the
     * progress dialog is currently showing.
     */
    private fun updateProgress(index:Int){

        runOnUiThread(object :Runnable {
            override fun run()  {
                if (dialog!=null&& dialog!!.getDialog()!=null&& dialog!!.getDialog()!!.isShowing()){
                    // The total is always the page count of photos, so for a 4-page scan index 2
                    // shows 2 of 4.
                    dialog!!.updateProgress(index, photos!!.getPaths()!!.size)
                }
            }
        })
    }
}
