/*
 * Opens RingFragment in a bare AppCompatActivity under Robolectric, talking to the server whose
 * address is in the SETTING system property, and checks the columns, paging, playback, ringtone
 * setting, ringback page, search and no-network views. Each test starts with openTab, which builds
 * a new activity and fragment and waits until the ring list holds seven rows. The row and text
 * helpers lay a RecyclerView out at a fixed size so its view holders exist before they are read.
 * idleUntil alternates main-looper idling with real sleeps, because responses come back on other
 * threads. MediaStoreStandIn keeps the media rows the app inserts so the ringtone test can read
 * them back.
 */
package com.wx.scan.light

import android.Manifest
import android.app.Activity
import android.app.AppOpsManager
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.media.RingtoneManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.provider.Settings
import android.view.View
import android.view.inputmethod.EditorInfo
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.wx.scan.light.download.DownloadHelper
import com.wx.scan.light.download.DownloadManager
import com.wx.scan.light.ui.ring.FlowLayout
import com.wx.scan.light.ui.ring.RingFragment
import com.wx.scan.light.ui.ring.SearchHiUtils
import com.wx.scan.light.ui.web.H5Activity
import com.wx.scan.light.ui.web.WebHelper
import com.wx.scan.light.util.MmkvUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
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
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.io.File
import java.net.ServerSocket

/**
 * The ring tab as the main window adds it, against the ring API of the server stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class RingTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Set by openTab; a test that reads activity or ring before calling it fails with
     * UninitializedPropertyAccessException.
     */
    private lateinit var activity: AppCompatActivity
    private lateinit var ring: RingFragment

    @Before
    fun setUp() {
        // StandIn.url is computed once, when StandIn is first used, so writing it back here undoes
        // the refused-port address that the charts test leaves in the property.
        System.setProperty(SETTING, StandIn.url)
        // The device's player: every address plays for 6 s once prepared.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(6000, 0) }
    }

    @After
    fun tearDown() {
        // The download manager is one per process; each test here runs in a fresh application.
        DownloadManager::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        // Clears the global Koin context so that Koin can be started again for the next test.
        stopKoin()
    }

    @Test
    fun chartsShowSubColumnsAndPagesOfRings() {
        openTab()
        val columns = ring.requireView().findViewById<RecyclerView>(R.id.rcv_sub_ring)
        // Rows are read by adapter position, so this checks that the first three column names keep
        // the order in which the server sends them.
        assertEquals(listOf("热门", "轻音乐", "自然"), (0 until 3).map { text(columns, it, R.id.tv_name_r) })
        // tv_name_bj carries the name only on the selected column, which is row 0 at first, and is
        // empty on the other rows.
        assertEquals("热门", text(columns, 0, R.id.tv_name_bj))
        assertEquals("", text(columns, 1, R.id.tv_name_bj))
        assertEquals("清晨闹铃", text(rings(), 0, R.id.iv_close_ti))
        // The rank shown next to the first ring counts from 1.
        assertEquals("1", text(rings(), 0, R.id.iv_close_t))

        // The page after the first one is asked with the next page index and appended.
        val refresh = ring.requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        refresh.setEnableLoadMore(true)
        // autoLoadMore starts the load as if the list had been scrolled to its end; its result
        // shows whether a load actually began.
        assertTrue(refresh.autoLoadMore())
        // from is the page index, so 1 means the second page was requested; the wait also needs
        // isLoading to clear so the rows are in place.
        idleUntil { ring.from == 1 && !refresh.isLoading }
        assertEquals(7, rings().adapter!!.itemCount)

        // Another sub-column replaces the list.
        row(columns, 1).performClick()
        // The click's request completes asynchronously, so the test waits for the first title to
        // change rather than idling once.
        idleUntil { text(rings(), 0, R.id.iv_close_ti) == "雨夜钢琴" }
        // Only the new column's rows remain, so the earlier pages are dropped rather than kept.
        assertEquals(3, rings().adapter!!.itemCount)
        assertEquals("轻音乐", text(columns, 1, R.id.tv_name_bj))

        // A page that fails, here on a refused connection, stops the load-more indicator too.
        System.setProperty(SETTING, "http://127.0.0.1:${ServerSocket(0).use { it.localPort }}/")
        refresh.setEnableLoadMore(true)
        // autoLoadMore can return false while the layout is still settling from the last load, so
        // it is retried until it starts.
        idleUntil { refresh.autoLoadMore() }
        // Passes only if the failed request still ends the loading state; from stays at 1 because
        // the failed page does not move the index forward.
        idleUntil { ring.from == 1 && !refresh.isLoading }
    }

    @Test
    fun tappingARingPlaysItAndASecondTapPauses() {
        openTab()
        row(rings(), 1).performClick()
        // The player becomes ready once the ShadowMediaPlayer set up in setUp has prepared the
        // address.
        idleUntil { ring.isPlaying() }
        // iv_close_im shows only on the row that is playing; row 0 keeps it hidden.
        assertEquals(View.VISIBLE, row(rings(), 1).findViewById<View>(R.id.iv_close_im).visibility)
        assertEquals(View.GONE, row(rings(), 0).findViewById<View>(R.id.iv_close_im).visibility)

        // A tap on the row that is already playing pauses it instead of restarting it.
        row(rings(), 1).performClick()
        idle()
        assertFalse(ring.isPlaying())
        assertEquals(View.VISIBLE, row(rings(), 1).findViewById<View>(R.id.iv_close_t).visibility)
    }

    @Test
    fun setRingtoneDownloadsRegistersAndSetsTheDefault() {
        // Registers MediaStoreStandIn under MediaStore.AUTHORITY so the fragment's media store
        // calls reach it; media is kept to read the inserted rows.
        val media = Robolectric.setupContentProvider(MediaStoreStandIn::class.java, MediaStore.AUTHORITY)
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        openTab()
        // The ring's audio address is read before the tap so the test can derive the same save
        // path that DownloadHelper uses.
        val url = ring.columnList[0].audiourl
        row(rings(), 0).findViewById<View>(R.id.tv_set_ls).performClick()
        // The dialog appears only after the download, the media insert and the default-ringtone
        // write, so after this wait all three can be checked.
        idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }

        val path = DownloadHelper.getRingSavePath(url)
        // An exact byte count, so a truncated or repeated download fails here.
        assertEquals(8000L * 6 + 44, File(path).length())
        // single() fails on zero or on more than one inserted row.
        val row = media.rows.single()
        assertEquals(path, row.getAsString(MediaStore.MediaColumns.DATA))
        assertEquals("清晨闹铃", row.getAsString(MediaStore.MediaColumns.TITLE))
        assertEquals("小林", row.getAsString(MediaStore.Audio.Media.ARTIST))
        assertTrue(row.getAsBoolean(MediaStore.Audio.Media.IS_RINGTONE))
        // insert returned rows.size, which is 1 for the first row; only the last path segment, the
        // id, is compared with the stored default.
        assertEquals(
            ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 1).lastPathSegment,
            RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE).lastPathSegment
        )
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("铃声设置成功", dialog.findViewById<TextView>(R.id.tv_content).text.toString())
        // Confirming the success dialog stores the file path under "CallShowRing".
        dialog.findViewById<View>(R.id.tv_sure).performClick()
        assertEquals(path, MmkvUtil.getString("CallShowRing"))
    }

    @Test
    fun refusedWriteSettingsShowsTheFailureDialog() {
        // With the WRITE_SETTINGS op set to errored, the write-settings check fails, so toRing has
        // to ask for that permission.
        shadowOf(app.getSystemService(AppOpsManager::class.java))
            .setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, android.os.Process.myUid(), app.packageName, AppOpsManager.MODE_ERRORED)
        openTab()
        // Calls toRing directly, with no download first, so only the permission branch runs.
        ring.toRing()
        val asked = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, asked.intent.action)
        // Returns from the settings screen as if the user backed out; the permission is still
        // missing, so the failure dialog follows.
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_CANCELED, null)
        idle()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("未获得修改系统设置的权限，铃声设置失败", dialog.findViewById<TextView>(R.id.tv_content).text.toString())
    }

    @Test
    fun ringbackButtonOpensThePageOfThatRing() {
        openTab()
        row(rings(), 2).findViewById<View>(R.id.tv_set_cl).performClick()
        val page = shadowOf(activity).nextStartedActivity
        assertEquals(H5Activity::class.java.name, page.component!!.className)
        // The ring's wno reaches the page address as a query parameter; the row at position 2 is
        // the one with wno 5003.
        assertTrue(page.getStringExtra(WebHelper.ARG_URL)!!.endsWith("?wno=5003"))
        // Starts H5Activity from the very intent the fragment sent, to check that its WebView
        // loads that address.
        val web = Robolectric.buildActivity(H5Activity::class.java, page).setup().get()
        val webView = web.findViewById<WebView>(R.id.webView)
        assertEquals(page.getStringExtra(WebHelper.ARG_URL), shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun searchFindsRingsKeepsHistoryAndClearsIt() {
        openTab()
        val view = ring.requireView()
        view.findViewById<View>(R.id.rr_ring).performClick()
        val words = view.findViewById<FlowLayout>(R.id.fl_jishenyiqu)
        // The hot words are filled into the FlowLayout in the order the server sends them, one
        // child view per word.
        assertEquals(listOf("闹铃", "钢琴", "自然之声", "小林"),
            (0 until words.childCount).map { words.getChildAt(it).findViewById<TextView>(R.id.tv_value).text.toString() })

        val results = view.findViewById<RecyclerView>(R.id.re_ring_sslb)
        search("钢琴")
        idleUntil { results.adapter!!.itemCount == 2 }
        assertEquals("来电钢琴", text(results, 0, R.id.tv_search_title))
        // Only a typed search that was sent is in the history at this point.
        assertEquals(listOf("钢琴"), SearchHiUtils().getHistoryList())

        // A further page keeps the list's layout manager, and with it the scroll position; the
        // next typed search starts again at its first page.
        val manager = results.layoutManager
        val more = view.findViewById<SmartRefreshLayout>(R.id.refreshLayout2)
        more.setEnableLoadMore(true)
        assertTrue(more.autoLoadMore())
        idleUntil { ring.searchFrom == 1 && !more.isLoading }
        // The same manager instance means the next page was added to the existing adapter without
        // a new layout manager.
        assertSame(manager, results.layoutManager)

        search("没有这首")
        // A search with no results hides the list and shows wss, whose text includes the searched
        // word.
        idleUntil { view.findViewById<View>(R.id.wss).visibility == View.VISIBLE }
        assertEquals("未搜索到没有这首铃声", view.findViewById<TextView>(R.id.wss).text.toString())
        assertEquals(View.GONE, results.visibility)

        // A hot word searches itself and joins the history, newest first on screen.
        words.getChildAt(3).findViewById<TextView>(R.id.tv_value).performClick()
        idleUntil { results.visibility == View.VISIBLE && results.adapter!!.itemCount == 2 }
        val history = view.findViewById<RecyclerView>(R.id.re_ring_ssls)
        assertEquals("小林", text(history, 0, R.id.tv_history_name))
        // SearchHiUtils keeps the oldest word first, while the on-screen history shows the newest
        // word at row 0.
        assertEquals(listOf("钢琴", "没有这首", "小林"), SearchHiUtils().getHistoryList())

        // Clearing empties the stored history and hides the history section.
        view.findViewById<View>(R.id.ll_ring_qkls).performClick()
        assertTrue(SearchHiUtils().getHistoryList().isEmpty())
        assertEquals(View.GONE, view.findViewById<View>(R.id.ll_no_search_history).visibility)
    }

    @Test
    fun withoutNetworkTheNoNetworkViewShowsUntilRetried() {
        // Capabilities with no transport type mean no usable network, and they are set before the
        // tab is opened.
        network(false)
        // No rows can arrive without a network, so openTab must not wait for them.
        openTab(wait = false)
        val view = ring.requireView()
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.ll_no_network).visibility)
        assertEquals(View.GONE, view.findViewById<View>(R.id.yc1).visibility)

        network(true)
        // The retry checks the network again and loads the first page, which hides the no-network
        // view.
        view.findViewById<View>(R.id.tv_try_again).performClick()
        idleUntil { rings().adapter!!.itemCount == 7 }
        assertEquals(View.GONE, view.findViewById<View>(R.id.ll_no_network).visibility)
    }

    private fun openTab(wait: Boolean = true) {
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        ring = RingFragment()
        // commitNow adds the fragment synchronously, so requireView works as soon as this returns.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, ring).commitNow()
        // Seven is the row count that the first page produces, so the wait ends once the first
        // page has been bound.
        if (wait) idleUntil { (rings().adapter?.itemCount ?: 0) == 7 }
    }

    private fun search(word: String) {
        val box = ring.requireView().findViewById<EditText>(R.id.ring_r)
        box.setText(word)
        // Fires the editor action listener as the keyboard's search key would, so the fragment
        // reads the word from the box.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
    }

    private fun network(on: Boolean) {
        val manager = app.getSystemService(ConnectivityManager::class.java)
        // A new ShadowNetworkCapabilities instance has no transports; WIFI is added only when on
        // is true.
        val capabilities = ShadowNetworkCapabilities.newInstance()
        if (on) shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, capabilities)
    }

    private fun rings(): RecyclerView = ring.requireView().findViewById(R.id.rcv_video_ring)

    private fun row(list: RecyclerView, position: Int): View {
        // Measures at an exact 1080 by 4000 and lays out, so the RecyclerView binds holders;
        // without a layout, findViewHolderForAdapterPosition returns null and the !! throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun text(list: RecyclerView, position: Int, id: Int): String =
        row(list, position).findViewById<TextView>(id).text.toString()

    /**
     * Runs only what is already queued on the main looper; its clock does not move.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Fails with "timed out" after 10 s of wall time; each pass advances the main-looper clock by
     * 50 ms for delayed tasks and sleeps 20 ms so other threads can post their results.
     */
    private fun idleUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
            Thread.sleep(20)
        }
    }
}

/** The system's media store as far as setting a ringtone uses it: rows by file path, audio content. */
class MediaStoreStandIn : ContentProvider() {
    /**
     * Position i in this list is the row with id i + 1, the id that insert returns and query
     * reports.
     */
    val rows = mutableListOf<ContentValues>()

    override fun onCreate() = true

    /**
     * Ignores the projection and the selection text and matches only the DATA column against the
     * first argument; an empty cursor means no row has that path.
     */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?): Cursor {
        val cursor = MatrixCursor(arrayOf(MediaStore.MediaColumns._ID))
        rows.forEachIndexed { i, row ->
            if (row.getAsString(MediaStore.MediaColumns.DATA) == args?.firstOrNull()) cursor.addRow(arrayOf(i + 1))
        }
        return cursor
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        // A null values argument throws here.
        rows += values!!
        // The id is the new list size, so ids start at 1 and match the ones query reports.
        return ContentUris.withAppendedId(uri, rows.size.toLong())
    }

    override fun getType(uri: Uri) = "audio/x-wav"

    /**
     * update and delete change nothing and report zero affected rows.
     */
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0

    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
}
