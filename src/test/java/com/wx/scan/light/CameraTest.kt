/*
 * Walks the camera flow through Robolectric, building each screen by hand. The intent a screen
 * starts is read from its shadow, the next activity is built from that intent, and results are
 * handed back with receiveResult. Before each test, a provider registered as "media" serves the
 * gallery, the needed permissions are granted, and one back camera is added. The main looper is
 * idled after clicks so that posted work runs. At each hop the request and result codes are
 * checked: 700/701 for the album, 998/999 for the preview, and 600/601 for a retake.
 */
package com.wx.scan.light

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.ClipboardManager
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.Color
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.camera.core.ImageCapture
import androidx.recyclerview.widget.RecyclerView
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import com.wx.scan.light.dao.Photo
import com.wx.scan.light.dialog.ProgressDialogDD
import com.wx.scan.light.ext.saveBitmap
import com.wx.scan.light.ui.camera.CompressAllTask
import com.wx.scan.light.ui.camera.QRcodeAnalyzer
import com.wx.scan.light.ui.camera.TakePictureCallback
import com.wx.scan.light.ui.camera.QSMCameraNewActivity
import com.wx.scan.light.ui.camera.QSMPhotoAlbumActivity
import com.wx.scan.light.ui.camera.QSMPhotoPreviewActivity
import com.wx.scan.light.ui.camera.WatermarkClickEvent
import com.wx.scan.light.ui.camera.WatermarkConfirmListener
import com.wx.scan.light.ui.camera.ResultCallback
import com.wx.scan.light.ui.home.QSMScanSaveActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/**
 * The camera screen as the app starts it (extra contentType), with pictures coming in through its
 * album, on to the page preview and back to the camera, which opens the save screen.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CameraTest {

    /**
     * The same application for all helpers; its cacheDir holds every picture file the tests write.
     */
    private val app: Application = RuntimeEnvironment.getApplication()

    /** The gallery's MediaStore rows: the _data path of each inserted picture. */
    class MediaRows : ContentProvider() {
        override fun onCreate() = true
        // Ignores projection, selection and sort order, and returns every row in insertion order
        // with _id set to the list index, 0 for the first.
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor =
            MatrixCursor(arrayOf("_id", "_data")).apply { rows.forEachIndexed { i, path -> addRow(arrayOf(i, path)) } }
        // Stores only the _data value, and values must be non-null. The returned id is the list
        // size after adding, so the second insert ends in /2.
        override fun insert(uri: Uri, values: ContentValues?): Uri {
            rows += values!!.getAsString("_data")
            return ContentUris.withAppendedId(uri, rows.size.toLong())
        }
        // Every uri reports the same PNG type, whatever it names.
        override fun getType(uri: Uri): String = "image/png"
        // Nothing can be removed or changed; both calls report 0 rows.
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
        // Kept in the companion, so the list outlives provider instances and tests; setUp clears
        // it first.
        companion object { val rows = mutableListOf<String>() }
    }

    @Before
    fun setUp() {
        MediaRows.rows.clear()
        // Registered under the authority "media", so MediaStore image uris resolve to MediaRows.
        Robolectric.setupContentProvider(MediaRows::class.java, "media")
        // Granted up front, so no screen stops at a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Gives the camera manager exactly one camera, id "0", facing back.
        val back = ShadowCameraCharacteristics.newCameraCharacteristics()
        shadowOf(back).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK)
        shadowOf(app.getSystemService(CameraManager::class.java)).addCamera("0", back)
    }

    @After
    fun tearDown() = stopKoin()

    /**
     * Runs only the tasks already due; the paused clock does not move.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Writes solid pictures and inserts them into the gallery. */
    private fun galleryPictures(vararg colors: Int) = colors.forEachIndexed { i, c ->
        val file = File(app.cacheDir, "gallery_$i.png")
        Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).apply { eraseColor(c) }.saveBitmap(file)
        app.contentResolver.insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            ContentValues().apply { put("_data", file.absolutePath) })
    }

    /**
     * contentType selects the mode; the tests use 0, 2 and 3.
     */
    private fun startCamera(contentType: Int): QSMCameraNewActivity {
        val camera = Robolectric.buildActivity(QSMCameraNewActivity::class.java,
            Intent(app, QSMCameraNewActivity::class.java).putExtra("contentType", contentType)).setup().get()
        idle()
        return camera
    }

    private fun <T : Activity> startFor(from: Activity, cls: Class<T>, requestCode: Int): Pair<T, Intent> {
        // Taking the entry removes it from the shadow's record, so a later call sees only newer
        // starts.
        val started = shadowOf(from).nextStartedActivityForResult
        assertEquals(cls.name, started.intent.component!!.className)
        assertEquals(requestCode, started.requestCode)
        // The screen is built from the very intent the caller started. That intent is returned so
        // that receiveResult can match the request later.
        val screen = Robolectric.buildActivity(cls, started.intent).setup().get()
        idle()
        return screen to started.intent
    }

    /** Album opened (once) by `button`: taps the check of each position, then "下一步"; the camera gets 701. */
    private fun importFromAlbum(camera: QSMCameraNewActivity, button: Int, vararg taps: Int, beforeNext: () -> Unit = {}): QSMPhotoAlbumActivity {
        camera.findViewById<View>(button).performClick()
        idle()
        val (album, request) = startFor(camera, QSMPhotoAlbumActivity::class.java, 700)
        // Null here proves the button started the album only once, because startFor already took
        // the first entry.
        assertNull(shadowOf(camera).nextStartedActivityForResult)
        val list = album.findViewById<RecyclerView>(R.id.rv_photo_album)
        // taps are adapter positions, and each view holder must already be laid out, or the !!
        // throws.
        for (i in taps) {
            list.findViewHolderForAdapterPosition(i)!!.itemView.findViewById<View>(R.id.iv_choose_state).performClick()
            idle()
        }
        // Runs after the picks are made but before "next", so a test can change the files in
        // between.
        beforeNext()
        album.findViewById<View>(R.id.tv_next_step).performClick()
        idle()
        // The result is checked on the album before it is passed on, unchanged, to the camera's
        // pending 700 request.
        assertEquals(701, shadowOf(album).resultCode)
        shadowOf(camera).receiveResult(request, 701, shadowOf(album).resultIntent)
        idle()
        return album
    }

    /**
     * toList copies the paths, so later edits in the preview leave a returned snapshot as it was.
     */
    private fun pages(preview: QSMPhotoPreviewActivity) = preview.photos!!.paths!!.toList()

    /** Completes the preview and hands its result to the camera; returns the save screen's intent. */
    private fun complete(camera: QSMCameraNewActivity, preview: QSMPhotoPreviewActivity, request: Intent): Intent {
        preview.findViewById<View>(R.id.ly_complte).performClick()
        idle()
        // Result 999 goes back to the camera under the preview's request. The camera then opens
        // the save screen with a plain start and finishes itself.
        assertEquals(999, shadowOf(preview).resultCode)
        shadowOf(camera).receiveResult(request, 999, shadowOf(preview).resultIntent)
        val save = shadowOf(camera).nextStartedActivity
        assertEquals(QSMScanSaveActivity::class.java.name, save.component!!.className)
        assertTrue(camera.isFinishing)
        return save
    }

    @Test
    fun documentScanImportsEditsAndOpensTheSaveScreen() {
        // Two pictures: gallery_0 is red, gallery_1 is blue.
        galleryPictures(Color.RED, Color.BLUE)
        val camera = startCamera(0)
        importFromAlbum(camera, R.id.album_button, 0, 1)
        val (preview, request) = startFor(camera, QSMPhotoPreviewActivity::class.java, 998)
        // With two pages imported, the counter starts on the first of two.
        assertEquals("1/2", preview.findViewById<TextView>(R.id.tv_photo_number).text.toString())
        val imported = pages(preview)
        // The pages are new files, because none of their paths is a gallery row.
        assertTrue(imported.all { File(it).exists() } && imported.none { it in MediaRows.rows })
        // each chosen picture is a page file of its own, with that picture's contents
        val chosen = (0..1).map { File(app.cacheDir, "gallery_$it.png").readBytes().toList() }.toSet()
        assertEquals(chosen, imported.map { File(it).readBytes().toList() }.toSet())

        // watermark: every page is stamped into a new file
        preview.findViewById<View>(R.id.tv_wate_matermark).performClick()
        // The watermark click opens this input dialog; the !! fails the test if it does not.
        val input = preview.editContentDialog!!
        input.findViewById<EditText>(R.id.tv_content).setText("内部资料")
        input.findViewById<View>(R.id.tv_confirm).performClick()
        // Stamping finishes off the main thread, so the test polls every 50 ms for up to 10 s
        // until no page path is still an imported one.
        val deadline = System.currentTimeMillis() + 10_000
        while (preview.marketPhotos!!.paths!!.any { it in imported } && System.currentTimeMillis() < deadline) {
            Thread.sleep(50); idle()
        }
        val marked = preview.marketPhotos!!.paths!!.toList()
        // Every page path was replaced by a file that exists.
        assertTrue(marked.none { it in imported } && marked.all { File(it).exists() })

        // crop the first page: a new file in both lists
        preview.findViewById<View>(R.id.tv_corp_photo).performClick()
        idle()
        preview.findViewById<View>(R.id.iv_corp_complate).performClick()
        idle()
        // Cropping page 0 writes a third file, unlike both the imported and the watermarked one.
        // The same path is placed in photos and marketPhotos.
        val cropped = pages(preview)[0]
        assertTrue(cropped != imported[0] && cropped != marked[0] && File(cropped).exists())
        assertEquals(cropped, preview.marketPhotos!!.paths!![0])

        // delete the current page
        preview.findViewById<View>(R.id.iv_delete).performClick()
        assertEquals("1/1", preview.findViewById<TextView>(R.id.tv_photo_number).text.toString())
        assertEquals(listOf(marked[1]), preview.marketPhotos!!.paths)

        val save = complete(camera, preview, request)
        // Only the remaining watermarked page reaches the save screen, with contentType 0 carried
        // through.
        assertEquals(listOf(marked[1]), save.getParcelableExtra<Photo>("photos")!!.paths)
        assertEquals(0, save.getIntExtra("contentType", -1))
    }

    @Test
    fun aChosenPictureDeletedBeforeNextLeavesTheOthersToThePreview() {
        galleryPictures(Color.RED, Color.BLUE)
        val camera = startCamera(0)
        // gallery_1 is deleted after both were picked, so only gallery_0's content reaches the
        // preview.
        importFromAlbum(camera, R.id.album_button, 0, 1) { File(app.cacheDir, "gallery_1.png").delete() }
        val (preview, _) = startFor(camera, QSMPhotoPreviewActivity::class.java, 998)
        assertEquals(listOf(File(app.cacheDir, "gallery_0.png").readBytes().toList()), pages(preview).map { File(it).readBytes().toList() })
    }

    @Test
    fun aWatermarkPageThatFailsToCompressStillClosesTheProgress() {
        // The page path names a file that was never written, so compressing it must fail.
        val page = Photo(mutableListOf(File(app.cacheDir, "gone.png").path), "文档扫描", "文档扫描1", "", 0, 1L)
        val preview = Robolectric.buildActivity(QSMPhotoPreviewActivity::class.java,
            Intent(app, QSMPhotoPreviewActivity::class.java).putExtra("photos", page)).setup().get()
        // Both lists point at the same Photo, as if the preview held one set of pages.
        preview.marketPhotos = preview.photos
        // The progress dialog is shown first, so the test can watch for it to close.
        preview.dialog = ProgressDialogDD(preview).apply { showDialog(preview.supportFragmentManager) }
        idle()
        // The task is run directly with page index 0 and the preview's watermark listener.
        CompressAllTask(page, 0, WatermarkConfirmListener(WatermarkClickEvent(preview)), "内部资料")()
        val deadline = System.currentTimeMillis() + 10_000
        // Polls for up to 10 s until the dialog is no longer added; the assertion below fails if
        // it stays.
        while (preview.dialog!!.isAdded && System.currentTimeMillis() < deadline) { Thread.sleep(50); idle() }
        assertFalse(preview.dialog!!.isAdded)
    }

    @Test
    fun discardingThePhotosForMultiShotSelectsMultiShot() {
        val camera = startCamera(0)
        // Multi-shot is selected first, so one saved capture counts as an unfinished set.
        camera.findViewById<View>(R.id.rb_take_more).performClick()
        // OutputFileResults(null) has no saved uri; the callback is given the file directly.
        TakePictureCallback(camera, File(app.cacheDir, "shot.png")).onImageSaved(ImageCapture.OutputFileResults(null))
        idle()
        // Tip type 2 followed by its confirm must leave multi-shot selected.
        camera.showCommonTipDialog(2)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_confirm).performClick()
        assertTrue(camera.findViewById<View>(R.id.rb_take_more).isSelected)
    }

    @Test
    fun idCardLimitsThePagesAndRotatesThemInTheTwoCardView() {
        galleryPictures(Color.RED, Color.GREEN, Color.BLUE)
        val camera = startCamera(2)
        val cards = camera.findViewById<RecyclerView>(R.id.ry_child_function)
        // The card at adapter position 1 sets the page limit to 2.
        cards.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.iv_card_bg).performClick()
        idle()
        assertEquals(2, camera.numberTip)

        camera.findViewById<View>(R.id.album_button_one).performClick()
        idle()
        val (album, _) = startFor(camera, QSMPhotoAlbumActivity::class.java, 700)
        // "next" with nothing chosen only shows a toast and does not finish the album.
        album.findViewById<View>(R.id.tv_next_step).performClick()
        assertEquals("请选择图片", ShadowToast.getTextOfLatestToast())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val list = album.findViewById<RecyclerView>(R.id.rv_photo_album)
        // Three checks against a limit of 2 bring the limit toast up.
        for (i in 0..2) list.findViewHolderForAdapterPosition(i)!!.itemView.findViewById<View>(R.id.iv_choose_state).performClick()
        idle()
        assertEquals("最多支持选择2张", ShadowToast.getTextOfLatestToast())

        // two shots, each handed to the camera by its capture callback: the back, then the front
        for ((n, c) in listOf(Color.RED, Color.BLUE).withIndex()) {
            val shot = File(app.cacheDir, "shot_$n.png")
            Bitmap.createBitmap(80, 50, Bitmap.Config.ARGB_8888).apply { eraseColor(c) }.saveBitmap(shot)
            TakePictureCallback(camera, shot).onImageSaved(ImageCapture.OutputFileResults(null))
            idle()
            // After the first of two shots no preview has started; the tip to take more is shown
            // instead.
            if (n == 0) {
                assertNull(shadowOf(camera).nextStartedActivityForResult)
                assertEquals(View.VISIBLE, camera.findViewById<View>(R.id.tv_take_more_tip).visibility)
            }
        }

        // The second shot completes the set and starts the preview with request 998.
        val (preview, previewRequest) = startFor(camera, QSMPhotoPreviewActivity::class.java, 998)
        assertEquals(View.VISIBLE, preview.findViewById<View>(R.id.nv_img_two).visibility)
        val before = pages(preview)
        // The pages keep capture order: shot_0 first, then shot_1.
        assertEquals(listOf("shot_0.png", "shot_1.png"), before.map { File(it).name })
        // Rotating the first card and confirming writes a new file for page 0 only; page 1 keeps
        // its path.
        preview.findViewById<View>(R.id.tv_to_left_one).performClick()
        preview.findViewById<View>(R.id.tv_to_left_one_action).performClick()
        preview.findViewById<View>(R.id.iv_left_complate).performClick()
        idle()
        val after = pages(preview)
        assertNotEquals(before[0], after[0])
        assertEquals(before[1], after[1])

        val save = complete(camera, preview, previewRequest)
        // The save screen gets the rotated page list and the card type chosen on the camera.
        assertEquals(after, save.getParcelableExtra<Photo>("photos")!!.paths)
        assertEquals("身份证", save.getStringExtra("cardType"))
    }

    @Test
    fun qrCodeFromTheAnalyzerIsShownAndCopied() {
        val camera = startCamera(3)
        val text = "https://example.org/扫描"
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240,
            mapOf(EncodeHintType.CHARACTER_SET to "UTF-8"))
        // One luminance byte per pixel, in row-major order: index i is column i % 240 and row i /
        // 240. A set module becomes 0 (dark), and every other pixel becomes -1, which is 0xFF
        // (light).
        val frame = ByteArray(240 * 240) { i -> if (matrix[i % 240, i / 240]) 0 else -1 }
        val decoded = QRcodeAnalyzer(ResultCallback(camera)).decode(frame, 240, 240)
        assertEquals(text, decoded)
        // The decoded text goes into the camera's result callback, as the analyzer's hand-off
        // would.
        ResultCallback(camera)(decoded!!)
        idle()

        val (preview, request) = startFor(camera, QSMPhotoPreviewActivity::class.java, 998)
        assertEquals(text, preview.findViewById<TextView>(R.id.tv_qr_text).text.toString())
        // Copy puts the text as the clipboard's first item.
        preview.findViewById<View>(R.id.tv_copy).performClick()
        val clip = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals(text, clip.getItemAt(0).text.toString())
        preview.findViewById<View>(R.id.tv_export).performClick()
        // Export only completes after tv_sure in the confirm dialog is tapped, and then a success
        // toast is shown.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_sure).performClick()
        assertEquals("导出成功!", ShadowToast.getTextOfLatestToast())
        // The scanned text reaches the save screen in the Photo's qrtext.
        assertEquals(text, complete(camera, preview, request).getParcelableExtra<Photo>("photos")!!.qrtext)
    }

    @Test
    fun retakeReplacesThePageThroughTheCameraInRetakeMode() {
        galleryPictures(Color.RED, Color.BLUE, Color.GREEN)
        val camera = startCamera(0)
        importFromAlbum(camera, R.id.album_button, 0, 1)
        val (preview, _) = startFor(camera, QSMPhotoPreviewActivity::class.java, 998)
        val before = pages(preview)
        // Retake asks first; the confirm starts the camera from the preview with request 600.
        preview.findViewById<View>(R.id.tv_agin_shoot).performClick()
        preview.commonTipDialog!!.findViewById<View>(R.id.tv_confirm).performClick()
        idle()
        val (retake, request) = startFor(preview, QSMCameraNewActivity::class.java, 600)
        // In retake mode the camera allows a single page.
        assertEquals(1, retake.numberTip)
        // Only position 2, the third picture, is picked as the replacement.
        val album = importFromAlbum(retake, R.id.album_button, 2)
        // The retake camera's 601 result is passed back to the preview.
        shadowOf(preview).receiveResult(request, 601, shadowOf(retake).resultIntent)
        assertEquals(601, shadowOf(retake).resultCode)
        val after = pages(preview)
        // Only page 0 is replaced by a new file; page 1 is untouched.
        assertEquals(before[1], after[1])
        assertTrue(after[0] != before[0] && File(after[0]).exists())
        // Both the album and the retake camera close once the replacement is handed back.
        assertTrue(album.isFinishing && retake.isFinishing)
    }
}
