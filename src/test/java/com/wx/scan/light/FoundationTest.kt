package com.wx.scan.light

import android.content.Intent
import android.os.Looper
import android.os.Parcel
import com.wx.scan.light.app.QSMMyApplication
import com.wx.scan.light.config.QSMAppConfig
import com.wx.scan.light.dao.FileDaoBean
import com.wx.scan.light.dao.Photo
import com.wx.scan.light.repository.CameraRepositor
import com.wx.scan.light.vm.QSMCameraViewModel
import com.wx.scan.light.vm.QSMFeedbackViewModel
import com.wx.scan.light.vm.QSMInstallAppViewModel
import com.wx.scan.light.vm.QSMMainViewModel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The app's own Application under Robolectric: Koin's module, the document database behind
 * CameraRepositor, and the stored consent.
 */
@RunWith(RobolectricTestRunner::class)
class FoundationTest {

    private val app = RuntimeEnvironment.getApplication() as QSMMyApplication

    @After
    fun tearDown() = stopKoin()

    @Test
    fun everyViewModelOfTheAppModuleResolves() {
        val koin = KoinContextHandler.get()
        assertNotNull(koin.get<QSMCameraViewModel>())
        assertNotNull(koin.get<QSMMainViewModel>())
        assertNotNull(koin.get<QSMFeedbackViewModel>())
        assertNotNull(koin.get<QSMInstallAppViewModel>())
    }

    @Test
    fun documentGoesThroughInsertQuerySearchUpdateDelete() = runBlocking {
        val repository = KoinContextHandler.get().get<CameraRepositor>()
        val bean = FileDaoBean().apply {
            title = "文档扫描2026-12-17"
            creatTime = 1000L
            type = 0
            images = "[\"/sdcard/a.png\"]"
        }
        val id = repository.insertFile(bean).toInt()
        assertTrue(id > 0)
        assertEquals("文档扫描2026-12-17", repository.queryFile(id)!!.title)
        assertEquals(listOf(id), repository.queryFileTile("扫描")!!.map { it.id })
        assertTrue(repository.queryFileTile("翻译")!!.isEmpty())

        val stored = repository.queryFile(id)!!
        stored.title = "合同"
        stored.isFolder = true
        repository.updateFile(stored)
        val updated = repository.getFileList()!!.single { it.id == id }
        assertEquals("合同", updated.title)
        assertTrue(updated.isFolder)

        repository.deleteFile(updated)
        assertNull(repository.queryFile(id))
        assertTrue(repository.getFileList()!!.none { it.id == id })
    }

    @Test
    fun viewModelPublishesTheStoredList() {
        val model = KoinContextHandler.get().get<QSMCameraViewModel>()
        model.insertFile(FileDaoBean().apply { title = "vm-list" }, "save_insert")
        awaitMain { model.status.value != null }
        assertEquals("save_insert", model.status.value)
        model.queryFileList()
        awaitMain { model.fileList.value != null }
        assertTrue(model.fileList.value!!.any { it.title == "vm-list" })
    }

    @Test
    fun scanPagesTravelAsAnIntentExtra() {
        val sent = Photo(mutableListOf("/a.png", "/b.png"), "扫描二维码", "扫描二维码1", "", 0, 42L, "https://q.example/1")
        val parcel = Parcel.obtain()
        Intent().putExtra("photos", sent).writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        val got = Intent.CREATOR.createFromParcel(parcel).getParcelableExtra<Photo>("photos")!!
        parcel.recycle()
        assertEquals(listOf("/a.png", "/b.png"), got.paths)
        assertEquals("扫描二维码1", got.title)
        assertEquals(42L, got.creatTime)
        assertEquals("https://q.example/1", got.qrtext)
    }

    @Test
    fun consentIsKeptUntilRevoked() {
        assertFalse(QSMAppConfig.isAgree)
        QSMAppConfig.saveAgreement(true)
        assertTrue(app.getSharedPreferences("mmkv_default", 0).getBoolean("is_agree_agreement", false))
        assertTrue(QSMAppConfig.isAgree)
        QSMAppConfig.saveAgreement(false)
        assertFalse(QSMAppConfig.isAgree)
    }

    /**
     * Runs the main looper until the condition holds: Room answers on its own threads.
     */
    private fun awaitMain(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }
}
