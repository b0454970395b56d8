/*
 * Drives the cloud-backed screens under Robolectric with native graphics: image restore in
 * TensileActivity, text extraction from QSMPhotoPreviewActivity, translation in
 * TranslationActivity, and the chain from PhotoFormatListActivity through FormatConversionActivity
 * to QSMScanSaveActivity. Each test builds its input pages with picture and opens a screen through
 * start, with a Photo under the photos extra. It then taps views and calls awaitMain, which pumps
 * the main looper while the token, server and Room work finish on other threads. Results are
 * checked on widgets, toasts and dialogs, and on the rows that documents reads back from
 * AppDatabase. The SETTING property is set before each test, and Koin is stopped after each one.
 */
package com.wx.scan.light

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.wx.scan.light.app.QSMMyApplication
import com.wx.scan.light.dao.AppDatabase
import com.wx.scan.light.dao.FileDaoBean
import com.wx.scan.light.dao.Photo
import com.wx.scan.light.dialog.IdentifyTextDialog
import com.wx.scan.light.dialog.TranslationDialog
import com.wx.scan.light.ui.camera.QSMPhotoPreviewActivity
import com.wx.scan.light.ui.camera.TranslationActivity
import com.wx.scan.light.ui.home.FormatConversionActivity
import com.wx.scan.light.ui.home.PhotoFormatListActivity
import com.wx.scan.light.ui.home.QSMScanSaveActivity
import com.wx.scan.light.ui.home.TensileActivity
import com.wx.scan.light.util.MmkvUtil
import com.wx.scan.light.view.QSMWheelView
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import java.io.File
import java.net.ServerSocket
import java.nio.file.Files
import java.time.Duration
import javax.imageio.ImageIO

/**
 * Cloud scans from their screens, against the Baidu stand-in (stubs/server) reached through the
 * standin.server setting: text extraction, picture translation, image restore and picture format
 * conversion.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CloudScanTest {

    /**
     * Robolectric's application for the current test, cast to the app's own class; its cacheDir
     * receives the generated pages.
     */
    private val app = RuntimeEnvironment.getApplication() as QSMMyApplication

    /**
     * Runs before each test so every screen sends its requests to StandIn.url. The token-less test
     * points the property elsewhere and puts it back in its finally block.
     */
    @Before
    fun pointAtStandIn() {
        System.setProperty(SETTING, StandIn.url)
    }

    /**
     * Koin's context is global to the JVM, so it is stopped after each test to let the next test's
     * application start it again.
     */
    @After
    fun tearDown() = stopKoin()

    @Test
    fun imageRestoreSavesTheReturnedPictureAsADocumentAndRenamesIt() {
        // Only the top 20 of the page's 30 rows carry the colour, so the check at pixel (3,3)
        // further down reads that colour.
        val page = picture("page.png", "png", 0x3366CC)
        // The document is found later by the title passed here, 图像恢复1.
        val activity = start(TensileActivity::class.java, Photo(mutableListOf(page.path), "文档扫描", "图像恢复1", "", 0, 1L))
        val right = activity.findViewById<TextView>(R.id.tv_right)
        // The first tap of tv_right starts the restore. The label reads 重命名 once the result is in,
        // and awaitMain waits for that.
        right.performClick()
        awaitMain { right.text.toString() == "重命名" }
        assertEquals("重命名", right.text.toString())
        val saved = documents().single { it.title == "图像恢复1" }
        // A restored picture is stored as type 4, the same type the translation save uses.
        assertEquals(4, saved.type)
        // images holds a JSON array of paths, and single() fails unless exactly one page was
        // saved.
        val file = File(Gson().fromJson(saved.images, Array<String>::class.java).single())
        // Masking with 0xFFFFFF drops the alpha byte, so only the RGB part is compared.
        assertEquals(0x3366CC, ImageIO.read(file).getRGB(3, 3) and 0xFFFFFF)

        // Lets 600 ms of main-looper time pass before the same button is tapped again.
        idle(600)
        // With the result shown, the tap opens editContentDialog for renaming instead of restoring
        // again.
        right.performClick()
        val dialog = activity.editContentDialog!!
        dialog.findViewById<EditText>(R.id.tv_content).setText("合同修复")
        dialog.findViewById<TextView>(R.id.tv_confirm).performClick()
        val title = activity.findViewById<TextView>(R.id.tv_title)
        awaitMain { title.text.toString() == "合同修复" }
        assertEquals("合同修复", title.text.toString())
        assertEquals("合同修复", documents().single { it.id == saved.id }.title)
        // Renaming also sets the isrefresh flag that the documents list reacts to when it resumes.
        assertTrue(MmkvUtil.getBooleanNew("isrefresh"))
    }

    /**
     * A path with no file behind it must end in the same failure tip as a server failure.
     */
    @Test
    fun imageRestoreOfAMissingPictureShowsTheFailureTip() = restoreFails(File(app.cacheDir, "gone.png"))

    @Test
    fun withoutATokenImageRestoreAndTextExtractionReportTheFailure() {
        // Binding port 0 gets a free local port, and closing the socket at once leaves nothing
        // listening there. Every request to that address then fails, the token fetch included.
        System.setProperty(SETTING, "http://127.0.0.1:${ServerSocket(0).use { it.localPort }}/")
        // The finally block restores StandIn.url even if an assertion throws.
        try {
            restoreFails(picture("page.png", "png", 0x3366CC))
            val preview = startPreview(listOf(picture("p1.png", "png", 0x3366CC)))
            preview.findViewById<View>(R.id.ly_complte).performClick()
            awaitMain { ShadowToast.getTextOfLatestToast() == "识别失败" }
            assertEquals("识别失败", ShadowToast.getTextOfLatestToast())
            // After the failure toast, the preview's progress dialog is no longer added.
            assertFalse(preview.dialog!!.isAdded)
        } finally {
            System.setProperty(SETTING, StandIn.url)
        }
    }

    /**
     * Shared by both failure tests. It opens image restore on the page, taps tv_right, waits for
     * commonTipDialogJS to show, then checks its message and that the progress dialog was removed.
     */
    private fun restoreFails(page: File) {
        val activity = start(TensileActivity::class.java, Photo(mutableListOf(page.path), "文档扫描", "图像恢复1", "", 0, 1L))
        activity.findViewById<TextView>(R.id.tv_right).performClick()
        awaitMain { activity.commonTipDialogJS?.isShowing == true }
        assertEquals("图片恢复失败", activity.commonTipDialogJS!!.findViewById<TextView>(R.id.tv_content).text.toString())
        assertFalse(activity.progressDialog!!.isAdded)
    }

    @Test
    fun formatConversionOfAPngWritesAJpegDocument() {
        // The list reads the format after the path's last dot: the gallery folder has one too.
        val page = picture("scan.png", "png", 0xCC3333).copyTo(File(Files.createTempDirectory("gallery.v2").toFile(), "scan.png"))
        // Clears the rows that CameraTest.MediaRows kept from earlier tests, then registers that
        // provider under the media authority so MediaStore queries reach it.
        CameraTest.MediaRows.rows.clear()
        Robolectric.setupContentProvider(CameraTest.MediaRows::class.java, "media")
        // Inserts one image row whose _data column is the copied file's path. The list screen
        // builds its item from that path.
        app.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues().apply { put("_data", page.path) })
        // Grants both storage permissions up front so the list loads without a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val list = Robolectric.buildActivity(PhotoFormatListActivity::class.java).setup().visible().get()
        // idle(0) runs the tasks already due on the main looper without advancing the clock.
        idle(0)
        val item = list.findViewById<RecyclerView>(R.id.rv_photo_album).findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("png", item.findViewById<TextView>(R.id.tv_format).text.toString())
        item.performClick()
        // Tapping an item finishes the list and starts the conversion screen. That screen is built
        // from the recorded intent.
        assertTrue(list.isFinishing)
        val activity = Robolectric.buildActivity(FormatConversionActivity::class.java, shadowOf(list).nextStartedActivity).setup().get()
        activity.findViewById<TextView>(R.id.tv_conversion).performClick()
        val dialog = activity.selectionFormatDialog!!
        // Confirming before any format is picked only shows the 请选择转换格式 toast.
        dialog.findViewById<TextView>(R.id.tv_confirm).performClick()
        idle(0)
        assertEquals("请选择转换格式", ShadowToast.getTextOfLatestToast())
        // For a png source, the png choice is hidden.
        assertEquals(android.view.View.GONE, dialog.findViewById<RadioButton>(R.id.rb_png).visibility)

        dialog.findViewById<RadioButton>(R.id.rb_jpg).performClick()
        dialog.findViewById<TextView>(R.id.tv_confirm).performClick()
        // Picking jpg and confirming finishes the screen and starts the save screen with
        // contentType 5.
        assertTrue(activity.isFinishing)
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(5, next.getIntExtra("contentType", 0))
        val save = Robolectric.buildActivity(QSMScanSaveActivity::class.java, next).setup().get()
        save.findViewById<TextView>(R.id.tv_complate).performClick()
        awaitMain { save.isFinishing }
        // Saving from this screen finishes it without starting another screen.
        assertNull(shadowOf(save).nextStartedActivity)
        // The title is matched by prefix only, because the save screen adds more after 格式转换.
        val saved = documents().single { it.type == 5 && it.title.startsWith("格式转换") }
        assertEquals(5, saved.type)
        val file = File(Gson().fromJson(saved.images, Array<String>::class.java).single())
        assertTrue(file.name.endsWith(".jpg"))
        // FF D8 is the JPEG start-of-image marker, so the file's bytes, not just its name, are
        // JPEG.
        assertArrayEquals(byteArrayOf(0xFF.toByte(), 0xD8.toByte()), file.readBytes().copyOf(2))
        // The converted image keeps the 40-pixel width of the generated page.
        assertEquals(40, ImageIO.read(file).width)
    }

    @Test
    fun translationShowsTheAnswerSwitchesTheLanguagePairAndSavesADocument() {
        val page = picture("words.png", "png", 0x33AA66)
        // startTranslation opens the screen set to go from auto to en.
        val activity = startTranslation(page)
        val save = activity.findViewById<TextView>(R.id.tv_save)
        // tv_save becomes visible only once a translation answer has arrived.
        awaitMain { save.visibility == View.VISIBLE }
        assertEquals("翻译成功", ShadowToast.getTextOfLatestToast())
        val shown = (activity.findViewById<ImageView>(R.id.iv_translation_content).drawable as BitmapDrawable).bitmap
        // The translated image shown keeps the page colour at (3,3).
        assertEquals(0x33AA66, shown.getPixel(3, 3) and 0xFFFFFF)

        // ly_translation opens TranslationDialog as a fragment, and idle(0) lets its transaction
        // run so the dialog can be found.
        activity.findViewById<View>(R.id.ly_translation).performClick()
        idle(0)
        val dialog = activity.supportFragmentManager.fragments.filterIsInstance<TranslationDialog>().single()
        // pick taps wheel rows by their label, choosing 中文 as the source and 日语 as the target.
        pick(dialog.requireView().findViewById(R.id.ry_form), "中文")
        pick(dialog.requireView().findViewById(R.id.ry_to), "日语")
        dialog.requireView().findViewById<TextView>(R.id.tv_confirm).performClick()
        // Confirming hides tv_save at once while the new pair is requested. It shows again when
        // that answer arrives.
        assertEquals(View.GONE, save.visibility)
        awaitMain { save.visibility == View.VISIBLE }
        assertEquals("中文", activity.findViewById<TextView>(R.id.tv_form).text.toString())
        assertEquals("日语", activity.findViewById<TextView>(R.id.tv_to).text.toString())

        // Lets 600 ms pass before tapping save, as in the restore test.
        idle(600)
        save.performClick()
        awaitMain { activity.isFinishing }
        // Saving ends the screen with result code 999, the same code the text-extraction save
        // uses.
        assertEquals(999, shadowOf(activity).resultCode)
        val saved = documents().single { it.title == "拍照翻译1" }
        assertEquals(4, saved.type)
        assertTrue(File(Gson().fromJson(saved.images, Array<String>::class.java).single()).isFile)
    }

    @Test
    fun translationWithNoTextFoundShowsTheFailureTip() {
        val activity = startTranslation(picture("blank.png", "png", 0xFFFFFF))
        // The tip is not held in a field of the activity, so it is read as the latest dialog
        // Robolectric recorded.
        awaitMain { ShadowDialog.getLatestDialog()?.isShowing == true }
        val tip = ShadowDialog.getLatestDialog()
        assertTrue(tip.findViewById<TextView>(R.id.tv_content).text.startsWith("没有检测到您要翻译的文字"))
        assertEquals(View.GONE, activity.findViewById<TextView>(R.id.tv_save).visibility)
        tip.findViewById<TextView>(R.id.tv_confirm).performClick()
        // Confirming the tip closes the translation screen.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun textExtractionOfTwoPagesShowsTheWordsAndSavesATypeOneDocument() {
        val pages = listOf(picture("p1.png", "png", 0x3366CC), picture("p2.png", "png", 0xCC3333))
        val preview = startPreview(pages)
        preview.findViewById<View>(R.id.ly_complte).performClick()
        awaitMain { preview.supportFragmentManager.fragments.any { it is IdentifyTextDialog } }
        val dialog = preview.supportFragmentManager.fragments.filterIsInstance<IdentifyTextDialog>().single().requireView()
        val text = dialog.findViewById<TextView>(R.id.tv_text)
        // Only the prefix is checked. Both pages are 40x30 PNGs, so the same prefix is expected on
        // page 2.
        assertTrue(text.text.startsWith("PNG 40x30"))
        dialog.findViewById<View>(R.id.tv_next).performClick()
        // tv_next moves the dialog to the second of two pages.
        assertEquals("2/2", dialog.findViewById<TextView>(R.id.tv_page).text.toString())
        assertTrue(text.text.startsWith("PNG 40x30"))

        dialog.findViewById<View>(R.id.tv_save).performClick()
        awaitMain { preview.isFinishing }
        assertEquals(999, shadowOf(preview).resultCode)
        val saved = documents().single { it.title == "文字提取1" }
        assertEquals(1, saved.type)
        // Text extraction saves as type 1, with the original page paths kept in their order.
        assertEquals(pages.map { it.path }, Gson().fromJson(saved.images, Array<String>::class.java).toList())
    }

    @Test
    fun textExtractionOfABlankPageEndsInNoResult() {
        val preview = startPreview(listOf(picture("blank.png", "png", 0xFFFFFF)))
        preview.findViewById<View>(R.id.ly_complte).performClick()
        awaitMain { ShadowToast.getTextOfLatestToast() == "无识别结果" }
        assertEquals("无识别结果", ShadowToast.getTextOfLatestToast())
        // With no result, IdentifyTextDialog is never added.
        assertTrue(preview.supportFragmentManager.fragments.none { it is IdentifyTextDialog })
    }

    /**
     * contentType 1 selects text extraction, and 文字提取1 is the title the save test looks for.
     */
    private fun startPreview(pages: List<File>): QSMPhotoPreviewActivity =
        start(QSMPhotoPreviewActivity::class.java, Photo(pages.map { it.path }.toMutableList(), "文字提取", "文字提取1", "", 0, 1L)) {
            putExtra("contentType", 1)
        }

    /**
     * Starts from auto to en, with the labels 自动检测 and 英语 that the header shows before any change.
     */
    private fun startTranslation(page: File): TranslationActivity =
        start(TranslationActivity::class.java, Photo(mutableListOf(page.path), "拍照翻译", "拍照翻译1", "", 0, 1L)) {
            putExtra("contentType", 4).putExtra("from", "auto").putExtra("to", "en")
                .putExtra("fromTxt", "自动检测").putExtra("toTxt", "英语")
        }

    /** Taps the wheel's row that shows [label]. */
    private fun pick(wheel: QSMWheelView, label: String) {
        // The wheel's first child holds one TextView per row. single() fails if the label is
        // missing or appears twice.
        val rows = wheel.getChildAt(0) as ViewGroup
        (0 until rows.childCount).map { rows.getChildAt(it) as TextView }.single { it.text == label }.performClick()
    }

    /**
     * Puts the Photo under photos, adds any extras from the caller, and runs the activity through
     * setup (create, start, resume) before returning it.
     */
    private fun <T : Activity> start(type: Class<T>, photos: Photo, extras: Intent.() -> Unit = {}): T =
        Robolectric.buildActivity(type, Intent(app, type).putExtra("photos", photos).apply(extras)).setup().get()

    private fun picture(name: String, format: String, rgb: Int): File {
        // Makes a 40x30 RGB image. Rows 0 to 19 get rgb and rows 20 to 29 are white, so an rgb of
        // 0xFFFFFF gives an all-white page.
        val image = BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB)
        for (y in 0 until 30) for (x in 0 until 40) image.setRGB(x, y, if (y < 20) rgb else 0xFFFFFF)
        // Writes the image in the given format into cacheDir under name, replacing any file of
        // that name.
        return File(app.cacheDir, name).also { ImageIO.write(image, format, it) }
    }

    /**
     * Reads every row through Room on the test thread with runBlocking, and turns a null list into
     * an empty one.
     */
    private fun documents(): List<FileDaoBean> = runBlocking { AppDatabase.getInstance().FileDao().queryFileAll().orEmpty() }

    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Runs the main looper until the condition holds: the token, the server and Room answer on other threads. */
    private fun awaitMain(condition: () -> Boolean) {
        // Polls for up to 10 s of wall time. It runs due main-looper tasks and sleeps 10 ms
        // between checks. It returns quietly on timeout, so the assertions after each call report
        // the failure.
        val end = System.currentTimeMillis() + 10000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }
}
