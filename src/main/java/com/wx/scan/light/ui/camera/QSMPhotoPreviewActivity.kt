/*
 * Shows the photo file paths from the "photos" intent extra in a ViewPager2 and lets the user
 * crop, rotate, delete or re-shoot the current page, with the layout picked by the integer
 * contentType extra. photos holds the list the pager normally shows. copyPhotos is a working copy
 * used by the two-card rotate panel. marketPhotos, when set, is a parallel list that crop, delete,
 * re-shoot and addMarket keep aligned by index. Each edit saves a new timestamped PNG through
 * QSMFileUtilSup.getSaveFile, stores its absolute path at the pager's current index and then
 * notifies mAdapter so the page reloads. showCorp(true)/showCorp(false) and
 * showLeftTwo/closeLeftTwo only toggle view visibility and come in pairs that open and close a
 * panel.
 */
package com.wx.scan.light.ui.camera

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.widget.NestedScrollView
import androidx.viewpager2.widget.ViewPager2

import com.baidu.ocr.ui.crop.CropView
import com.baidu.ocr.ui.crop.FrameOverlayView
import com.bumptech.glide.Glide
import com.wx.scan.light.R
import com.wx.scan.light.adapter.QSMPhotoPreviewAdapter
import com.wx.scan.light.bean.WordsResultBean
import com.wx.scan.light.dao.Photo
import com.wx.scan.light.dialog.BaseDialogFragment
import com.wx.scan.light.dialog.CommonTipDialog
import com.wx.scan.light.dialog.EditContentDialog
import com.wx.scan.light.dialog.IdentifyTextDialog
import com.wx.scan.light.dialog.ProgressDialogDD
import com.wx.scan.light.ext.drawTextToBitmap
import com.wx.scan.light.ext.readPictureDegree
import com.wx.scan.light.ext.rotateBitmap
import com.wx.scan.light.ext.rotaingImageView
import com.wx.scan.light.ext.saveBitmap
import com.wx.scan.light.ui.base.QSMBaseVMActivity
import com.wx.scan.light.ui.zsscan.QSMFileUtilSup
import com.wx.scan.light.util.RxUtils
import com.wx.scan.light.util.StatusBarUtil
import com.wx.scan.light.vm.QSMCameraViewModel

import org.koin.androidx.viewmodel.ext.android.getViewModel

import java.util.ArrayList

class QSMPhotoPreviewActivity : QSMBaseVMActivity<QSMCameraViewModel>() {
    /**
     * Created on first use; setNewInstance switches it between photos.paths and copyPhotos.paths,
     * and position-based edits below assume its current list lines up with the pager index.
     */
    val mAdapter by lazy { QSMPhotoPreviewAdapter(this) }
    /**
     * Read from the "photos" extra in initView; its paths list is edited in place by crop, rotate,
     * delete and re-shoot, and its size drives the page counter.
     */
    var photos: Photo? = null
    /**
     * Built only for contentType 2 with one of the three card types, as a separate ArrayList so
     * rotations in the rotate panel stay off photos until iv_left_complate copies them back.
     */
    var copyPhotos: Photo? = null
    /**
     * When non-null, crop, delete and re-shoot update it at the same index as photos, addMarket
     * writes only to it, and the rotate panel reads from and writes back to it instead of photos.
     */
    var marketPhotos: Photo? = null
    /**
     * 1, 2 and 3 select the layouts in initView's when; 3 also makes back exit without the confirm
     * dialog, and the default 0 keeps the base layout.
     */
    var contentType = 0
    var cardType: String? = null
    var isEdit: Boolean = false
    var editContentDialog: EditContentDialog? = null
    var identifyTextDialog: IdentifyTextDialog? = null
    /**
     * Handed to IdentifyTextDialog the first time showIdentifyTextDialog creates it.
     */
    var identifyText:MutableList<WordsResultBean> = mutableListOf()
    var commonTipDialog:CommonTipDialog?=null
    /**
     * Nothing to load here; all setup happens in initView.
     */
    override fun initData() {


    }

    override fun setLayoutId() = R.layout.dd_activity_photo_preview

    /**
     * true hides the pager area, index bar and bottom bar, shows the crop frame and loads the
     * current page's file into CropView, preferring marketPhotos' path when that list exists.
     * false restores the normal views.
     */
    private fun showCorp(isShow: Boolean) {
        if (isShow) {
            findViewById<FrameLayout>(R.id.fy_imags).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ly_selector_index).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ly_buttom).visibility = View.GONE
            findViewById<FrameLayout>(R.id.fl_crop).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.ry_corp).visibility = View.VISIBLE
            if (marketPhotos != null) {


                // The bounds check skips loading when the pager index is past the list, e.g. size
                // 2 with currentItem 2, leaving the crop view empty instead of throwing.
                if (marketPhotos!!.paths!!.size > findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem) {
                    findViewById<CropView>(R.id.crop_view).setFilePath(
                        marketPhotos!!.paths!!.get(findViewById<ViewPager2>(
                            R.id.imgs_viewpager
                        ).currentItem))
                }
            } else {
                if (photos!!.paths!!.size > findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem) {
                    findViewById<CropView>(R.id.crop_view).setFilePath(photos!!.paths!!.get(findViewById<ViewPager2>(
                        R.id.imgs_viewpager
                    ).currentItem))
                }
            }

        } else {
            findViewById<FrameLayout>(R.id.fy_imags).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ly_selector_index).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ly_buttom).visibility = View.VISIBLE
            findViewById<FrameLayout>(R.id.fl_crop).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.ry_corp).visibility = View.GONE
            // Unbinds the crop view from the previous page's file, so the next open loads
            // whichever page is current then.
            findViewById<CropView>(R.id.crop_view).setFilePath(null)

        }

    }
    /**
     * Passes the bitmap and text to drawTextToBitmap, saves the result as a new timestamped PNG
     * and stores its path at index in marketPhotos only, leaving photos unchanged. Returns true
     * only when the save succeeds. Needs photos and marketPhotos non-null with at least one path,
     * because both are logged at index 0, and index must be inside marketPhotos.
     */
    fun addMarket(bitmap: Bitmap,text:String,index:Int):Boolean{
        var newBitmap=drawTextToBitmap(this,bitmap,text)
        if (newBitmap!=null){
            // The caller's bitmap is recycled once a new one exists, so it must not be drawn again
            // after this call.
            bitmap.recycle()
            val file=QSMFileUtilSup.getSaveFile(this,"${System.currentTimeMillis()}.png")
            val filePath=file.absolutePath
            Log.v("fiflepath",photos!!.paths!!.get(0))
            Log.v("fiflepathMarket",marketPhotos!!.paths!!.get(0))
            if (newBitmap.saveBitmap(file)){
                marketPhotos!!.paths!!.set(index,filePath)
                Log.v("fiflepath",photos!!.paths!!.get(0))
                Log.v("fiflepathMarket",marketPhotos!!.paths!!.get(0))
                return true
            }else{
                // Save failed: the drawn copy is freed and false is returned, with marketPhotos
                // untouched.
                newBitmap.recycle()
            }

        }
        return false
    }
    /**
     * onActivityResult writes the returned photo at this index, so it must hold the page being
     * re-shot before the camera result arrives; it starts at 0.
     */
    var aginIndex=0
    /**
     * Extras must be read before the adapter setup and the contentType switch, since both depend
     * on photos, cardType and contentType. The rest wires every button.
     */
    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setPaddingSmart(this, findViewById(R.id.rl_top))
        intent?.apply {
            photos = getParcelableExtra("photos")
            contentType = getIntExtra("contentType", 0)
            cardType = getStringExtra("cardType")
            isEdit = getBooleanExtra("isEdit", false)
            // Edit mode hides the delete button, so pages can't be removed.
            if (isEdit) {
                findViewById<ImageView>(R.id.iv_delete).visibility = View.GONE
            }
        }
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            // The QR-text mode (3) leaves immediately; every other mode asks for confirmation
            // first.
            if (contentType!=3){
                showBackTip()
            }else{
                finish()
            }
        }

        // Keeps one page on each side of the current one laid out.
        findViewById<ViewPager2>(R.id.imgs_viewpager).offscreenPageLimit = 1
        // With no photos the pager gets no adapter and the counter keeps its layout text.
        if (photos != null) {
            findViewById<ViewPager2>(R.id.imgs_viewpager).adapter = mAdapter
            mAdapter.setNewInstance(photos!!.paths)
            // Starts at "1/n"; onPageSelected keeps it current afterwards.
            findViewById<TextView>(R.id.tv_photo_number).text = "1/" + photos!!.paths!!.size
        }
        when (contentType) {
            1 -> {
                findViewById<TextView>(R.id.tv_to_left).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_corp_photo).text = "裁剪"
                findViewById<TextView>(R.id.tv_agin_shoot).visibility = View.GONE
                findViewById<TextView>(R.id.tv_wate_matermark).visibility = View.GONE
            }
            2 -> {
                // Only these three card types get the two-image view; any other cardType in mode 2
                // keeps the normal pager. Paths are copied into a new ArrayList so later edits to
                // copyPhotos don't reach photos.
                if (cardType.equals("身份证")||cardType.equals("户口本(双拼)")||cardType.equals("卡证(双拼)")){
                    val paths =
                        ArrayList<String>()
                    paths.addAll(photos!!.paths!!)
                    copyPhotos = Photo(
                        paths,
                        photos!!.type,
                        photos!!.title,
                        cardType ?: "",
                        0,
                        photos!!.creatTime
                    )
                    // showCardTwo draws the thumbnails from photos, then the adapter is switched
                    // to the copy so the rotate panel works on copyPhotos.
                    showCardTwo()
                    copyPhotos?.apply {
                        mAdapter.setNewInstance(this.paths)
                    }
                }

            }
            // Text-only mode: shows qrtext when present, adds copy and export, and hides the
            // images, crop, re-shoot, watermark, index bar and complete button.
            3 -> {
                photos?.qrtext?.let {
                    findViewById<TextView>(R.id.tv_qr_text).text = it
                }
                findViewById<TextView>(R.id.tv_qr_text).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_export).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_copy).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_agin_shoot).visibility = View.GONE
                findViewById<TextView>(R.id.tv_wate_matermark).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ly_selector_index).visibility = View.GONE
                findViewById<FrameLayout>(R.id.fy_imags).visibility = View.GONE
                findViewById<TextView>(R.id.tv_corp_photo).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ly_complte).visibility = View.GONE
            }
        }


        findViewById<ViewPager2>(R.id.imgs_viewpager)
            .registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                // Updates the counter and the enabled state and icons of the arrows from
                // photos.paths, even when the adapter shows copyPhotos. Example with 3 pages:
                // position 0 gives "1/3" with back disabled; position 2 gives "3/3" with next
                // disabled; position 1 enables both.
                override fun onPageSelected(position: Int) {
                    photos?.apply {
                        val num = position + 1

                        findViewById<TextView>(R.id.tv_photo_number).text =
                            "$num/${paths!!.size}"
                        // Checked first so a single page disables both arrows instead of falling
                        // into the num == 1 branch, which would leave next enabled.
                        if (paths!!.size == 1) {
                            findViewById<ImageView>(R.id.iv_next_photo).isEnabled = false
                            findViewById<ImageView>(R.id.iv_next_photo).setImageResource(R.mipmap.ic_next_photo_grey)
                            findViewById<ImageView>(R.id.iv_back_photo).isEnabled = false
                            findViewById<ImageView>(R.id.iv_back_photo).setImageResource(R.mipmap.ic_back_photo_grey)

                        } else if (num == 1) {
                            findViewById<ImageView>(R.id.iv_back_photo).isEnabled = false
                            findViewById<ImageView>(R.id.iv_back_photo).setImageResource(R.mipmap.ic_back_photo_grey)
                            findViewById<ImageView>(R.id.iv_next_photo).isEnabled = true
                            findViewById<ImageView>(R.id.iv_next_photo).setImageResource(R.mipmap.ic_next_photo)
                        } else if (num == paths!!.size) {
                            findViewById<ImageView>(R.id.iv_next_photo).isEnabled = false
                            findViewById<ImageView>(R.id.iv_next_photo).setImageResource(R.mipmap.ic_next_photo_grey)
                            findViewById<ImageView>(R.id.iv_back_photo).isEnabled = true
                            findViewById<ImageView>(R.id.iv_back_photo).setImageResource(R.mipmap.ic_back_photo)
                        } else {
                            findViewById<ImageView>(R.id.iv_next_photo).isEnabled = true
                            findViewById<ImageView>(R.id.iv_next_photo).setImageResource(R.mipmap.ic_next_photo)
                            findViewById<ImageView>(R.id.iv_back_photo).isEnabled = true
                            findViewById<ImageView>(R.id.iv_back_photo).setImageResource(R.mipmap.ic_back_photo)
                        }
                    }
                }

            })

        // Steps one page back; the callback disables this arrow on the first page, and ViewPager2
        // clamps out-of-range indices.
        findViewById<ImageView>(R.id.iv_back_photo).setOnClickListener {
            findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem =
                findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem - 1
        }
        findViewById<ImageView>(R.id.iv_next_photo).setOnClickListener {
            findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem =
                findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem + 1
        }
        // Removes the current page from photos and, each bounds-checked on its own, from
        // copyPhotos and marketPhotos. It then refreshes the whole adapter and closes the screen
        // when nothing is left.
        findViewById<ImageView>(R.id.iv_delete).setOnClickListener {
            photos?.apply {
                if (paths!!.size > findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem) {
                    paths!!.removeAt(findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem)
                    copyPhotos?.apply {
                        if (paths!!.size>findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem)
                            paths!!.removeAt(findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem)
                    }
                    marketPhotos?.apply {
                        if (paths!!.size>findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem)
                            paths!!.removeAt(findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem)
                    }
                    mAdapter.notifyDataSetChanged()
                    if (paths!!.size == 0) {
                        findViewById<TextView>(R.id.tv_photo_number).text = "0/0"
                        finish()
                    } else {
                        findViewById<TextView>(R.id.tv_photo_number).text =
                            "${minOf(findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem + 1, paths!!.size)}/${paths!!.size}"
                        // Index 0 loads into iv_one and every later index into iv_two, so with
                        // three or more pages iv_two ends up with the last path.
                        for (i in photos!!.paths!!.indices) {
                            if (i == 0) {
                                Glide.with(this@QSMPhotoPreviewActivity).load(photos!!.paths!![i])
                                    .into(findViewById<ImageView>(R.id.iv_one))
                            } else {
                                Glide.with(this@QSMPhotoPreviewActivity).load(photos!!.paths!![i])
                                    .into(findViewById<ImageView>(R.id.iv_two))
                            }
                        }

                    }
                }

            }
        }
        // Re-shoot, watermark, export and complete are handled by separate listener classes that
        // receive this activity. doubleClick wraps each button.
        RxUtils.doubleClick(findViewById<TextView>(R.id.tv_agin_shoot), RetakeEventListener(this))
        RxUtils.doubleClick(findViewById<TextView>(R.id.tv_wate_matermark), WatermarkClickEvent(this))

        // Copies qrtext to the clipboard under the label "Label" and shows a toast; nothing
        // happens when qrtext is null.
        RxUtils.doubleClick(findViewById<TextView>(R.id.tv_copy), object : RxUtils.OnEvent {
            override fun onEventClick() {

                photos?.run {

                    var text=qrtext

                    if (text!=null){
                        var mClipboardManager:ClipboardManager = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        val mClipData = ClipData.newPlainText("Label", text);
                        mClipboardManager.setPrimaryClip(mClipData);
                        Toast.makeText(application,"复制成功",Toast.LENGTH_SHORT).show()
                    }
                }
            }
        })
        RxUtils.doubleClick(findViewById<TextView>(R.id.tv_export), ExportClickEvent(this))
        RxUtils.doubleClick(findViewById<TextView>(R.id.tv_corp_photo), object : RxUtils.OnEvent {
            override fun onEventClick() {

                showCorp(true)
            }
        })
        RxUtils.doubleClick(findViewById<ImageView>(R.id.iv_corp_colse), object : RxUtils.OnEvent {
            override fun onEventClick() {
                showCorp(false)
            }
        })
        // Crops the CropView image to the overlay's frame rectangle, saves it as a new PNG and
        // stores the path at the current index in marketPhotos (if present) and photos. The panel
        // closes whether or not the save succeeded, but stays open when crop returns null.
        RxUtils.doubleClick(findViewById<ImageView>(R.id.iv_corp_complate), object : RxUtils.OnEvent {
            override fun onEventClick() {
                var rect=findViewById<FrameOverlayView>(R.id.overlay_view).frameRect
                var bitmap= findViewById<CropView>(R.id.crop_view).crop(rect)
                if (bitmap!=null){
                    val file=QSMFileUtilSup.getSaveFile(this@QSMPhotoPreviewActivity,"${System.currentTimeMillis()}.png")
                    val filePath=file.absolutePath
                    if (bitmap.saveBitmap(file)){
                        bitmap.recycle()
                        if (marketPhotos!=null){
                            marketPhotos!!.paths!!.set( findViewById<ViewPager2>(
                                R.id.imgs_viewpager
                            ).currentItem,filePath)
                        }
                        photos!!.paths!!.set( findViewById<ViewPager2>(
                            R.id.imgs_viewpager
                        ).currentItem,filePath)
                        mAdapter.notifyItemChanged( findViewById<ViewPager2>(
                            R.id.imgs_viewpager
                        ).currentItem)
                    }
                    showCorp(false)

                }

            }
        })
        // Decodes the current page, first turns it upright by its EXIF degree via
        // readPictureDegree and rotateBitmap, then applies rotaingImageView(-90). The result is
        // saved as a new PNG whose path replaces the page in photos only. Example: a file tagged
        // 90 is rotated by 90 and then by -90.
        RxUtils.doubleClick(findViewById<TextView>(R.id.tv_to_left), object : RxUtils.OnEvent {
            override fun onEventClick() {
                if (photos != null) {
                    if (photos!!.paths!!.size > 0) {
                        val bitmapOption = BitmapFactory.Options()
                        val bitmap = BitmapFactory.decodeFile(
                            photos!!.paths!!.get(
                                findViewById<ViewPager2>(
                                    R.id.imgs_viewpager
                                ).currentItem
                            ), bitmapOption
                        )
                        val degree = photos!!.paths!!.get(
                            findViewById<ViewPager2>(
                                R.id.imgs_viewpager
                            ).currentItem
                        ).readPictureDegree()
                        // Stays the decoded bitmap unless the file records a non-zero orientation.
                        var newBitmap: Bitmap? = bitmap
                        if (degree != 0) {
                            newBitmap = bitmap.rotateBitmap(degree) //把图片旋转为正的方向
                        }
                        if (newBitmap != null) {
                            var bitmap = rotaingImageView(-90, newBitmap)
                            if (bitmap != null) {
                                var file =
                                    QSMFileUtilSup.getSaveFile(
                                        this@QSMPhotoPreviewActivity,
                                        "${System.currentTimeMillis()}.png"
                                    )
                                if (bitmap.saveBitmap(file) ){
                                    bitmap.recycle()
                                    // Only photos is updated here; a marketPhotos entry at this
                                    // index keeps the unrotated path.
                                    photos!!.paths!!.set(
                                        findViewById<ViewPager2>(
                                            R.id.imgs_viewpager
                                        ).currentItem, file.absolutePath
                                    )
                                    mAdapter.notifyItemChanged(findViewById<ViewPager2>(
                                        R.id.imgs_viewpager
                                    ).currentItem)
                                }

                            }

                        }

                    }
                }
            }
        })
        // Reachable only after showCardTwo shows this button, which is also the only place
        // copyPhotos exists. It refreshes copyPhotos from marketPhotos or photos into a fresh list
        // so the panel starts from the latest state, then points the adapter at it.
        RxUtils.doubleClick(findViewById<TextView>(R.id.tv_to_left_one), object : RxUtils.OnEvent {
            override fun onEventClick() {
                if (marketPhotos!=null){
                    var paths=ArrayList<String>()
                    paths.addAll(marketPhotos!!.paths!!)
                    copyPhotos!!.paths=paths
                }else{
                    var paths=ArrayList<String>()
                    paths.addAll(photos!!.paths!!)
                    copyPhotos!!.paths=paths
                }
                mAdapter.setNewInstance(copyPhotos!!.paths)
                showLeftTwo()
            }
        })
        // Closes the panel without copying back, so rotations made in copyPhotos are dropped; the
        // next open recopies.
        RxUtils.doubleClick(findViewById<ImageView>(R.id.iv_left_colse), object : RxUtils.OnEvent {
            override fun onEventClick() {
                closeLeftTwo()

            }
        })
        // Commits the panel: copyPhotos' paths go into a new list on marketPhotos when present,
        // otherwise on photos. The two thumbnails then reload, and iv_two is hidden when only one
        // page exists. The adapter still points at copyPhotos afterwards.
        RxUtils.doubleClick(findViewById<ImageView>(R.id.iv_left_complate), object : RxUtils.OnEvent {
            override fun onEventClick() {
                if (marketPhotos!=null){
                    var paths=ArrayList<String>()
                    paths.addAll(copyPhotos!!.paths!!)
                    marketPhotos!!.paths=paths
                    Glide.with(this@QSMPhotoPreviewActivity).load(marketPhotos!!.paths!![0])
                        .into(findViewById<ImageView>(R.id.iv_one))
                    if (marketPhotos!!.paths!!.size>=2){
                        Glide.with(this@QSMPhotoPreviewActivity).load(marketPhotos!!.paths!!.get(1))
                            .into(findViewById<ImageView>(R.id.iv_two))
                    }else{
                        findViewById<ImageView>(R.id.iv_two).visibility=View.GONE
                    }
                }else{
                    var paths=ArrayList<String>()
                    paths.addAll(copyPhotos!!.paths!!)
                    photos!!.paths=paths
                    Glide.with(this@QSMPhotoPreviewActivity).load(photos!!.paths!![0])
                        .into(findViewById<ImageView>(R.id.iv_one))
                    if (photos!!.paths!!.size>=2){
                        Glide.with(this@QSMPhotoPreviewActivity).load(photos!!.paths!!.get(1))
                            .into(findViewById<ImageView>(R.id.iv_two))
                    }else{
                        findViewById<ImageView>(R.id.iv_two).visibility=View.GONE
                    }
                }
                closeLeftTwo()
            }
        })
        // Same decode, upright and -90 rotation as the mode-1 rotate, but applied to copyPhotos at
        // the current index; the whole adapter is refreshed.
        RxUtils.doubleClick(findViewById<TextView>(R.id.tv_to_left_one_action), object : RxUtils.OnEvent {
            override fun onEventClick() {
                if (copyPhotos != null) {
                    if (copyPhotos!!.paths!!.size > 0) {
                        val bitmapOption = BitmapFactory.Options()
                        val bitmap = BitmapFactory.decodeFile(
                            copyPhotos!!.paths!!.get(
                                findViewById<ViewPager2>(
                                    R.id.imgs_viewpager
                                ).currentItem
                            ), bitmapOption
                        )
                        val degree = copyPhotos!!.paths!!.get(
                            findViewById<ViewPager2>(
                                R.id.imgs_viewpager
                            ).currentItem
                        ).readPictureDegree()
                        var newBitmap: Bitmap? = bitmap
                        if (degree != 0) {
                            newBitmap = bitmap.rotateBitmap(degree) //把图片旋转为正的方向
                        }
                        if (newBitmap != null) {
                            var bitmap = rotaingImageView(-90, newBitmap!!)
                            if (bitmap != null) {
                                var file =
                                    QSMFileUtilSup.getSaveFile(
                                        this@QSMPhotoPreviewActivity,
                                        "${System.currentTimeMillis()}.png"
                                    )
                                if (bitmap.saveBitmap(file)) {
                                    bitmap.recycle()
                                    copyPhotos!!.paths!!.set(
                                        findViewById<ViewPager2>(
                                            R.id.imgs_viewpager
                                        ).currentItem, file.absolutePath
                                    )
                                    mAdapter.notifyDataSetChanged()
                                }

                            }

                        }
                    }
                }
            }
        })

        // The complete button's logic lives in CompleteClickEvent.
        RxUtils.doubleClick(findViewById<LinearLayout>(R.id.ly_complte), CompleteClickEvent(this))


    }



    /**
     * The dialog is created once and reused; the confirm listener is set again on every call, and
     * confirming finishes the activity.
     */
    fun showBackTip(){
        if (commonTipDialog==null){
            commonTipDialog= CommonTipDialog(this,"提示","返回将放弃已拍摄页面，确认返回吗？")

        }
        commonTipDialog!!.setConfirmListen(object : CommonTipDialog.OnClickListen {
            override fun onClickConfrim() {
                finish()
            }
        })
        commonTipDialog!!.show()
        commonTipDialog!!.title="提示"
        commonTipDialog!!.type="返回将放弃已拍摄页面，确认返回吗？"
    }
    /**
     * Only request 600 with result 601 and non-null data is handled. The first returned path
     * replaces aginIndex in photos and, if present, marketPhotos; e.g. aginIndex 1 and returned
     * ["x"] set paths[1] = "x". Any exception, such as aginIndex outside the list, is swallowed
     * and leaves the lists unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            super.onActivityResult(requestCode, resultCode, data)
            // replace the re-shot page with the returned photo
            if (requestCode == 600&&resultCode==601&&data!=null){
                var  photo : Photo= data.getParcelableExtra<Photo>("photos") as Photo
                if (photo.paths!=null&&photo.paths!!.size>0){
                    if (photos != null){
                        photos!!.paths!!.set(aginIndex,photo.paths!!.get(0))
                        if (marketPhotos!=null){
                            marketPhotos!!.paths!!.set(aginIndex,photo.paths!!.get(0))
                        }
                        mAdapter.notifyItemChanged(aginIndex)

                    }
                }
            }
        }catch (exception:Exception){

        }
    }
    override fun startObserve() {
    }

    /**
     * Matches the top back button: mode 3 exits directly, others confirm.
     */
    override fun onBackPressed() {
        if (contentType!=3){
            showBackTip()
        }else{
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Forwards the count with the total number of photos to the progress dialog, only while its
     * inner dialog is showing; other calls are ignored.
     */
    fun updateProgress(it:Int){
        if (dialog != null && dialog!!.dialog != null && dialog!!.dialog!!.isShowing){
            dialog!!.updateProgress(it,photos!!.paths!!.size)
        }
    }
    var dialog: ProgressDialogDD? = null
    /**
     * Creates the dialog once with identifyText and reuses it; the action listener is reassigned
     * on every show, and the confirm and cancel callbacks do nothing.
     */
    fun showIdentifyTextDialog() {

        if (identifyTextDialog==null){
            identifyTextDialog= IdentifyTextDialog(this,identifyText)
        }
        identifyTextDialog!!.showDialog(this.supportFragmentManager)
        identifyTextDialog!!.onSelectActionListener = IdentifyTextDialogListener(this)
        identifyTextDialog!!.setOnSelectButtonListener(object : BaseDialogFragment.OnSelectButtonListener {
            override fun confirm() {
            }

            override fun cancel() {

            }

        })

    }

    /**
     * Swaps the two-image view for the pager plus the rotate panel, hiding the bottom bar while
     * the panel is open.
     */
    private fun showLeftTwo(){
        findViewById<FrameLayout>(R.id.fy_imags).visibility=View.VISIBLE
        findViewById<NestedScrollView>(R.id.nv_img_two).visibility=View.GONE
        findViewById<RelativeLayout>(R.id.ry_to_left).visibility=View.VISIBLE
        findViewById<LinearLayout>(R.id.ly_buttom).visibility=View.GONE
        findViewById<LinearLayout>(R.id.ly_selector_index).visibility=View.VISIBLE
    }
    /**
     * Needs photos with at least one path; iv_two is filled only when a second path exists. It
     * also hides crop, re-shoot and the index bar and shows the rotate-panel button.
     */
    private fun showCardTwo(){
        findViewById<NestedScrollView>(R.id.nv_img_two).visibility=View.VISIBLE
        findViewById<FrameLayout>(R.id.fy_imags).visibility=View.GONE
        Glide.with(this@QSMPhotoPreviewActivity).load(photos!!.paths!!.get(0))
            .into(findViewById<ImageView>(R.id.iv_one))
        if (photos!!.paths!!.size>=2){
            Glide.with(this@QSMPhotoPreviewActivity).load(photos!!.paths!!.get(1))
                .into(findViewById<ImageView>(R.id.iv_two))
        }
        findViewById<TextView>(R.id.tv_corp_photo).visibility=View.GONE
        findViewById<TextView>(R.id.tv_agin_shoot).visibility=View.GONE
        findViewById<TextView>(R.id.tv_to_left_one).visibility=View.VISIBLE

        findViewById<LinearLayout>(R.id.ly_selector_index).visibility=View.GONE

    }
    /**
     * Undoes showLeftTwo, returning to the two-image view with the bottom bar shown.
     */
    private fun closeLeftTwo(){

        findViewById<FrameLayout>(R.id.fy_imags).visibility=View.GONE
        findViewById<NestedScrollView>(R.id.nv_img_two).visibility=View.VISIBLE
        findViewById<RelativeLayout>(R.id.ry_to_left).visibility=View.GONE
        findViewById<LinearLayout>(R.id.ly_buttom).visibility=View.VISIBLE
        findViewById<LinearLayout>(R.id.ly_selector_index).visibility=View.GONE


    }
    /**
     * Supplies the view model through Koin's getViewModel.
     */
    override fun initVM(): QSMCameraViewModel = getViewModel()


}
