/*
 * Drives the settings screen, ProtectActivityScanKJ, under Robolectric: the push switch, the
 * update check and download, feedback, the privacy and about pages, deregistration and the
 * permission checklist. Each test builds a fresh screen with open(), taps rows by id, and follows
 * a started intent by building the activity it names with follow(). Work that ends on another
 * thread is awaited with waitFor, and timed steps such as the 3 s exit are moved on with idleFor.
 * Before each test SETTING points at StandIn.url and external storage reads as mounted; after each
 * test Koin is stopped.
 */
package com.wx.scan.light

import android.app.Activity
import android.content.Intent
import android.content.pm.Signature
import android.os.Environment
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.wx.scan.light.config.QSMAC
import com.wx.scan.light.config.QSMAppConfig
import com.wx.scan.light.dialog.BZeDialogDD
import com.wx.scan.light.dialog.NewVersionDialogDD
import com.wx.scan.light.ui.mine.FeedbackActivityScanKJ
import com.wx.scan.light.ui.mine.ProtectActivityScanKJ
import com.wx.scan.light.ui.mine.QSMAboutUsActivityScan
import com.wx.scan.light.ui.mine.QSMUsageDialogActivity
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/**
 * The settings screen as Home opens it, against the server stand-in (stubs/server): the stand-in
 * offers version 1.0.2, the app is 1.0.0.
 */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun pointAtStandIn() {
        // Set before any screen is built in the test, so code that reads this property while the
        // screen starts gets StandIn.url.
        System.setProperty(SETTING, StandIn.url)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        clearFileProviderCache()
    }

    /**
     * Koin's global context would otherwise still be running when the next test's application
     * starts it.
     */
    @After
    fun tearDown() = stopKoin()

    @Test
    fun pushSwitchKeepsItsStateAcrossARestart() {
        val first = open()
        assertTrue(first.findViewById<ImageButton>(R.id.iv_check).isSelected)
        first.findViewById<ImageButton>(R.id.iv_check).performClick()
        first.finish()
        // A new screen reads the switch as off, so the tap was stored, not just kept in the first
        // activity.
        assertFalse(open().findViewById<ImageButton>(R.id.iv_check).isSelected)
    }

    @Test
    fun updateCheckShowsTheNewVersionOrSaysItIsTheLatest() {
        open().findViewById<View>(R.id.rl_update1).performClick()
        // The safe cast returns null until the latest dialog is a NewVersionDialogDD, so a dialog
        // of another type does not end the wait.
        val dialog = waitFor { ShadowDialog.getLatestDialog() as? NewVersionDialogDD }
        assertEquals("V1.0.2", dialog.findViewById<TextView>(R.id.tv_new_version).text.toString())
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.bt_noupdate).visibility)

        // With the installed versionName raised to the offered 1.0.2 the versions are equal, so
        // the second check ends in the toast, not a dialog.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = "1.0.2"
        open().findViewById<View>(R.id.rl_update1).performClick()
        assertEquals("您已是最新版本", waitFor { ShadowToast.getTextOfLatestToast() })
    }

    @Test
    fun updateDownloadsAndStartsTheInstaller() {
        // The installed package and the archive at filesDir/ntyy/ntyy.apk get the same signature;
        // the next test leaves both unset and expects the file to be deleted.
        val signature = arrayOf(Signature("3082"))
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).signatures = signature
        val apk = File(app.filesDir, "ntyy/ntyy.apk")
        val archive = android.content.pm.PackageInfo().apply { signatures = signature }
        shadowOf(app.packageManager).setPackageArchiveInfo(apk.absolutePath, archive)

        // The APK goes to the app's own files, so a card that is not mounted does not matter.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED)
        // With no installer to start, the buttons come back for another try.
        shadowOf(app).checkActivities(true)
        // checkActivities(true) was set just above, so the first start of the installer throws
        // because nothing resolves it, and the buttons come back.
        val activity = open()
        val dialog = download(activity)
        // ll_button turning visible again marks the end of the first attempt.
        waitFor { dialog.findViewById<View>(R.id.ll_button).takeIf { it.visibility == View.VISIBLE } }
        assertTrue(dialog.isShowing)
        // With the check off, the retry's startActivity goes through and is recorded, so
        // nextStartedActivity returns the installer intent.
        shadowOf(app).checkActivities(false)
        dialog.findViewById<View>(R.id.bt_update).performClick()
        val installer = waitFor { shadowOf(activity).nextStartedActivity }
        assertEquals(Intent.ACTION_VIEW, installer.action)
        assertEquals("application/vnd.android.package-archive", installer.type)
        assertTrue(apk.length() > 0)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun packageNotSignedLikeTheAppIsDeletedAndNotInstalled() {
        val activity = open()
        val dialog = download(activity)
        waitFor { dialog.findViewById<View>(R.id.ll_button).takeIf { it.visibility == View.VISIBLE } }
        // Here no signatures were set, so the archive does not match the app and is removed
        // without starting anything.
        assertFalse(File(app.filesDir, "ntyy/ntyy.apk").exists())
        assertNull(shadowOf(activity).nextStartedActivity)
        assertTrue(dialog.isShowing)
    }

    @Test
    fun wallpaperPromptsSetButtonCallsItsListener() {
        var called = false
        // The listener is set before show(), so the tap on tv_pre_set reaches it and also closes
        // the prompt.
        val prompt = BZeDialogDD(open()).apply { setOnBZClickLisenter { called = true } }
        prompt.show()
        prompt.findViewById<View>(R.id.tv_pre_set).performClick()
        assertTrue(called)
        assertFalse(prompt.isShowing)
    }

    @Test
    fun feedbackWithContentIsAcknowledgedAndEmptyIsRefused() {
        val feedback = follow(open(), R.id.rl_yjfk, FeedbackActivityScanKJ::class.java)

        // The first submit has both fields empty and must be refused.
        feedback.findViewById<View>(R.id.tv_submit).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        feedback.findViewById<EditText>(R.id.et_content).setText("识别很准")
        feedback.findViewById<EditText>(R.id.et_contact).setText("qq 10000")
        feedback.findViewById<View>(R.id.tv_submit).performClick()

        // Only the submit with content is acknowledged, and the screen finishes after it.
        assertTrue(waitFor { ShadowToast.getTextOfLatestToast() }.endsWith("received"))
        assertTrue(feedback.isFinishing)
        // Waiting 300 ms of real time and idling again gives a late toast time to appear; a count
        // of 1 also means the empty submit showed none.
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, ShadowToast.shownToastCount())
    }

    @Test
    fun privacyPageLoadsTheAddressTheConfigGave() {
        val page = follow(open(), R.id.rl_ys, UserH5Activity::class.java)
        val url = waitFor { shadowOf(page.findViewById<WebView>(R.id.webView)).lastLoadedUrl }
        // The page address is StandIn.url plus "page/privacy.html", and the same address is stored
        // under "privacy_agreement".
        assertEquals("${StandIn.url}page/privacy.html", url)
        assertEquals(url, MmkvUtil.getString("privacy_agreement"))
    }

    @Test
    fun aboutShowsTheVersion() {
        val settings = open()
        // The settings row shows "V 1.0.0" with a space, the about page "V1.0.0" without one.
        assertEquals("V 1.0.0", settings.findViewById<TextView>(R.id.tv_version).text.toString())
        val about = follow(settings, R.id.rl_gywm, QSMAboutUsActivityScan::class.java)
        assertEquals("V1.0.0", about.findViewById<TextView>(R.id.tv_version).text.toString())
    }

    @Test
    fun deregisterAndRevokeClearConsentAndCloseEveryScreen() {
        QSMAppConfig.saveAgreement(true)
        // A second screen is built first, so its finishing shows that every open screen closes,
        // not only settings.
        val other = Robolectric.buildActivity(QSMAboutUsActivityScan::class.java).setup().get()
        val settings = open()
        settings.findViewById<View>(R.id.rl_delete).performClick()
        // Deregistering needs two confirmations, so tv_sure is tapped on two dialogs in turn.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_sure).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_sure).performClick()
        assertEquals("已注销，3s后将自动退出应用", ShadowToast.getTextOfLatestToast())
        // Consent is still set right after the toast; it is cleared only once the 3 s have passed.
        assertTrue(QSMAppConfig.isAgree)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertFalse(QSMAppConfig.isAgree)
        assertFalse(QSMAC.getInstance().push)
        assertTrue(settings.isFinishing && other.isFinishing)

        QSMAppConfig.saveAgreement(true)
        val again = open()
        // Revoking the agreement needs one confirmation only.
        again.findViewById<View>(R.id.rl_delete_user).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_sure).performClick()
        assertEquals("已撤销协议，3s后将自动退出应用", ShadowToast.getTextOfLatestToast())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertFalse(QSMAppConfig.isAgree)
        assertTrue(again.isFinishing)
    }

    @Test
    fun checklistRowOpensItsSystemScreenAndTheGuide() {
        val settings = open()
        // Four checklist items count as not done, and the usage-access row offers "去开启".
        assertEquals("4", settings.findViewById<TextView>(R.id.tv_num).text.toString())
        assertEquals("去开启", settings.findViewById<TextView>(R.id.tv_bat_usage).text.toString())
        settings.findViewById<View>(R.id.pro_usage).performClick()
        // The system usage-access screen starts first, the guide only after 500 ms.
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(settings).nextStartedActivity.action)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        val guide = shadowOf(settings).nextStartedActivity
        assertEquals(QSMUsageDialogActivity::class.java.name, guide.component!!.className)
        // Building the guide from its recorded intent checks that it can start.
        Robolectric.buildActivity(QSMUsageDialogActivity::class.java, guide).setup()
    }

    /** The settings screen started as Home starts it. */
    private fun open(): ProtectActivityScanKJ =
        Robolectric.buildActivity(ProtectActivityScanKJ::class.java).setup().get()

    /** Taps a row and starts the screen it asks for. */
    private fun <T : Activity> follow(settings: Activity, row: Int, screen: Class<T>): T {
        settings.findViewById<View>(row).performClick()
        // The activity is built from the recorded intent, so the extras the settings screen put on
        // it reach the new screen.
        return Robolectric.buildActivity(screen, shadowOf(settings).nextStartedActivity).setup().get()
    }

    /** Asks for the update, then starts the download from the new-version dialog. */
    private fun download(activity: AppCompatActivity): NewVersionDialogDD {
        activity.findViewById<View>(R.id.rl_update1).performClick()
        val dialog = waitFor { ShadowDialog.getLatestDialog() as? NewVersionDialogDD }
        dialog.findViewById<View>(R.id.bt_update).performClick()
        return dialog
    }

    /** Runs the main looper until the answer from another thread arrives. */
    private fun <T : Any> waitFor(value: () -> T?): T {
        // Up to 10 s; past that, check throws IllegalStateException with "timed out".
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            value()?.let { return it }
            check(System.currentTimeMillis() < end) { "timed out" }
            // Sleeping lets the other thread get on and post its result, which the next idle()
            // then runs.
            Thread.sleep(20)
        }
    }
}
