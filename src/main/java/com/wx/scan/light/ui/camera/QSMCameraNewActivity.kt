/*
 * Runs a CameraX capture screen whose mode is the integer contentType (0 to 4), read from the
 * launching Intent and then changed by tabs whose names come from QSMCameraViewModel. initView
 * calls initCameta, which reads the Intent extras, creates the single-thread camera executor and
 * binds the preview, capture and analysis use cases when camera permission is already held;
 * startObserve then builds the tabs and the card list from the view model's LiveData. Captured or
 * album-picked page paths collect in photos, and toPreview packs them into a Photo for the next
 * screen, or returns them to the caller with result 601 when isagin is non-zero. The fields
 * isagin, isSelectorqNumber, numberTip and photos are read and rewritten across most methods. Any
 * switch that would drop pages already in photos goes through showCommonTipDialog first.
 */
package com.wx.scan.light.ui.camera

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.display.DisplayManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.util.Size
import android.view.LayoutInflater
import android.view.Surface
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.google.android.material.tabs.TabLayout
import com.tbruyelle.rxpermissions2.RxPermissions
import com.wx.scan.light.R
import com.wx.scan.light.adapter.QSMCardTypeAdapter
import com.wx.scan.light.dao.Photo
import com.wx.scan.light.dialog.CommonTipDialog
import com.wx.scan.light.dialog.TranslationDialog
import com.wx.scan.light.dialog.ZmPermissionsTipDialogZm
import com.wx.scan.light.ui.base.QSMBaseVMActivity
import com.wx.scan.light.ui.home.QSMScanSaveActivity
import com.wx.scan.light.ui.zsscan.QSMFileUtilSup
import com.wx.scan.light.util.DateUtils
import com.wx.scan.light.util.RxUtils
import com.wx.scan.light.util.StatusBarUtil
import com.wx.scan.light.util.ToastUtils
import com.wx.scan.light.vm.QSMCameraViewModel
import java.util.concurrent.ExecutionException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlinx.android.synthetic.main.dd_activity_camera_new.*
import org.koin.androidx.viewmodel.ext.android.getViewModel

class QSMCameraNewActivity : QSMBaseVMActivity<QSMCameraViewModel>() {


    /**
     * Sets the photo cap numberTip and the overlay image in iv_market for a card type string; a
     * string not listed leaves both unchanged. Only "卡证(双拼)" shows tv_number; every other listed
     * type hides it. When the screen was opened with a non-zero isagin, the cap is then replaced
     * by isSelectorqNumber. For example, "身份证" with isagin 2 and isSelectorqNumber 5 ends with
     * numberTip 5, not 2.
     */
    private fun addcardMarket(cardType: String) {

        when (cardType) {
            "户口本" -> {
                numberTip = 20
                tv_number.visibility = View.GONE
                iv_market.setImageResource(R.mipmap.ic_hukou_three)
            }
            "户口本(双拼)" -> {
                numberTip = 2
                tv_number.visibility = View.GONE
                iv_market.setImageResource(R.mipmap.ic_hukou_one)
            }
            "行驶证" -> {
                numberTip = 20
                tv_number.visibility = View.GONE
                iv_market.setImageResource(R.mipmap.ic_jiashi_one)
            }
            "身份证" -> {
                numberTip = 2
                tv_number.visibility =  View.GONE
                iv_market.setImageResource(R.mipmap.ic_card_id_back)
            }
            "驾驶证" -> {
                numberTip = 20
                tv_number.visibility = View.GONE
                iv_market.setImageResource(R.mipmap.ic_jiashi_one)
            }
            "护照" -> {
                numberTip = 20
                tv_number.visibility = View.GONE
                iv_market.setImageResource(R.mipmap.ic_huhzao_one)
            }
            "卡证" -> {
                numberTip = 20
                tv_number.visibility = View.GONE
                iv_market.setImageResource(R.mipmap.ic_hukou_three)
            }
            "卡证(双拼)" -> {
                numberTip = 2
                tv_number.visibility = View.VISIBLE
                iv_market.setImageResource(R.mipmap.ic_hukou_three)
            }
            "银行卡" -> {
                numberTip = 20
                tv_number.visibility = View.GONE
                iv_market.setImageResource(R.mipmap.ic_bank_market)
            }
        }
        // isagin 1 locks the screen to single-shot: the single/multiple toggle is hidden and
        // single is marked selected.
        if (isagin == 1) {
            rg_single_more.visibility = View.GONE
            rb_take_single.isSelected = true
            rb_take_more.isSelected = false
        }
        if(isagin != 0){
            numberTip = isSelectorqNumber
        }
    }

    /**
     * Built on first use; the item-click listener attached in initView is the first access.
     */
    private val mAdapter: QSMCardTypeAdapter by lazy {
        QSMCardTypeAdapter(this)
    }

    /**
     * True only while the last startCamera bound the QR analyzer (contentType 3). showFunciton
     * compares it with the new mode to decide whether to rebind through checkAndRequestPermission.
     */
    private var isQr = false
    /**
     * Saved page file paths in capture order. aginOld replaces it with a new empty list, and a
     * non-empty list makes showCommonTipDialog ask for confirmation before any reset.
     */
    var photos: MutableList<String> = mutableListOf()
    var cardType: String? = null
    private var preview: Preview? = null
    var imageCapture: ImageCapture? = null
    private var cameraProvider: ProcessCameraProvider? = null
    private var isPauese = false
    private var commonTipDialog : CommonTipDialog? = null
    private var permissionDialog : ZmPermissionsTipDialogZm? = null
    private var cardTipDialog : CommonTipDialog? = null
    var translationDialog : TranslationDialog? = null
    /**
     * Read from the "isagin" extra. 0 is the normal flow, where pages go on to preview screens.
     * Any other value sends pages back to the caller with result 601, and the value 1 also forces
     * single-shot.
     */
    private var isagin = 0
    /**
     * Read from the "isSelectorqNumber" extra. It replaces numberTip whenever isagin is non-zero,
     * and contentType 4 sets it to 1.
     */
    private var isSelectorqNumber  = 0
    /**
     * Stays -1 until camera_view is attached and the posted runnable in initCameta records its
     * display; the display listener ignores other displays.
     */
    private var displayId: Int = -1
    private var isLoad = false
    /**
     * True from onResume until onStop, and cleared early by toPreview. While it is false, onResult
     * ignores decoded QR text, so one scan opens only one preview.
     */
    private var isResume = false
    /**
     * Current mode. Tab positions are used directly as contentType values: onTabSelected passes
     * tab.position, and showFunciton(-1) selects the tab at contentType.
     */
    var contentType = 0
    /**
     * Cap on pages in multi-shot mode. takePhoto refuses a capture once photos.size equals it.
     */
    var numberTip = 20
    /**
     * The tab that the cancel path of showCommonTipDialog reselects.
     */
    private var lastTabPosition = 0

    val cameraPermissions = arrayOf(Manifest.permission.CAMERA)

    val storagePermissions = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE)
    /**
     * from, to, fromTxt and toTxt are only forwarded as extras to TranslationActivity in toPreview
     * and onActivityResult.
     */
    var from = "auto"
    var to = "en"
    var fromTxt = "自动检测"
    var toTxt = "英语"
    /**
     * Created in initCameta and shut down in onDestroy. It runs the image analyzer and the capture
     * callback, so both run off the main thread.
     */
    private lateinit var cameraExecutor: ExecutorService

    /**
     * One TextView per custom tab, in the order addTab was called, so index i matches tab position
     * i in showFunciton.
     */
    var tabNames: MutableList<TextView> = ArrayList()
    private val displayManager by lazy { getSystemService(Context.DISPLAY_SERVICE) as DisplayManager }
    /**
     * When the display showing camera_view rotates, only imageCapture gets the new target
     * rotation, so later saved photos follow it; the preview and analyzer keep the rotation they
     * were built with.
     */
    private val displayListener =
        object : DisplayManager.DisplayListener {
            override fun onDisplayAdded(i: Int) = Unit
            override fun onDisplayRemoved(i: Int) = Unit
            override fun onDisplayChanged(i: Int) {
                val view: PreviewView? = findViewById(R.id.camera_view)
                view?.let { view ->
                    if (i == displayId) {
                        Log.d("ComicCameraActivity", "Rotation changed: ${view.display.rotation}")
                        imageCapture?.targetRotation = view.display.rotation
                    }
                }
            }
        }
    /**
     * Held through CameraLightObservable. The value read here is copied into imageCapture on each
     * flash toggle and when startCamera builds the capture use case.
     */
    private var flashMode by CameraLightObservable(ImageCapture.FLASH_MODE_OFF, this)

    /**
     * Created lazily through OrientationListenerProvider. It is enabled in onStart and disabled in
     * onDestroy.
     */
    private val orientationEventListener by lazy(OrientationListenerProvider(this))

    override fun setLayoutId(): Int {
        return R.layout.dd_activity_camera_new
    }

    /**
     * initCameta must run before getFuncationData, because it loads isagin and contentType from
     * the Intent, and the view model is asked for tabs using those values.
     */
    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setPaddingSmart(this, ly_top_title)
        initCameta()
        mViewModel.getFuncationData(isagin,contentType)


        iv_back.setOnClickListener {
            showCommonTipDialog(4)
        }
        iv_cameta_gril.isSelected = false
        // isSelected records whether the grid is currently shown. It is flipped only after the
        // icon and the grid visibility are updated from the old value.
        iv_cameta_gril.setOnClickListener {
            if (iv_cameta_gril.isSelected) {
                iv_cameta_gril.setImageResource(R.mipmap.ic_camera_gril_close)
                gridview.visibility = View.GONE
            } else {
                iv_cameta_gril.setImageResource(R.mipmap.ic_camera_grid)
                gridview.visibility = View.VISIBLE
            }

            iv_cameta_gril.isSelected = !iv_cameta_gril.isSelected
        }
        // Toggles only between OFF and ON; any other current mode goes to OFF. The new mode is
        // pushed to imageCapture if it exists.
        iv_cameta_light.setOnClickListener {
            if (flashMode != ImageCapture.FLASH_MODE_OFF) {
                flashMode = ImageCapture.FLASH_MODE_OFF
            } else {
                flashMode = ImageCapture.FLASH_MODE_ON
            }

            imageCapture?.flashMode = flashMode
        }
        rb_take_single.setOnClickListener {
            showCommonTipDialog(1)
        }
        rb_take_more.setOnClickListener {
            showCommonTipDialog(2)
        }
        // album_button asks for storage permission before opening the album. album_button_one,
        // which showCardMarket shows in card mode, opens the album directly and also passes
        // cardType.
        RxUtils.doubleClick(album_button,object :RxUtils.OnEvent{
            override fun onEventClick() {
                requestStorageAndOpenAlbum()
            }
        })

        RxUtils.doubleClick(album_button_one,object :RxUtils.OnEvent{
            override fun onEventClick() {
                startActivityForResult(Intent(this@QSMCameraNewActivity, QSMPhotoAlbumActivity::class.java)
                        .putExtra("isagin",isagin)
                        .putExtra("cardType",cardType)
                        .putExtra("contentType",contentType)
                        .putExtra("isSelectorqNumber",isSelectorqNumber)
                    ,700)
            }

        })



        RxUtils.doubleClick(tv_more_next,object :RxUtils.OnEvent{
            override fun onEventClick() {
                toPreview()
                tab_function.visibility = View.VISIBLE
            }

        })

        RxUtils.doubleClick(tv_card_back,object :RxUtils.OnEvent{
            override fun onEventClick() {
                showCommonTipDialog(3)
            }

        })

        // Permission is checked on every tap. Without it, the tap only requests permission and,
        // once granted, starts the camera; no photo is taken until the next tap.
        RxUtils.doubleClick(take_photo_button,object :RxUtils.OnEvent{
            override fun onEventClick() {
                if (ContextCompat.checkSelfPermission(
                        this@QSMCameraNewActivity,
                        Manifest.permission.CAMERA
                    ) == PackageManager.PERMISSION_GRANTED){
                    takePhoto()
                }else{
                    checkAndRequestPermission()
                }

            }

        })


        RxUtils.doubleClick(ly_translation, TranslationClickEvent(this))
        // Card selection works only in the normal flow (isagin 0). The chosen type becomes
        // cardType, aginOld applies its overlay and cap, and the camera is then shown again
        // because aginOld hides it in card mode.
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            if (view.id == R.id.iv_card_bg) {
                if(isagin == 0) {
                    mAdapter.updateItem(position)
                    cardType = mAdapter.data[position].type!!
                    aginOld()
                    ly_camera.visibility = View.VISIBLE
                    tv_card_back.visibility = View.VISIBLE
                    tab_function.visibility = View.GONE

                }

            }
        }

    }

    /**
     * position -1 is the first call after the tabs are built: it colours the tab for contentType
     * and selects it in code. Selecting a tab other than the current one fires onTabSelected,
     * which comes back here through showCommonTipDialog(0, key). Any other position recolours
     * every tab, making only that index accent-coloured. In both cases the when block below then
     * sets the controls for the current contentType.
     */
    fun showFunciton(position: Int) {

        if(position == -1) {
            // With contentType 2 or 4 and a non-zero isagin, the accent colour goes to tab 0
            // instead of tab contentType.
            tabNames[if ((contentType == 2 || contentType == 4) && isagin != 0) 0 else contentType].setTextColor(
                resources.getColor(R.color.colorAccent)
            )
            tab_function.getTabAt(contentType)?.select()
        }else{
            for (i in tabNames.indices) {
                if (position == i) {
                    tabNames[i].setTextColor(resources.getColor(R.color.colorAccent))
                } else {
                    tabNames[i].setTextColor(resources.getColor(R.color.color_666666))
                }
            }

        }


        // Modes 1, 2 and 4 rebind the camera when the QR analyzer is bound, and mode 3 rebinds
        // when it is not, because startCamera chooses the analyzer from contentType.
        when (contentType) {
            0 -> {
                iv_cameta_light.visibility = View.VISIBLE
                iv_cameta_gril.visibility = View.VISIBLE
                fy_more.visibility = View.INVISIBLE
                ly_camera.visibility = View.VISIBLE
                ry_child_function.visibility = View.GONE
                tv_card_back.visibility = View.GONE
                album_button.visibility = View.VISIBLE
                album_button_one.visibility = View.GONE

                layout_card_market.visibility =  View.GONE
                ry_bottom_function.setBackgroundColor(resources.getColor(R.color.color_FFFFFF))
                // In the normal flow the cap is 20. Otherwise it comes from isSelectorqNumber, and
                // only isagin 1 hides the toggle and forces single-shot.
                if(isagin == 0) {
                    numberTip = 20
                    rg_single_more.visibility = View.VISIBLE
                }else{
                    numberTip = isSelectorqNumber
                    when(isagin){
                        1->{
                            rg_single_more.visibility = View.GONE
                            rb_take_single.isSelected = true
                            rb_take_more.isSelected = false
                        }

                        else->{
                            rg_single_more.visibility = View.VISIBLE
                        }
                    }
                }
                ly_translation.visibility = View.GONE

            }
            1 -> {
                if(isQr) {
                checkAndRequestPermission()
            }
                iv_cameta_light.visibility = View.VISIBLE
                iv_cameta_gril.visibility = View.VISIBLE
                fy_more.visibility = View.INVISIBLE
                ly_camera.visibility = View.VISIBLE
                ry_child_function.visibility = View.GONE
                scanner_view.visibility = View.GONE
                tv_card_back.visibility = View.GONE
                album_button.visibility = View.VISIBLE
                album_button_one.visibility = View.GONE
                layout_card_market.visibility =  View.GONE
                ry_bottom_function.setBackgroundColor(resources.getColor(R.color.color_FFFFFF))
                if(isagin != 1) {
                    // For example, isagin 0 gives a cap of 20, while isagin 3 with
                    // isSelectorqNumber 4 gives 4 and keeps the toggle visible.
                    numberTip = if (isagin == 0) 20 else isSelectorqNumber
                    rg_single_more.visibility = View.VISIBLE
                }else
                {
                    numberTip = isSelectorqNumber
                    rg_single_more.visibility = View.GONE
                    rb_take_single.isSelected = true
                    rb_take_more.isSelected = false
                }
                ly_translation.visibility = View.GONE
            }
            2 -> {
                if(isQr) {
                    checkAndRequestPermission()
                }
                iv_cameta_light.visibility = View.VISIBLE
                iv_cameta_gril.visibility = View.VISIBLE
                fy_more.visibility = View.INVISIBLE
                ry_child_function.visibility = View.VISIBLE
                scanner_view.visibility = View.GONE
                ly_camera.visibility = View.GONE
                tv_card_back.visibility = View.GONE
                album_button.visibility = View.VISIBLE
                album_button_one.visibility = View.GONE
                layout_card_market.visibility =  View.VISIBLE
                ry_bottom_function.setBackgroundColor(resources.getColor(R.color.color_f5f5f5))
                // Card mode asks the view model for card types; the cardTypes observer fills the
                // card list and applies the overlay.
                mViewModel.getCardType()
                ly_translation.visibility = View.GONE
            }
            3 -> {
                if(!isQr) {
                    checkAndRequestPermission()
                }
                iv_cameta_light.visibility = View.GONE
                iv_cameta_gril.visibility = View.GONE
                fy_more.visibility = View.INVISIBLE
                ly_camera.visibility = View.GONE
                ry_child_function.visibility = View.GONE
                rg_single_more.visibility = View.GONE
                scanner_view.visibility = View.VISIBLE
                tv_card_back.visibility = View.GONE
                album_button.visibility = View.VISIBLE
                album_button_one.visibility = View.GONE
                layout_card_market.visibility =  View.GONE
                ry_bottom_function.setBackgroundColor(resources.getColor(R.color.color_FFFFFF))
                ly_translation.visibility = View.GONE
            }
            4 ->{
                if(isQr) {
                    checkAndRequestPermission()
                    }
                iv_cameta_light.visibility = View.VISIBLE
                iv_cameta_gril.visibility = View.VISIBLE
                fy_more.visibility = View.INVISIBLE
                ly_camera.visibility = View.VISIBLE
                ry_child_function.visibility = View.GONE
                scanner_view.visibility = View.GONE
                tv_card_back.visibility = View.GONE
                album_button.visibility = View.VISIBLE
                album_button_one.visibility = View.GONE
                layout_card_market.visibility =  View.GONE
                ry_bottom_function.setBackgroundColor(resources.getColor(R.color.color_FFFFFF))
                rg_single_more.visibility = View.GONE
                // Translation mode allows exactly one page: both caps become 1 and single-shot is
                // selected.
                numberTip = 1
                isSelectorqNumber = 1
                rg_single_more.visibility = View.GONE
                ly_translation.visibility = View.VISIBLE
                rb_take_single.isSelected = true
                rb_take_more.isSelected = false
            }
        }
    }

    override fun initData() {


    }

    /**
     * Each non-empty functions emission appends one tab per name, attaches the selection listener
     * and calls showFunciton(-1). cardTypes fills the card list.
     */
    override fun startObserve() {
        mViewModel.run {
            functions.observe(this@QSMCameraNewActivity,{

                if(!it.isNullOrEmpty()){

                    for (item in it){
                        addTab(item)

                    }
                    tab_function.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                        override fun onTabReselected(tab: TabLayout.Tab) {}
                        override fun onTabUnselected(tab: TabLayout.Tab) {}
                        override fun onTabSelected(tab: TabLayout.Tab) {
                            val key = tab.position
                            lastTabPosition = key
                            showCommonTipDialog(0,key)

                        }
                    })
                    showFunciton(-1)
                }
            })
            // In the normal flow, the first card type is offered through the tip dialog, which
            // expects at least one item. When isagin is non-zero, the type passed in is
            // highlighted at a fixed index, its overlay is shown without the back button (showTip
            // false), and the tabs stay hidden so the mode cannot change.
            cardTypes.observe(this@QSMCameraNewActivity,{
                it?.let {
                    ry_child_function.adapter = mAdapter
                    mAdapter.setNewInstance(it.toMutableList())
                    if(isagin == 0) {
                        showTakeCardTipDialog(mAdapter.data[0].type!!)
                        tab_function.visibility = View.VISIBLE
                    }else{
                        cardType?.let { type ->
                            // Position of the card type in the adapter's list
                            val index = when(type){
                                "户口本(双拼)" -> 3
                                "户口本" -> 2
                                "护照" -> 4
                                "卡证(双拼)" -> 8
                                "卡证" -> 7
                                "行驶证" -> 6
                                "身份证" -> 1
                                "驾驶证" -> 5
                                "银行卡" -> 0
                                else -> 0
                            }
                            mAdapter.updateItem(index)
                            showCardMarket(type,false)
                            tab_function.visibility = View.GONE
                        }

                    }
                }

            })

        }
    }

    override fun initVM(): QSMCameraViewModel {
        return getViewModel(QSMCameraViewModel::class)
    }

    /**
     * cardType is set at once, before the user confirms. The dialog is created only once, but its
     * confirm listener is set again on each call. Confirming runs aginOld(true), so the back
     * button stays visible in card mode.
     */
    private fun showTakeCardTipDialog(type:String) {
        cardType = type

        if (cardTipDialog == null){
            cardTipDialog = CommonTipDialog(
                this@QSMCameraNewActivity,
                "",
                "与打印A4纸扫描相同，可直接用于开户申请、事务办理",
                false, "开始制作"
            )
        }
        cardTipDialog?.setConfirmListen(object : CommonTipDialog.OnClickListen {
            override fun onClickConfrim() {
                aginOld(true)
                ly_camera.visibility = View.VISIBLE
                tv_card_back.visibility = View.VISIBLE
                tab_function.visibility = View.GONE
            }

        })
        cardTipDialog?.show()

    }
    /**
     * Resets capture state: it drops pending pages and returns to single-shot. If multi-shot was
     * active, showMorePhoto runs on the empty list, which sets the counter to "0" and leaves the
     * thumbnail as it was. In card mode, showCardMarket then reselects multi-shot with the card's
     * cap, and the lines after it hide the camera and show the card list again. Callers that want
     * the camera back must set ly_camera visible afterwards.
     */
    private fun aginOld(show:Boolean = false) {

        photos = mutableListOf()
        if(rb_take_more.isSelected){
            fy_more.visibility = View.INVISIBLE
            showMorePhoto()
        }
        tv_take_more_tip.visibility = View.GONE
        fy_more.visibility = View.INVISIBLE
        rb_take_single.isSelected = true
        rb_take_more.isSelected = false
        rb_take_single.setTextColor(resources.getColor(R.color.color333333))
        rb_take_single.setBackgroundResource(R.drawable.shape_fff_15)
        rb_take_more.setTextColor(resources.getColor(R.color.color_FFFFFF))
        rb_take_more.setBackgroundResource(R.color.transparent)
        rb_take_single.visibility = View.VISIBLE
        rb_take_more.visibility = View.VISIBLE
        when (contentType) {
            2 -> {
                tv_number.text = "0/2"
                tv_number.visibility = View.GONE
                cardType?.let {
                    showCardMarket(it, show)
                }
                fy_more.visibility = View.GONE
                ry_child_function.visibility = View.VISIBLE
                ly_camera.visibility = View.GONE
                rg_single_more.visibility = View.GONE
            }

        }
    }

    /**
     * Switches to card capture: multi-shot is selected, the album button swaps to
     * album_button_one, the tabs and the toggle are hidden, and addcardMarket sets the cap and
     * overlay. For example, "身份证" in the normal flow gives multi-shot with a cap of 2. showTip
     * only decides whether tv_card_back is visible or merely invisible.
     */
    private fun showCardMarket(type: String, showTip: Boolean = true) {
        rb_take_single.isSelected = false
        rb_take_more.isSelected = true
        if(showTip) {
            tv_card_back.visibility = View.VISIBLE
        }else{
            tv_card_back.visibility = View.INVISIBLE
        }
        album_button.visibility = View.GONE
        album_button_one.visibility = View.VISIBLE
        fy_more.visibility = View.GONE
        ry_child_function.visibility = View.VISIBLE
        tab_function.visibility = View.GONE
        ly_camera.visibility = View.VISIBLE
        tv_take_more_tip.visibility = View.GONE
        rg_single_more.visibility = View.GONE
        addcardMarket(type)
    }


    /**
     * type 0 switches to tab position, 1 selects single-shot, 2 selects multi-shot, 3 comes from
     * tv_card_back, and 4 leaves the screen. With no pending pages the action runs at once;
     * otherwise it waits for confirmation. Listeners are replaced on every call so they capture
     * the current type and position, and the message text is applied again through setType after
     * show.
     */
    fun showCommonTipDialog(type:Int,position:Int =0){
            if(photos.isNotEmpty()){
                if(commonTipDialog == null) {
                    commonTipDialog = CommonTipDialog(
                        this@QSMCameraNewActivity,
                        "提示", if(type == 0){"切换将放弃已拍摄页面，确定切换吗？"}else{"返回将放弃已拍摄页面，确认返回吗？"}
                    )
                }
                commonTipDialog?.setConfirmListen(object : CommonTipDialog.OnClickListen {
                    override fun onClickConfrim() {
                        if(type == 4) {
                            finish()
                        }else
                        {
                            aginOld()
                            // In card mode, or for a tab switch, only the reset and the switch
                            // happen. Types 1 and 2 change the toggle and show a toast only
                            // outside card mode.
                            if(type == 0 || contentType == 2) {
                                when (type) {
                                    0 ->{
                                        lastTabPosition = position
                                        contentType = position
                                        showFunciton(position)
                                    }
                                    3 -> {
                                        rb_take_more.isSelected = true
                                    }
                                }
                            }else{
                                updateSingleType(type)
                                if(type == 1) {
                                    ToastUtils.showShort("启用单张拍摄")
                                }else{
                                    ToastUtils.showShort("启用多张拍摄")
                                }
                            }

                        }

                    }

                })
                commonTipDialog?.setCancleListen(object:CommonTipDialog.OnCancleClickListen{
                    override fun onClickCancle() {

                        if(type == 0) {
                            tab_function.getTabAt(lastTabPosition)?.select()
                        }
                    }

                })
                commonTipDialog?.show()
                commonTipDialog?.setType(if(type == 0){"切换将放弃已拍摄页面，确定切换吗？"}else{"返回将放弃已拍摄页面，确认返回吗？"})
            }else{
                // With nothing to lose, tab switches set contentType before aginOld, so its
                // card-mode branch applies to the new mode. A type not handled above (4) finishes
                // the activity.
                if(type == 1 || type == 2) {
                    updateSingleType(type)
                    if (type == 1) {
                        ToastUtils.showShort("启用单张拍摄")
                    } else {
                        ToastUtils.showShort("启用多张拍摄")
                    }
                }else if(type == 3){
                    aginOld()
                    rb_take_more.isSelected = true
                }else if(type ==0){
                    contentType = position
                    aginOld()
                    showFunciton(position)
                }else{
                    finish()
                }
            }


    }
    /**
     * Inflated with no parent. Adding the TextView here makes addTab's call order the index order
     * of tabNames.
     */
    @SuppressLint("MissingInflatedId")
    fun getTabView(text:String): View {
        val view = LayoutInflater.from(this).inflate(R.layout.dd_layout_custom_tab, null)
        val textView: TextView = view.findViewById(R.id.tv_tab_name)
        tabNames.add(textView)
        textView.text = text
        return view
    }

    fun addTab(tab:String) {
        val tabView = getTabView(tab)
        tab_function.addTab(tab_function.newTab().setCustomView(tabView))
    }

    /**
     * One dialog is reused. Its confirm opens this app's system settings page with request code
     * 799, and onActivityResult asks for the camera again when that page returns.
     */
    private fun showWaringDialog(){
        if(permissionDialog == null){
            permissionDialog = ZmPermissionsTipDialogZm(this)
        }
        permissionDialog?.setOnSelectButtonListener(object : ZmPermissionsTipDialogZm.OnSelectQuitListener{
            override fun sure() {
                permissionDialog?.dismiss()
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                val uri = Uri.fromParts(
                    "package",
                    this@QSMCameraNewActivity.packageName, null
                )
                intent.data = uri
                this@QSMCameraNewActivity.startActivityForResult(intent, 799)
            }
        })
        permissionDialog?.show()
    }

    /**
     * cardType is read from the Intent only when isagin is non-zero; otherwise it is set later by
     * card selection. camera_view has no display until it is attached, so displayId is read in a
     * posted runnable. The camera starts here only when permission is already granted; otherwise
     * it starts after a later request.
     */
    private fun initCameta() {
        rb_take_single.isSelected = true
        rb_take_more.isSelected = false
        intent?.let {
            contentType = it.getIntExtra("contentType", 0)
            lastTabPosition = contentType
            isagin = it.getIntExtra("isagin", 0)
            isSelectorqNumber = it.getIntExtra("isSelectorqNumber", 0)
            if(isagin != 0){
                cardType = it.getStringExtra("cardType")
            }
        }
        cameraExecutor = Executors.newSingleThreadExecutor()
        displayManager.registerDisplayListener(displayListener, null)
        flashMode = ImageCapture.FLASH_MODE_OFF
        camera_view.post {
            displayId = camera_view.display.displayId
        }
        if(isagin != 0){
            numberTip = isSelectorqNumber
        }

        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            startCamera()
        }
    }
    /**
     * requestEach emits once per permission; there is just one here. A grant rebinds the camera,
     * so this also serves to swap analyzers on a mode change. A refusal shows the settings dialog
     * in both branches.
     */
    @SuppressLint("CheckResult")
    private fun checkAndRequestPermission() {
        RxPermissions(this)
            .requestEach(*cameraPermissions)
            .subscribe { permission ->
                if (permission.granted) {
                    startCamera()
                } else {
                    if (permission.shouldShowRequestPermissionRationale) {
                        showWaringDialog()
                    } else {
                        showWaringDialog()
                    }
                }
            }
    }

    @SuppressLint("CheckResult")
    private fun requestStorageAndOpenAlbum() {
        RxPermissions(this)
            .requestEach(*storagePermissions)
            // One answer for both: the first refused permission, else the last granted one.
            .reduce { a, b -> if (a.granted) b else a }
            .subscribe { permission ->
                if (permission.granted) {
                    // The album is opened with request code 700 after both storage permissions are
                    // granted; unlike album_button_one, no cardType is passed.
                    startActivityForResult(Intent(this@QSMCameraNewActivity, QSMPhotoAlbumActivity::class.java)
                        .putExtra("isagin",isagin)
                        .putExtra("isSelectorqNumber",isSelectorqNumber)
                        .putExtra("contentType",contentType)
                    ,700)
                } else {
                    if (permission.shouldShowRequestPermissionRationale) {
                        showWaringDialog()
                    } else {
                        showWaringDialog()
                    }
                }
            }
    }

    /**
     * Runs asynchronously. The listener runs on the main executor once the provider future
     * completes, and a failed future only shows a toast.
     */
    @SuppressLint("UnsafeOptInUsageError")
    private fun startCamera() {
        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)
        cameraProviderFuture.addListener({
            try {
                cameraProvider = cameraProviderFuture.get()
            } catch (e: InterruptedException) {
                Toast.makeText(this@QSMCameraNewActivity, "启动相机失败", Toast.LENGTH_SHORT).show()
                return@addListener
            } catch (e: ExecutionException) {
                Toast.makeText(this@QSMCameraNewActivity, "启动相机失败", Toast.LENGTH_SHORT).show()
                return@addListener
            }

            // Before camera_view is attached, its display is null and ROTATION_0 is used.
            val rotation: Int =
                if (camera_view.display != null) camera_view.display.rotation else Surface.ROTATION_0

            val cameraProvider =
                cameraProvider ?: throw IllegalStateException("Camera initialization failed.")

                // 构建预览用例
                preview = Preview.Builder()
                    .setTargetRotation(rotation)
                    .setTargetResolution(Size(1080, 1920))
                    .build()

                // 构建拍照用例
                imageCapture = ImageCapture.Builder()
                    .setCaptureMode(ImageCapture.CAPTURE_MODE_MAXIMIZE_QUALITY)
                    .setFlashMode(flashMode)
                    .setTargetRotation(rotation)
                    .setTargetResolution(Size(1080, 1920))
                    .build()

            // All three use cases request 1080x1920 with the same rotation.
            val imageAnalyzer = ImageAnalysis.Builder()
                .setTargetResolution(Size(1080, 1920))
                .setTargetRotation(rotation)
                .build()

            imageAnalyzer.setAnalyzer(cameraExecutor) {
            }
            // contentType 3 attaches QRcodeAnalyzer with a ResultCallback for this activity; every
            // other mode attaches an analyzer that does nothing with the frames. isQr records
            // which of the two is bound.
            if (contentType == 3) {
                imageAnalyzer.setAnalyzer(cameraExecutor, QRcodeAnalyzer(ResultCallback(this)))
                isQr = true
            } else {
                imageAnalyzer.setAnalyzer(cameraExecutor) {}
                isQr = false
            }

            // startCamera runs again on permission grants, mode switches and resume. Unbinding
            // first makes each call replace the bound use cases instead of adding to them. If
            // binding throws, it is only logged and no preview appears.
            cameraProvider.unbindAll()
            try {
                cameraProvider.bindToLifecycle(
                    this@QSMCameraNewActivity,
                    CameraSelector.DEFAULT_BACK_CAMERA,
                    preview,
                    imageCapture,
                    imageAnalyzer
                )
                // The surface provider is attached after the use cases are bound to this
                // lifecycle.
                preview?.setSurfaceProvider(camera_view.surfaceProvider)
            } catch (e: Exception) {
                Log.e("ComicCameraActivity", "Failed to bind use cases", e)
            }
        }, ContextCompat.getMainExecutor(this))
    }

    /**
     * The cap applies only in multi-shot mode and is an equality check. For example, with
     * numberTip 2 and two saved pages, the third tap shows the limit toast and takes no photo.
     * Single-shot has no check here.
     */
    private fun takePhoto() {
        if(rb_take_more.isSelected){
            if(photos.size == numberTip){
                rg_single_more.visibility = View.GONE
                ToastUtils.showShort("最多支持拍摄" + numberTip + "张")
                return
            }
        }
        takePicture()
    }
    /**
     * Throws IllegalStateException if startCamera has not built imageCapture yet. Each file is
     * named by the current millisecond time plus ".png" and is placed by
     * QSMFileUtilSup.getSaveFile. TakePictureCallback receives that file, and its callback runs on
     * cameraExecutor.
     */
    private fun takePicture() {

        val imageCapture =
            imageCapture ?: throw IllegalStateException("Camera initialization failed.")

        // The saved image is marked as not mirrored horizontally.
        val metadataBuilder = ImageCapture.Metadata().apply {
            isReversedHorizontal = false
        }

        val photoFile =
            QSMFileUtilSup.getSaveFile(
                this,
                "${System.currentTimeMillis()}" + ".png"
            )

        val outputFileOptions =
            ImageCapture.OutputFileOptions.Builder(photoFile).apply {
                setMetadata(metadataBuilder)
            }.build()

        // Set up image capture listener, which is triggered after photo has been taken
        imageCapture.takePicture(outputFileOptions, cameraExecutor, TakePictureCallback(this, photoFile))
    }

    /**
     * Shows the page count and loads the last path as the thumbnail. With an empty list, only the
     * counter changes, to "0".
     */
    fun showMorePhoto() {
        tv_phone_number.text = photos.size.toString()
        if (photos.isNotEmpty()) {
            Glide.with(this@QSMCameraNewActivity)
                .load(photos[photos.size - 1])
                .into(iv_top_phone)
        }
    }

    /**
     * Acts only on non-empty text, while resumed, in QR mode. toPreview clears isResume, so later
     * results are dropped until the next onResume.
     */
    fun onResult(result: String?) {
        if(result != null && result.isNotEmpty() && isResume){
            if(contentType == 3){
                toPreview(result)
            }
        }
    }

    /**
     * When isagin is non-zero, the pages go back to the caller with result 601 and the screen
     * closes. Otherwise a Photo is built with a mode-specific name, a title of that name plus the
     * date, cardType or "" when none, and the QR text only if it is non-empty. aginOld assigns a
     * new list to photos rather than clearing the old one, so the list already passed to Photo
     * keeps its pages.
     */
    fun toPreview(qrResult: String? = null) {
        isResume = false
        if(isagin != 0){
            val photo = Photo(photos)
            val intent = Intent()
            intent.putExtra("photos", photo)
            setResult(601,intent)
            finish()
        }else{

            val time = System.currentTimeMillis()
            // Stays empty for a contentType outside 0 to 4.
            var fileName = ""
            var originResult: String? = null
            when (contentType) {
                0 -> {
                    fileName = "文档扫描"
                }
                1 -> {
                    fileName = "文字提取"
                }
                2 -> {
                    fileName = "电子证件"
                }
                3 -> {
                    fileName = "扫描二维码"
                    originResult = qrResult
                }
                4 -> {
                    fileName = "拍照翻译"
                }
            }
            val photo = Photo(
                photos,
                fileName,
                fileName + DateUtils.convertMsToDate(time),
                cardType?:"",
                0,
                time,
                if (originResult.isNullOrEmpty()) {
                    null
                } else {
                    originResult
                }
            )

            aginOld()

            // Translation mode goes to TranslationActivity with the language extras; every other
            // mode goes to QSMPhotoPreviewActivity. Both use request code 998.
            if (contentType == 4) {
                startActivityForResult(Intent(this@QSMCameraNewActivity, TranslationActivity::class.java)
                    .putExtra("photos", photo)
                    .putExtra("contentType",contentType)
                    .putExtra("from",from)
                    .putExtra("to",to)
                    .putExtra("fromTxt",fromTxt)
                    .putExtra("toTxt",toTxt), 998)
            } else {
                startActivityForResult(
                    Intent(this@QSMCameraNewActivity, QSMPhotoPreviewActivity::class.java)
                        .putExtra("photos", photo)
                        .putExtra("contentType", contentType)
                        .putExtra("cardType", cardType)
                    ,998
                )
            }
        }


    }


    /**
     * Any exception in here is caught and dropped, including a missing "photos" extra, which fails
     * at the !! below. Request 799 comes back from the settings page, request 700 with result 701
     * brings album pages, result 999 comes from any request, and result 599 closes the screen.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            super.onActivityResult(requestCode, resultCode, data)

            if(requestCode == 799){
                checkAndRequestPermission()
            }

            if(requestCode == 700 && resultCode == 701){
                if(data != null) {
                    // Album pages follow the same routing as toPreview: returned with result 601
                    // when isagin is non-zero, otherwise sent to translation or preview with
                    // request code 998 and followed by a reset.
                    val photos = data.getParcelableExtra<Photo?>("photos")!!
                    if(isagin != 0){
                        val intent = Intent()
                        intent.putExtra("photos", photos)
                        setResult(601,intent)
                        finish()

                    }else {
                        if (this@QSMCameraNewActivity.contentType == 4) {
                            startActivityForResult(
                                Intent(
                                    this@QSMCameraNewActivity,
                                    TranslationActivity::class.java
                                )
                                    .putExtra("photos", photos)
                                    .putExtra("contentType", this@QSMCameraNewActivity.contentType)
                                    .putExtra("from", this@QSMCameraNewActivity.from)
                                    .putExtra("to", this@QSMCameraNewActivity.to)
                                    .putExtra("fromTxt", this@QSMCameraNewActivity.fromTxt)
                                    .putExtra("toTxt", this@QSMCameraNewActivity.toTxt), 998
                            )
                            aginOld()
                        } else {
                            startActivityForResult(
                                Intent(this@QSMCameraNewActivity, QSMPhotoPreviewActivity::class.java)
                                    .putExtra("photos", photos)
                                    .putExtra("contentType", this@QSMCameraNewActivity.contentType)
                                    .putExtra("cardType", cardType)
                                , 998
                            )
                            aginOld()
                            // Card mode shows the tabs again after handing the pages on, since
                            // showCardMarket hid them.
                            if (this@QSMCameraNewActivity.contentType == 2) {
                                this@QSMCameraNewActivity.tab_function.visibility = View.VISIBLE
                            }
                        }
                    }
                }
            }

            // For modes 0, 2 and 3, the returned Photo goes on to QSMScanSaveActivity, with
            // cardType added in mode 2, and this screen closes. Modes 1 and 4 just close.
            if (resultCode == 999) {
                when (this@QSMCameraNewActivity.contentType) {
                    0->{
                        if (data != null) {
                            val photos = data.getParcelableExtra<Photo>("photos")!!
                            startActivity(Intent(this@QSMCameraNewActivity, QSMScanSaveActivity::class.java)
                                    .putExtra("photos", photos)
                                    .putExtra("contentType",this@QSMCameraNewActivity.contentType)
                            )
                            finish()
                        }
                    }
                    1->{this@QSMCameraNewActivity.finish()}
                    2->{
                        if (data != null){
                            val photos = data.getParcelableExtra<Photo>("photos")!!
                            startActivity(
                                Intent(this@QSMCameraNewActivity, QSMScanSaveActivity::class.java)
                                    .putExtra("photos", photos)
                                    .putExtra("contentType",this@QSMCameraNewActivity.contentType)
                                    .putExtra("cardType",cardType)
                            )
                            finish()
                        }
                    }
                    3->{
                        if (data != null) {
                            val photos = data.getParcelableExtra<Photo>("photos")!!
                            startActivity(Intent(this@QSMCameraNewActivity, QSMScanSaveActivity::class.java)
                                    .putExtra("photos", photos)
                                    .putExtra("contentType",this@QSMCameraNewActivity.contentType)
                               )
                            finish()
                        }
                    }
                    4->{this@QSMCameraNewActivity.finish()}
                }
            }
            if (resultCode == 599) {
                finish()
            }
        } catch (e: Exception) {
        }
    }

    /**
     * type 1 selects single-shot; any other value selects multi-shot. The selected button gets the
     * dark text and shape_fff_15 background, and the other gets white text on a transparent
     * background.
     */
    private fun updateSingleType(type:Int) {
        if(type == 1){
            rb_take_single.isSelected = true
            rb_take_more.isSelected = false
            rb_take_single.setTextColor(resources.getColor(R.color.color333333))
            rb_take_single.setBackgroundResource(R.drawable.shape_fff_15)
            rb_take_more.setTextColor(resources.getColor(R.color.color_FFFFFF))
            rb_take_more.setBackgroundResource(R.color.transparent)
        }else{
            rb_take_more.isSelected = true
            rb_take_single.isSelected = false
            rb_take_more.setTextColor(resources.getColor(R.color.color333333))
            rb_take_more.setBackgroundResource(R.drawable.shape_fff_15)
            rb_take_single.setTextColor(resources.getColor(R.color.color_FFFFFF))
            rb_take_single.setBackgroundResource(R.color.transparent)
        }

    }

    /**
     * The system back key uses the same confirm-before-discarding path as iv_back.
     */
    override fun onBackPressed() {
        showCommonTipDialog(4)
    }


    /**
     * Releases what initCameta and onStart set up: the executor, the display listener and the
     * orientation listener.
     */
    override fun onDestroy() {
        super.onDestroy()
        cameraExecutor.shutdown()
        displayManager.unregisterDisplayListener(displayListener)
        orientationEventListener.disable()
    }

    /**
     * Unbinds only when a provider exists, and only then sets isPauese, so onResume knows a rebind
     * is needed.
     */
    override fun onPause() {
        super.onPause()
        cameraProvider?.let {
            isPauese = true
            it.unbindAll()
        }

    }

    /**
     * Rebinds only after a pause that actually unbound; the first start comes from initCameta. The
     * flag is cleared even without permission, so a later resume does not retry.
     */
    override fun onResume() {
        super.onResume()
        isResume = true
        if (isPauese) {
            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.CAMERA
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                startCamera()
            }
            isPauese = false
        }
    }

    /**
     * Paired with disable in onDestroy.
     */
    override fun onStart() {
        super.onStart()
        orientationEventListener.enable()
    }

    /**
     * Blocks QR results from reaching onResult while the screen is not visible.
     */
    override fun onStop() {
        super.onStop()
        isResume = false
    }

}
