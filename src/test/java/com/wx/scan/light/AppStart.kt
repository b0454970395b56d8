/*
 * Drives the app's first start through Robolectric, which records started activities instead of
 * launching them. Each next screen is therefore built by hand from the intent its predecessor
 * recorded. The main looper is pumped between steps, and the finished view tree is read for its
 * visible text and drawn into a bitmap.
 */
package com.wx.scan.light

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/**
 * The README's start command (`mvn -B test -Dtest=AppStart`), not part of the test suite: starts the
 * manifest's launcher activity against the server stand-in, agrees on first run, runs the main looper
 * past the splash, prints the texts on screen and writes a screenshot (target/start.png).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
class AppStart {

    @After
    fun tearDown() = stopKoin()

    @Test
    fun start() {
        // Set before any activity is built, so code that reads this property while starting up
        // sees the value.
        System.setProperty(SETTING, StandIn.url)
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val splash = Robolectric.buildActivity(Class.forName(launch.component!!.className) as Class<Activity>, launch)
            .setup().get()
        // getLatestDialog is null when no dialog was shown at start, and then the agree tap is
        // skipped.
        ShadowDialog.getLatestDialog()?.let { consent ->
            println("== " + consent.javaClass.simpleName + ": " + texts(consent.window!!.decorView))
            consent.findViewById<View>(R.id.tv_agree).performClick()
        }
        // idleFor moves the paused clock 3 s ahead and runs every task posted with a delay up to
        // then, such as the splash's hand-off.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000))
        // Reading nextStartedActivity removes that intent from the shadow's record.
        val next: Intent = shadowOf(splash).nextStartedActivity
        val main = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next)
            .setup().get()
        // The 50 rounds of idle plus a 20 ms sleep give about one second of real time for
        // background work to post back to the main looper.
        repeat(50) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        val root = main.window.decorView
        println("== " + main.javaClass.simpleName + ": " + texts(root))
        ShadowDialog.getShownDialogs().filter(Dialog::isShowing).forEach {
            println("== " + it.javaClass.simpleName + ": " + texts(it.window!!.decorView))
        }
        // The size comes from the layout under the w360dp-h720dp qualifiers. A zero width or
        // height would make createBitmap throw.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The system property "start.png" overrides the output path. The default is relative to
        // the working directory.
        val png = File(System.getProperty("start.png", "target/start.png"))
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== screenshot " + png.absolutePath)
    }

    /**
     * Walks the tree depth-first in child order. A hidden view drops its whole subtree, and blank
     * texts are left out.
     */
    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
