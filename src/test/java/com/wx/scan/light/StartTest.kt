package com.wx.scan.light

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import com.wx.scan.light.config.QSMAppConfig
import com.wx.scan.light.dao.Photo
import com.wx.scan.light.dialog.NewVersionDialogDD
import com.wx.scan.light.ui.MainActivity
import com.wx.scan.light.ui.camera.QSMCameraNewActivity
import com.wx.scan.light.ui.camera.QSMPhotoAlbumActivity
import com.wx.scan.light.ui.home.QSMHomeFragmentScan
import com.wx.scan.light.ui.home.TensileActivity
import com.wx.scan.light.ui.mine.ProtectActivityScanKJ
import com.wx.scan.light.ui.splash.QSMAgreementDialog
import com.wx.scan.light.ui.splash.SplashActivityZs
import com.wx.scan.light.ui.web.UserH5Activity
import com.wx.scan.light.util.MmkvUtil
import org.junit.After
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/**
 * The start as the app makes it: the launcher's consent and splash, the main window's tabs and
 * camera starts, and Home's update prompt, against the server stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Before
    fun pointAtStandIn() {
        System.setProperty(SETTING, StandIn.url)
    }

    @After
    fun tearDown() = stopKoin()

    @Test
    fun firstRunAsksConsentAndAgreeingOpensHome() {
        val splash = Robolectric.buildActivity(SplashActivityZs::class.java).setup().get()
        // By type: an earlier test's update check may still bring up its dialog here.
        val dialog = ShadowDialog.getShownDialogs().filterIsInstance<QSMAgreementDialog>().single()
        assertTrue(dialog.isShowing)
        dialog.findViewById<View>(R.id.tv_agree).performClick()
        assertTrue(QSMAppConfig.isAgree)
        assertNull(shadowOf(splash).peekNextStartedActivity())

        idleUntil { MmkvUtil.getString("detailed_list_agreement").isNotEmpty() }
        assertTrue(MmkvUtil.getString("privacy_agreement").startsWith(StandIn.url))
        assertTrue(MmkvUtil.getString("user_agreement").startsWith(StandIn.url))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000))
        val main = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        assertTrue(splash.isFinishing)

        val activity = Robolectric.buildActivity(MainActivity::class.java, main).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val home = activity.supportFragmentManager.fragments.single { it.id == R.id.fl_container }
        assertTrue(home is QSMHomeFragmentScan && home.isVisible)
        assertTrue(activity.findViewById<View>(R.id.ll_one).isSelected)
    }

    @Test
    fun linksOpenPagesDecliningFinishesAndAgreedStartSkipsTheDialog() {
        val declined = Robolectric.buildActivity(SplashActivityZs::class.java).setup().get()
        // By type: an earlier test's update check may still bring up its dialog here.
        val dialog = ShadowDialog.getShownDialogs().filterIsInstance<QSMAgreementDialog>().single()
        val agreement = dialog.findViewById<TextView>(R.id.tv_agreement)
        val links = (agreement.text as Spanned).getSpans(0, agreement.text.length, ClickableSpan::class.java)
        links.forEach { it.onClick(agreement) }
        val pages = listOf(shadowOf(declined).nextStartedActivity, shadowOf(declined).nextStartedActivity)
        assertEquals(listOf(UserH5Activity::class.java.name), pages.map { it.component!!.className }.distinct())
        assertEquals(setOf("privacy_agreement", "user_agreement"), pages.map { it.getStringExtra("url") }.toSet())
        dialog.findViewById<View>(R.id.tv_cancel).performClick()
        assertTrue(declined.isFinishing)
        assertFalse(QSMAppConfig.isAgree)

        QSMAppConfig.saveAgreement(true)
        val dialogs = ShadowDialog.getShownDialogs().count { it is QSMAgreementDialog }
        val splash = Robolectric.buildActivity(SplashActivityZs::class.java).setup().get()
        assertEquals(dialogs, ShadowDialog.getShownDialogs().count { it is QSMAgreementDialog })
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000))
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }

    @Test
    fun tabsSwitchFragmentsAndCentreButtonOpensDocumentCamera() {
        val window = Robolectric.buildActivity(MainActivity::class.java).setup()
        var activity = window.get()
        val tabs = listOf(R.id.ll_one, R.id.ll_three, R.id.ll_four, R.id.ll_five)
        for (tab in listOf(R.id.ll_three, R.id.ll_four, R.id.ll_five, R.id.ll_one)) {
            activity.findViewById<View>(tab).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(listOf(tab), tabs.filter { activity.findViewById<View>(it).isSelected })
            val shown = activity.supportFragmentManager.fragments.filter { it.id == R.id.fl_container && !it.isHidden }
            assertEquals(1, shown.size)
        }
        assertEquals(4, activity.supportFragmentManager.fragments.count { it.id == R.id.fl_container })

        // Recreated, the window takes over the restored tabs instead of adding them again.
        activity = window.recreate().get()
        activity.findViewById<View>(R.id.ll_five).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(4, activity.supportFragmentManager.fragments.count { it.id == R.id.fl_container })
        assertEquals(1, activity.supportFragmentManager.fragments.count { it.id == R.id.fl_container && !it.isHidden })

        activity.findViewById<View>(R.id.iv_two).performClick()
        assertCamera(activity, 0)
    }

    @Test
    fun shortcutExtrasOpenTheCameraInTheirMode() {
        for ((action, mode) in listOf("TextScan" to 1, "QrCodeScan" to 3)) {
            val intent = Intent(Intent.ACTION_MAIN).putExtra("intent", action)
            val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
            idleUntil { shadowOf(activity).peekNextStartedActivity() != null }
            assertCamera(activity, mode)
        }
    }

    @Test
    fun homeTileOpensItsCameraModeAndNewerVersionIsOffered() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idleUntil { ShadowDialog.getLatestDialog() is NewVersionDialogDD }
        assertTrue(ShadowDialog.getLatestDialog().isShowing)

        activity.findViewById<View>(R.id.ll_home1).performClick()
        assertCamera(activity, 1)
        activity.findViewById<View>(R.id.iv_setting).performClick()
        assertEquals(ProtectActivityScanKJ::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun restoreTilePicksOnePictureAndOpensImageRestore() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.ll_restore).performClick()
        val album = shadowOf(activity).nextStartedActivityForResult
        assertEquals(QSMPhotoAlbumActivity::class.java.name, album.intent.component!!.className)
        assertEquals(1, album.intent.getIntExtra("isSelectorqNumber", 0))

        val photo = Photo(listOf("/a.jpg"), "文档扫描", "文档扫描", "", 0, 1L)
        shadowOf(activity).receiveResult(album.intent, 701, Intent().putExtra("photos", photo))
        val tensile = shadowOf(activity).nextStartedActivity
        assertEquals(TensileActivity::class.java.name, tensile.component!!.className)
        assertEquals(listOf("/a.jpg"), tensile.getParcelableExtra<Photo>("photos")!!.paths)
    }

    private fun assertCamera(activity: Activity, mode: Int) {
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(QSMCameraNewActivity::class.java.name, started.component!!.className)
        assertEquals(mode, started.getIntExtra("contentType", -1))
    }

    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }
}
