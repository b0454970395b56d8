/*
 * Hosts the main screen: a bottom bar with four tab containers plus a centre camera button, with
 * tab fragments swapped inside R.id.fl_container. A tab switch hides every known tab fragment,
 * then shows or lazily adds the chosen one, all in one transaction. Each tab's selected flag, text
 * colour and icon hold the visible selection state: updateDefault clears all of them before a
 * handler marks its own tab. initView adopts restored fragments, makes sure a home fragment exists
 * and shows it, then wires the clicks. onCreate and onNewIntent read an "intent" extra naming a
 * scan type, check the network and OCR token, and open the camera through toCamera.
 */
package com.wx.scan.light.ui

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.wx.scan.light.R
import com.wx.scan.light.config.QSMAppConfig
import com.wx.scan.light.diary.DiaryFragment
import com.wx.scan.light.ui.base.QSMBaseActivity
import com.wx.scan.light.ui.camera.QSMCameraNewActivity
import com.wx.scan.light.ui.home.QSMHomeFragmentScan
import com.wx.scan.light.ui.mine.MineDocumentFragment
import com.wx.scan.light.ui.ring.RingFragment
import com.wx.scan.light.ui.zsscan.QSMFileUtilSup
import com.wx.scan.light.ui.zsscan.QSMOcrUtilSup
import com.wx.scan.light.util.MmkvUtil
import com.wx.scan.light.util.ObjectUtils
import com.wx.scan.light.util.isInternetAvailable

import com.gyf.immersionbar.ImmersionBar

import androidx.fragment.app.FragmentTransaction
import androidx.core.app.NotificationCompat.Builder

/**
 * 主页
 */
class MainActivity : QSMBaseActivity() {

    /**
     * Tab fragments stay null until first shown; hideFragment skips the null ones, and each click
     * handler creates and adds its fragment on first use.
     */
    private var homeFragment: QSMHomeFragmentScan? = null
    var mineDocumentFragment: MineDocumentFragment? = null
    private var diaryFragment: DiaryFragment? = null
    private var ringFragment: RingFragment? = null
    var isClose = true
    /**
     * Request code passed to startActivityForResult in toCamera.
     */
    private val REQUEST_CODE_GENERAL_BASIC_MAIN = 102
    private val REQUEST_CODE_SCAN_MAIN = 104
    val handler = Handler()

    override fun setLayoutId(): Int {
        // The layout must contain fl_container, ly_content and the ll_/tv_/iv_ tab views looked up
        // below, or those findViewById calls return null.
        return R.layout.dd__activity_main_sup
    }

    override fun initData() {
    }

    /**
     * Hides rather than removes, so each tab keeps its view and state between switches. It does
     * not commit; the caller adds its own show or add to the same transaction and commits once.
     */
    private fun hideFragment(transaction: FragmentTransaction) {
        if (homeFragment != null) transaction.hide(homeFragment!!)
        if (mineDocumentFragment != null) transaction.hide(mineDocumentFragment!!)
        if (diaryFragment != null) transaction.hide(diaryFragment!!)
        if (ringFragment != null) transaction.hide(ringFragment!!)
    }

    /**
     * Adds the home fragment once, or after a recreation shows the restored one and hides the other
     * restored tabs, and marks the first tab as selected. homeFragment must already be set, or the
     * !! throws.
     */
    private fun setDefaultFragment() {
        // Dark status bar text for a light background; every tab handler reapplies the same
        // setting.
        ImmersionBar.with(this).apply {
            statusBarDarkFont(true)
            init()
        }
        val fragmentManager = supportFragmentManager
        val transaction: FragmentTransaction = fragmentManager.beginTransaction()
        // True only after a recreation, when initView has taken the home fragment over from the
        // fragment manager; a fresh start takes the add branch.
        if (homeFragment!!.isAdded) {
            hideFragment(transaction)
            transaction.show(homeFragment!!)
        } else {
            transaction.add(R.id.fl_container, homeFragment!!)
        }
        // commit is asynchronous, so the fragment is not attached yet when the tab views below are
        // updated.
        transaction.commit()
        findViewById<TextView>(R.id.tv_one).setTextColor(resources.getColor(R.color.colorAccent))
        findViewById<ImageView>(R.id.iv_one).setImageResource(R.mipmap.icon_home_selector)
        findViewById<LinearLayout>(R.id.ll_one).isSelected = true
    }


    override fun initView(savedInstanceState: Bundle?) {
        // Records the time initView ran, in milliseconds since the epoch.
        loadTime = System.currentTimeMillis()
        // After a recreation the fragment manager has restored the tabs already; they are taken
        // over so none is added twice.
        for (fragment in supportFragmentManager.fragments) {
            when (fragment) {
                is QSMHomeFragmentScan -> homeFragment = fragment
                is MineDocumentFragment -> mineDocumentFragment = fragment
                is DiaryFragment -> diaryFragment = fragment
                is RingFragment -> ringFragment = fragment
            }
        }
        // Only the home tab is created eagerly; the other tabs are built when first tapped.
        if (homeFragment == null) {
            homeFragment = QSMHomeFragmentScan()
        }
        setDefaultFragment()
        // Tapping the tab that is already selected returns early, so no empty transaction runs and
        // the tab styling is not reset.
        findViewById<LinearLayout>(R.id.ll_one).setOnClickListener {
            val isSelected = findViewById<LinearLayout>(R.id.ll_one).isSelected
            if (isSelected) return@setOnClickListener
            val fragmentManager = supportFragmentManager
            val transaction: FragmentTransaction = fragmentManager.beginTransaction()
            // updateDefault must run before this tab is marked, or the previous tab would stay
            // highlighted alongside it.
            updateDefault()
            hideFragment(transaction)
            ImmersionBar.with(this@MainActivity).apply {
                statusBarDarkFont(true)
                init()
            }
            // initView always sets homeFragment before this listener exists, so the show branch is
            // the one normally taken.
            if (homeFragment == null) {
                homeFragment = QSMHomeFragmentScan()
                transaction.add(R.id.fl_container, homeFragment!!)
            } else {
                transaction.show(homeFragment!!)
            }
            findViewById<TextView>(R.id.tv_one).setTextColor(resources.getColor(R.color.colorAccent))
            findViewById<ImageView>(R.id.iv_one).setImageResource(R.mipmap.icon_home_selector)
            findViewById<LinearLayout>(R.id.ll_one).isSelected = true
            transaction.commit()
            // The content background is white for the home and ring tabs and light grey
            // (color_f5f5f5) for the document and diary tabs.
            findViewById<LinearLayout>(R.id.ly_content).setBackgroundColor(
                resources.getColor(
                    R.color.color_FFFFFF
                )
            )
        }

        // The centre button does not change the tab selection. It stores "isFirst" = true through
        // MmkvUtil and starts the camera with contentType 0 as a plain startActivity, so no result
        // comes back here.
        findViewById<ImageView>(R.id.iv_two).setOnClickListener {
            MmkvUtil.set("isFirst", true)
            val intent: Intent = Intent(this@MainActivity, QSMCameraNewActivity::class.java)
            intent.putExtra("contentType", 0)
            startActivity(intent)
        }

        // Same pattern as the home tab: an early return when already selected, then reset, hide
        // all, and show or lazily add MineDocumentFragment.
        findViewById<LinearLayout>(R.id.ll_three).setOnClickListener {
            if (findViewById<LinearLayout>(R.id.ll_three).isSelected) return@setOnClickListener
            val fragmentManager = supportFragmentManager
            val transaction: FragmentTransaction = fragmentManager.beginTransaction()
            updateDefault()
            hideFragment(transaction)
            ImmersionBar.with(this@MainActivity).apply {
                statusBarDarkFont(true)
                init()
            }
            if (mineDocumentFragment == null) {
                mineDocumentFragment = MineDocumentFragment()
                transaction.add(R.id.fl_container, mineDocumentFragment!!)
            } else {
                transaction.show(mineDocumentFragment!!)
            }
            findViewById<TextView>(R.id.tv_three).setTextColor(resources.getColor(R.color.colorAccent))
            findViewById<ImageView>(R.id.iv_three).setImageResource(R.mipmap.icon_document_selector)
            findViewById<LinearLayout>(R.id.ll_three).isSelected = true
            transaction.commit()
            findViewById<LinearLayout>(R.id.ly_content).setBackgroundColor(
                resources.getColor(
                    R.color.color_f5f5f5
                )
            )
        }

        // Same switch pattern for the diary tab, creating DiaryFragment on first tap.
        findViewById<LinearLayout>(R.id.ll_four).setOnClickListener {
            if (findViewById<LinearLayout>(R.id.ll_four).isSelected) return@setOnClickListener
            val fragmentManager = supportFragmentManager
            val transaction: FragmentTransaction = fragmentManager.beginTransaction()
            updateDefault()
            hideFragment(transaction)
            ImmersionBar.with(this@MainActivity).apply {
                statusBarDarkFont(true)
                init()
            }
            if (diaryFragment == null) {
                diaryFragment = DiaryFragment()
                transaction.add(R.id.fl_container, diaryFragment!!)
            } else {
                transaction.show(diaryFragment!!)
            }
            findViewById<TextView>(R.id.tv_four).setTextColor(resources.getColor(R.color.colorAccent))
            findViewById<ImageView>(R.id.iv_four).setImageResource(R.mipmap.icon_diary_selector)
            findViewById<LinearLayout>(R.id.ll_four).isSelected = true
            transaction.commit()
            findViewById<LinearLayout>(R.id.ly_content).setBackgroundColor(
                resources.getColor(
                    R.color.color_f5f5f5
                )
            )
        }

        // Same switch pattern for the ring tab, creating RingFragment on first tap.
        findViewById<LinearLayout>(R.id.ll_five).setOnClickListener {
            if (findViewById<LinearLayout>(R.id.ll_five).isSelected) return@setOnClickListener
            val fragmentManager = supportFragmentManager
            val transaction: FragmentTransaction = fragmentManager.beginTransaction()
            updateDefault()
            hideFragment(transaction)
            ImmersionBar.with(this@MainActivity).apply {
                statusBarDarkFont(true)
                init()
            }
            if (ringFragment == null) {
                ringFragment = RingFragment()
                transaction.add(R.id.fl_container, ringFragment!!)
            } else {
                transaction.show(ringFragment!!)
            }
            findViewById<TextView>(R.id.tv_five).setTextColor(resources.getColor(R.color.colorAccent))
            findViewById<ImageView>(R.id.iv_five).setImageResource(R.mipmap.icon_ring_selector)
            findViewById<LinearLayout>(R.id.ll_five).isSelected = true
            transaction.commit()
            findViewById<LinearLayout>(R.id.ly_content).setBackgroundColor(
                resources.getColor(
                    R.color.color_FFFFFF
                )
            )
        }
    }

    /**
     * Puts every tab back to its unselected look: selected flag off, grey text and the plain icon.
     * iv_two is also deselected, although its click handler never selects it.
     */
    private fun updateDefault() {
        findViewById<LinearLayout>(R.id.ll_one).isSelected = false
        findViewById<LinearLayout>(R.id.ll_three).isSelected = false
        findViewById<ImageView>(R.id.iv_two).isSelected = false
        findViewById<LinearLayout>(R.id.ll_four).isSelected = false
        findViewById<LinearLayout>(R.id.ll_five).isSelected = false
        findViewById<TextView>(R.id.tv_one).setTextColor(resources.getColor(R.color.color_CCCCCC))
        findViewById<TextView>(R.id.tv_three).setTextColor(resources.getColor(R.color.color_CCCCCC))
        findViewById<TextView>(R.id.tv_four).setTextColor(resources.getColor(R.color.color_CCCCCC))
        findViewById<TextView>(R.id.tv_five).setTextColor(resources.getColor(R.color.color_CCCCCC))
        findViewById<ImageView>(R.id.iv_one).setImageResource(R.mipmap.icon_home)
        findViewById<ImageView>(R.id.iv_three).setImageResource(R.mipmap.icon_document)
        findViewById<ImageView>(R.id.iv_four).setImageResource(R.mipmap.icon_diary)
        findViewById<ImageView>(R.id.iv_five).setImageResource(R.mipmap.icon_ring)
    }

    /**
     * Time of the last back press that showed the toast. Starting at 0 means the first press
     * always takes the toast branch.
     */
    private var firstTime: Long = 0

    override fun onBackPressed() {
        val secondTime = System.currentTimeMillis()
        // Example: a toast at time t sets firstTime = t. A press at t+1500 gives 1500, which is
        // not over 2000, so the activity finishes. A press at t+2500 shows the toast again and
        // moves firstTime to t+2500.
        if (secondTime - firstTime > 2000) { //如果两次按键时间间隔大于2秒，则不退出
            Toast.makeText(this, "请再按一次退出程序", Toast.LENGTH_SHORT).show()
            firstTime = secondTime //更新firstTime
        } else {                                                    //两次按键小于2秒时，退出应用
            finish()
        }
    }

    var isbz = false
    var loadTime: Long = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val action: String? = intent.getStringExtra("intent")
        // Only an extra that ObjectUtils reports as non-empty is handled. Any other value skips
        // the action branch, though the extra is still removed below.
        if (ObjectUtils.isNotEmpty(action)) {
            when (action) {
                "DocumentScan", "TextScan", "QrCodeScan", "DCScan" -> {
                    // With no network the method returns after the toast, before removeExtra, so
                    // the extra stays on the intent.
                    if (!isInternetAvailable()) {
                        Toast.makeText(
                            this,
                            "请检查网络是否连接!",
                            Toast.LENGTH_SHORT
                        )
                            .show()
                        return
                    }
                    // Without an OCR token, initOcr runs first and its listener opens the camera
                    // only when the result is true. With a token, the camera opens at once.
                    if (!QSMAppConfig.hasGotToken()) {
                        QSMOcrUtilSup.initOcr(this@MainActivity, object : QSMOcrUtilSup.InitListener {
                            override fun onResult(b: Boolean?) {
                                if (b!!) toCamera(action)
                            }
                        })
                    }else    toCamera(action)

                }
            }
            // Removing the extra means a later read of this same intent object finds no action to
            // repeat.
            intent.removeExtra("intent")
        }
    }

    /**
     * Maps the action to the camera's content type: DocumentScan is 2, TextScan is 1 and
     * QrCodeScan is 3. DCScan, or any other value, stays 0.
     */
    private fun toCamera(action: String) {
        var typeInt = 0
        when (action) {
            "DocumentScan" -> typeInt = 2
            "TextScan" -> typeInt = 1
            "QrCodeScan" -> typeInt = 3
        }

        val intent = Intent(this@MainActivity, QSMCameraNewActivity::class.java)
        // The absolute path of the file from QSMFileUtilSup.getSaveFile goes to the camera as
        // "outputFilePath".
        val file = QSMFileUtilSup.getSaveFile(this@MainActivity)
        intent.putExtra(
            "outputFilePath",
            file.absolutePath
        )
        intent.putExtra("contentType", "general")
        // A second putExtra with the same key replaces the first, so the camera receives the Int
        // typeInt under "contentType" and not the string "general".
        intent.putExtra("contentType", typeInt)
        startActivityForResult(intent, REQUEST_CODE_GENERAL_BASIC_MAIN)
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        return super.onKeyUp(keyCode, event)
    }

    /**
     * Runs when an intent reaches an already-running instance, with the same network and OCR
     * checks as onCreate, but it reads the action from the intent parameter.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        val action: String? = intent.getStringExtra("intent")
        if (ObjectUtils.isNotEmpty(action)) {
            when (action) {
                "DocumentScan", "TextScan", "QrCodeScan", "DCScan" -> {
                    if (!isInternetAvailable()) {
                        Toast.makeText(
                            this,
                            "请检查网络是否连接!",
                            Toast.LENGTH_SHORT
                        )
                            .show()
                        return
                    }
                    if (!QSMAppConfig.hasGotToken()) {
                        QSMOcrUtilSup.initOcr(this@MainActivity, object : QSMOcrUtilSup.InitListener {
                            override fun onResult(b: Boolean?) {
                                if (b!!) toCamera(action)
                            }
                        })
                    } else
                        toCamera(action)
                }
            }
            // The removal targets the activity's own intent property, not the intent parameter
            // read above.
            this.intent.removeExtra("intent")
        }
    }


    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves lastPosition under "last_position" so onRestoreInstanceState can read it back
        // after a recreation.
        outState.putInt("last_position", lastPosition)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // getInt returns 0 when the key is absent, which matches lastPosition's initial value.
        lastPosition = savedInstanceState.getInt("last_position")
    }

    private var lastPosition = 0
    var lastIntent: Intent? = null
    var builder: Builder? = null
}
