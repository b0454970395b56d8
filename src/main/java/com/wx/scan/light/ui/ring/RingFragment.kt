/*
 * Runs a ringtone screen that switches between a column list of ringtones and a search view by
 * showing and hiding the yc1, yc2, yc3, refreshLayout2 and ll_no_network panels. The status string
 * records which list was loaded last, so the retry button reloads it, and from and searchFrom
 * count load-more requests for the two refresh layouts. One MediaPlayer, created in initView,
 * plays previews: play resets it and prepares asynchronously, the prepared listener starts it, and
 * onCompletion clears the playing flag in the list chosen by type. Setting a ringtone starts from
 * mAudioBean: checkAndRequestPermission leads to the download, while toRing checks the
 * write-settings permission, possibly through the system settings screen and onActivityResult,
 * before RingSetUtil is called.
 */
package com.wx.scan.light.ui.ring

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.widget.NestedScrollView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.tbruyelle.rxpermissions2.RxPermissions
import com.umeng.analytics.MobclickAgent
import com.wx.scan.light.R
import com.wx.scan.light.api.QSMRetrofitClient
import com.wx.scan.light.api.VIDEO_URL
import com.wx.scan.light.dialog.PermissionMPWarningDialog
import com.wx.scan.light.download.DownloadHelper
import com.wx.scan.light.ext.click
import com.wx.scan.light.ui.base.QSMBaseFragment
import com.wx.scan.light.util.LogUtils
import com.wx.scan.light.util.MmkvUtil
import com.wx.scan.light.util.isInternetAvailable
import com.wx.scan.light.util.RxUtils
import com.wx.scan.light.util.StatusBarUtil

import java.io.IOException
import java.util.Collections
import java.util.UUID
import java.util.concurrent.TimeoutException

import kotlin.jvm.internal.Ref

import javax.net.ssl.SSLHandshakeException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

//铃声界面
class RingFragment : QSMBaseFragment(), MediaPlayer.OnCompletionListener {
    /**
     * Load-more on refreshLayout raises this by one and pull-to-refresh sets it back to 0, each
     * time before the column list is reloaded.
     */
    internal var from: Int = 0
    /**
     * The same counter for refreshLayout2; it is also reset to 0 when the search box becomes empty
     * and when a new query is submitted from the keyboard.
     */
    internal var searchFrom: Int = 0
    internal var subId: String? = null
    /**
     * Selects the list that onCompletion updates: 0 means columnList at mPosition, 1 means
     * searchList at mSearchPosition. SearchItemClickListener sets it to 1 before playing.
     */
    internal var type: Int = 0
    /**
     * The retry button reloads by this value: "ring" runs toGetData, while "flow", "search",
     * "history" and "editText" all run toRefreshSearchData; any other value makes retry do
     * nothing.
     */
    internal var status: String = "ring"//搜索界面或者铃声流行界面
    internal var searchContent: String? = null
    internal var mPosition: Int = -1
    internal var mSubPosition: Int = 0
    /**
     * Stays -1 until the first search-result tap; SearchItemClickListener compares it with the
     * tapped position to tell a second tap on the playing row from a tap on a new one.
     */
    internal var mSearchPosition: Int = -1

    internal var searchHiUtils: SearchHiUtils? = null

    internal var cloumnSub: List<ColumnSutBean.Data.Col>? = null
    internal var searchList: MutableList<ColumnListBean.Data> = mutableListOf()
    internal var columnList: MutableList<ColumnListBean.Data> = mutableListOf()
    internal var columnMPSubAdapter: ColumnMPSubAdapter? = null
    internal var columnMPListAdapter: ColumnMPListAdapter? = null
    internal var searchMPAdapter: SearchMPAdapter? = null
    internal var searchMPHistoryAdapter: SearchMPHistoryAdapter? = null
    /**
     * The item to download or set as the ringtone; downloadVideo, toSetRing and toSetSuccessDialog
     * read it, and SearchBeanClickListener assigns it.
     */
    internal var mAudioBean: ColumnListBean.Data? = null
    /**
     * Created in initView; while it is null, play does nothing and isPlaying returns false.
     */
    private var mMideaPlayer: MediaPlayer? = null


    private fun downloadVideo() {
        // Passes audiourl, which may be null when no item is selected, to DownloadHelper along
        // with a listener bound to this fragment.
        DownloadHelper.downloadAudioUrl(mAudioBean?.audiourl, RingFragmentDownloadListener(this))
    }

    @SuppressLint("CheckResult")
    internal fun checkAndRequestPermission() {
        // requestEach emits a separate result for each of the two storage permissions, and the
        // block runs once per result: a granted one calls downloadVideo and a denied one shows
        // PermissionMPWarningDialog.
        RxPermissions(this)
            .requestEach("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE").subscribe {
                if (it.granted) {
                    downloadVideo()
                } else {
                    PermissionMPWarningDialog(activity!!).show()
                }
            }
    }

    /**
     * columnsJob, dataListJob and searchListJob run on a new Main-dispatcher CoroutineScope that
     * is not tied to the fragment lifecycle, while hotWordsJob runs on lifecycleScope.
     */
    lateinit var columnsJob: Job
    lateinit var dataListJob: Job
    lateinit var searchListJob: Job
    lateinit var hotWordsJob: Job
    private fun getData() {
        // Each call replaces the stored Job and does not cancel an earlier one. Reading any
        // of these jobs before its first call throws UninitializedPropertyAccessException.
        columnsJob = CoroutineScope(Dispatchers.Main).launch { getDataColumns() }

    }

    internal fun getDataList() {
        // Called by toRefreshGetData after it has switched to the list panel.
        dataListJob = CoroutineScope(Dispatchers.Main).launch { loadDataList() }
    }

    /**
     * 请求搜索词列表，并逐个添加到流式布局中
     */
    private fun getRmssList() {
        // lifecycleScope cancels this request when the fragment's lifecycle is destroyed.
        hotWordsJob = lifecycleScope.launch {
            try {
                val rmssMap = HashMap<String, Any>()
                rmssMap["a"] = "YOUR_APP_KEY"
                // A random UUID with its dashes removed, so the 36-character form becomes 32 hex
                // characters, giving each request a distinct value.
                rmssMap["tc"] = UUID.randomUUID().toString().replace("-", "")
                var soundBean: RmSearchBean? =
                    QSMRetrofitClient(VIDEO_URL).service.getRmSearchList(rmssMap)
                // The layout is emptied first, so each call from toGetData replaces the words
                // instead of adding to them.
                requireView().findViewById<FlowLayout>(R.id.fl_jishenyiqu).removeAllViews()
                // If the response or its data is null, the !! throws a NullPointerException; the
                // catch passes it to toException, which ignores it, so the layout stays empty.
                for (index in 0 until soundBean?.data!!.size) {
                    val view =
                        LayoutInflater.from(requireActivity()).inflate(R.layout.mp_flow_txt, null, false)
                    val tvValue = view.findViewById<TextView>(R.id.tv_value)
                    tvValue.text = soundBean!!.data!![index]
                    requireView().findViewById<FlowLayout>(R.id.fl_jishenyiqu).addView(view)
                    // Each word's click listener gets the whole response wrapped in a
                    // Ref.ObjectRef, together with that word's own index.
                    val bean = Ref.ObjectRef<RmSearchBean>().apply { element = soundBean }
                    tvValue.click(SearchHistoryItemClick(this@RingFragment, bean, index))
                }
            } catch (e: Exception) {
                // Only a timeout or an SSL handshake failure changes the screen; toException
                // returns for any other exception.
                toException(e)
            }
        }
    }


    private fun getSearchList() {
        searchListJob = CoroutineScope(Dispatchers.Main).launch { loadSearchList() }
    }


    internal fun isPlaying(): Boolean {
        if (mMideaPlayer != null && mMideaPlayer!!.isPlaying) {
            return true
        }
        return false
    }

    /**
     * True from prepareAsync until onPrepared runs; pause checks it because MediaPlayer does not
     * allow pause while it is still preparing.
     */
    private var isPreparing: Boolean = false

    private fun isPreparing(): Boolean {
        return mMideaPlayer != null && isPreparing
    }


    private val mPreparedListener = object : MediaPlayer.OnPreparedListener {

        // Runs once asynchronous preparation finishes: it clears the flag and then starts
        // playback.
        override fun onPrepared(player: MediaPlayer) {
            isPreparing = false
            mMideaPlayer?.start()
        }

    }


    /**
     * Also called directly from onHiddenChanged and onPause after pausing, so the list icons
     * update without the audio reaching its end.
     */
    override fun onCompletion(player: MediaPlayer?) {
        LogUtils.e("MediaPlayer onCompletion")
        if (type == 0) {
            columnList[mPosition].isPlaying = false
            columnMPListAdapter?.notifyDataSetChanged()
        } else if (type == 1) {
            searchList[mSearchPosition].isPlaying = false
            searchMPAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Returns silently while the player is preparing or not playing, so callers can call it
     * without checking first.
     */
    internal fun pause() {
        if (isPreparing()) {
            return
        }
        if (!isPlaying()) {
            return
        }
        mMideaPlayer?.pause()
    }


    internal fun play(source: String) {
        try {
            // reset returns the player to its idle state, which setDataSource needs before a new
            // source can be loaded; prepareAsync returns at once, and the prepared listener starts
            // playback later.
            mMideaPlayer?.reset()
            mMideaPlayer?.setDataSource(source)
            mMideaPlayer?.prepareAsync()//准备播放
            isPreparing = true

            mMideaPlayer?.setOnPreparedListener(mPreparedListener)
            mMideaPlayer?.setOnCompletionListener(this)
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }


    /**
     * Runs a search from a stored word: it fills the search box, records the word in history,
     * shows the history newest first, sets status to "history", stops any preview and loads the
     * results.
     */
    private fun searchFromHistory(name: String) {
        requireView().findViewById<EditText>(R.id.ring_r).setText(Editable.Factory.getInstance().newEditable(name))
        searchContent = name
        searchHiUtils!!.insertHistory(name)
        val msgHistoryList = searchHiUtils!!.getHistoryList()
        // The same reversal is used in the keyboard search handler and the history item click, so
        // a displayed position maps to the same entry.
        Collections.reverse(msgHistoryList)
        searchMPHistoryAdapter?.setNewInstance(msgHistoryList)
        searchMPHistoryAdapter?.notifyDataSetChanged()
        status = "history"
        if (isPlaying()) {
            pause()
        }
        toRefreshSearchData()
    }

    /**
     * Returns to the yc1 list panel, clears the search box and hides the keyboard; only when a
     * search result is playing does it pause and clear every search-list flag.
     */
    private fun toCancelSearch() {
        requireView().findViewById<LinearLayout>(R.id.yc1).visibility = View.VISIBLE
        requireView().findViewById<RelativeLayout>(R.id.yc2).visibility = View.GONE
        requireView().findViewById<NestedScrollView>(R.id.yc3).visibility = View.GONE
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout2)?.visibility = View.GONE
        requireView().findViewById<EditText>(R.id.ring_r).setText("")
        toHideSoft()
        if (type == 1 && isPlaying()) {
            pause()
            searchList.forEach {
                it.isPlaying = false
            }
            searchMPAdapter?.notifyDataSetChanged()
        }
    }

    internal fun toException(e: Exception) {
        // A TimeoutException or an SSLHandshakeException falls through to the no-network panel;
        // any other exception, such as a plain IOException, returns and leaves the panels as they
        // are.
        if (e !is TimeoutException) {
            if (e !is SSLHandshakeException) {
                return
            }
        }
        requireView().findViewById<LinearLayout>(R.id.yc1).visibility = View.GONE
        requireView().findViewById<RelativeLayout>(R.id.yc2).visibility = View.GONE
        requireView().findViewById<NestedScrollView>(R.id.yc3).visibility = View.GONE
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout2)?.visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.VISIBLE
    }

    /**
     * When online it shows yc1 and loads both the columns and the hot words; when offline it shows
     * ll_no_network and shows a toast only if isShowToast is true, which the retry button passes.
     * An explicit null throws at the !! on the offline branch.
     */
    private fun toGetData(isShowToast: Boolean? = false) {
        if (isInternetAvailable()) {
            requireView().findViewById<LinearLayout>(R.id.yc1).visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.yc2).visibility = View.GONE
            requireView().findViewById<NestedScrollView>(R.id.yc3).visibility = View.GONE
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout2)?.visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.GONE
            getData()
            getRmssList()
        } else {
            requireView().findViewById<LinearLayout>(R.id.yc1).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.yc2).visibility = View.GONE
            requireView().findViewById<NestedScrollView>(R.id.yc3).visibility = View.GONE
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout2)?.visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.VISIBLE
            if (isShowToast!!) {
                Toast.makeText(activity, "请检查网络是否连接!", Toast.LENGTH_SHORT).show()
            }
        }
    }


    internal fun toHideSoft() {
        // Hides the soft keyboard using the token of the activity's decor view, so it does not
        // matter which view has focus.
        val view: View = activity!!.window.peekDecorView()
        //从控件所在的窗口中隐藏
        (activity!!.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Same panel switching as toGetData, but online it reloads only the column list, not the
     * columns or the hot words.
     */
    internal fun toRefreshGetData(isShowToast: Boolean? = false) {
        if (isInternetAvailable()) {
            requireView().findViewById<LinearLayout>(R.id.yc1).visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.yc2).visibility = View.GONE
            requireView().findViewById<NestedScrollView>(R.id.yc3).visibility = View.GONE
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout2)?.visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.GONE
            getDataList()
        } else {
            requireView().findViewById<LinearLayout>(R.id.yc1).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.yc2).visibility = View.GONE
            requireView().findViewById<NestedScrollView>(R.id.yc3).visibility = View.GONE
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout2)?.visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.VISIBLE
            if (isShowToast!!) {
                Toast.makeText(activity, "请检查网络是否连接!", Toast.LENGTH_SHORT).show()
            }
        }
    }


    /**
     * When online it shows yc2 with refreshLayout2 and the re_ring_sslb results list, hides wss,
     * and then loads the search results.
     */
    internal fun toRefreshSearchData(isShowToast: Boolean? = false) {
        if (isInternetAvailable()) {
            requireView().findViewById<LinearLayout>(R.id.yc1).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.yc2).visibility = View.VISIBLE
            requireView().findViewById<NestedScrollView>(R.id.yc3).visibility = View.GONE
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout2)?.visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.re_ring_sslb).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.wss).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.GONE
            getSearchList()
        } else {
            requireView().findViewById<LinearLayout>(R.id.yc1).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.yc2).visibility = View.GONE
            requireView().findViewById<NestedScrollView>(R.id.yc3).visibility = View.GONE
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout2)?.visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.VISIBLE
            if (isShowToast!!) {
                Toast.makeText(activity, "请检查网络是否连接!", Toast.LENGTH_SHORT).show()
            }
        }
    }


    private fun toRequestRing() {
        // On API 23 and above, writing system settings needs a separate grant. If it is missing,
        // the system settings screen for this package opens and the answer arrives in
        // onActivityResult. Below API 23 this method does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { //Android6权限申请
            if (Settings.System.canWrite(activity!!)) {
                toSetRing()
            } else {
                val intent = Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
                intent.data = Uri.parse("package:${activity!!.packageName}")
                startActivityForResult(intent, REQUEST_CODE_GENERAL_SET_RING)
            }
        }
    }


    internal fun toRing() {
        toRequestRing()
    }

    private fun toSetRing() {
        // title, singer and audiourl come from mAudioBean and may be null; the success dialog
        // appears only when RingSetUtil calls onSuccess.
        RingSetUtil.setDefaultRing(getActivity(), mAudioBean?.audiourl, mAudioBean?.title, mAudioBean?.singer, object : RingSetUtil.Listener {
            override fun onSuccess() {

                toSetSuccessDialog()
            }
        })
    }


    /**
     * Confirming the dialog stores the save path that DownloadHelper derives from audiourl, under
     * the key "CallShowRing".
     */
    private fun toSetSuccessDialog() {
        SetMPTingShowDialog(activity!!).run {
            setSureListener(object : SetMPTingShowDialog.Linstener {
                override fun onClick() {
                    //设置铃声的路径
                    MmkvUtil.set("CallShowRing", DownloadHelper.getRingSavePath(mAudioBean?.audiourl))
                }

            })
            show()
        }
    }

    private fun toShowPermissionFail() {
        // Uses the same dialog with the extra argument 1 and a listener that does nothing on
        // confirm.
        SetMPTingShowDialog(activity!!, 1).run {
            setSureListener(NoOpSureListener())
            show()
        }
    }

    override fun initData() {
        toGetData()
    }

    override fun initView() {
        // One player is created per view creation and reused for every preview through play.
        mMideaPlayer = MediaPlayer()
        requireView().findViewById<RecyclerView>(R.id.rcv_sub_ring).layoutManager = LinearLayoutManager(this.requireContext(), RecyclerView.HORIZONTAL, false)
        columnMPSubAdapter = ColumnMPSubAdapter()
        requireView().findViewById<RecyclerView>(R.id.rcv_sub_ring).adapter = columnMPSubAdapter
        requireView().findViewById<RecyclerView>(R.id.rcv_video_ring).layoutManager = LinearLayoutManager(this.requireContext(), RecyclerView.VERTICAL, false)
        columnMPListAdapter = ColumnMPListAdapter()
        requireView().findViewById<RecyclerView>(R.id.rcv_video_ring).adapter = columnMPListAdapter


        requireView().findViewById<RecyclerView>(R.id.re_ring_sslb).layoutManager = LinearLayoutManager(this.requireContext(), RecyclerView.VERTICAL, false)
        searchMPAdapter = SearchMPAdapter()
        requireView().findViewById<RecyclerView>(R.id.re_ring_sslb).adapter = searchMPAdapter

        //重新加载
        RxUtils.doubleClick(requireView().findViewById<TextView>(R.id.tv_try_again), object : RxUtils.OnEvent {
            override fun onEventClick() {
                // Retry repeats whatever was loaded last, as recorded in status.
                when (status) {
                    "ring" -> {
                        toGetData(true)
                    }
                    "flow" -> {
                        toRefreshSearchData(true)
                    }
                    "search" -> {
                        toRefreshSearchData(true)
                    }
                    "history" -> {
                        toRefreshSearchData(true)
                    }
                    "editText" -> {
                        toRefreshSearchData(true)
                    }
                }
            }
        })

        //下拉加载
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.run {
            setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    // Counts one more load-more request and reloads the list with the new value.
                    from++
                    status = "ring"
                    toRefreshGetData()
                }

                override fun onRefresh(refreshLayout: RefreshLayout) {
                    // Refreshing starts the count over and stops any preview, because the list it
                    // belongs to is about to be reloaded.
                    from = 0
                    status = "ring"
                    if (isPlaying()) {
                        pause()
                    }
                    toRefreshGetData()

                }
            })

        }

        //下拉加载
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout2)?.run {
            setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    // The same paging for the search results, with status set so that retry
                    // repeats a search.
                    searchFrom++
                    status = "search"
                    toRefreshSearchData()
                }

                override fun onRefresh(refreshLayout: RefreshLayout) {
                    searchFrom = 0
                    status = "search"
                    if (isPlaying()) {
                        pause()
                    }
                    toRefreshSearchData()

                }
            })

        }

        //点击出现搜索界面
        RxUtils.doubleClick(requireView().findViewById<TextView>(R.id.rr_ring), object : RxUtils.OnEvent {
            override fun onEventClick() {
                MobclickAgent.onEvent(getActivity(), "ss")
                // Opens the search view: it hides the list, shows yc2 and yc3, and keeps the
                // results layout hidden until a search runs.
                requireView().findViewById<LinearLayout>(R.id.yc1).visibility = View.GONE
                requireView().findViewById<RelativeLayout>(R.id.yc2).visibility = View.VISIBLE
                requireView().findViewById<NestedScrollView>(R.id.yc3).visibility = View.VISIBLE
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout2)?.visibility = View.GONE
            }
        })


        //点击取消搜索
        RxUtils.doubleClick(requireView().findViewById<TextView>(R.id.tv_cancel), object : RxUtils.OnEvent {
            override fun onEventClick() {
                MobclickAgent.onEvent(getActivity(), "qx")
                // status is set before the view switches, so a later retry reloads the main list
                // instead of the search.
                status = "ring"
                toCancelSearch()

            }
        })

        StatusBarUtil.setPaddingSmart(requireActivity(), requireView().findViewById<RelativeLayout>(R.id.rl_ring))

        StatusBarUtil.setPaddingSmart(requireActivity(), requireView().findViewById<RelativeLayout>(R.id.rl_ring_t))


        searchHiUtils = SearchHiUtils()
        searchMPHistoryAdapter = SearchMPHistoryAdapter().apply {
            setDeleteListener(object : SearchMPHistoryAdapter.Linstener {
                // ll_no_search_history is hidden when the deletion leaves the history empty;
                // otherwise it is shown and the adapter gets the remaining list.
                override fun onClick(name: String) {
                    LogUtils.e("delete name $name")
                    val msgHistoryList = searchHiUtils!!.deleteHistoryList(name)
                    if (msgHistoryList.size <= 0) {
                        requireView().findViewById<LinearLayout>(R.id.ll_no_search_history).visibility = View.GONE
                    } else {
                        requireView().findViewById<LinearLayout>(R.id.ll_no_search_history).visibility = View.VISIBLE
                        searchMPHistoryAdapter?.setNewInstance(msgHistoryList)
                        searchMPHistoryAdapter?.notifyDataSetChanged()
                    }
                }
            })
        }
        try {

            requireView().findViewById<RecyclerView>(R.id.re_ring_ssls).layoutManager = LinearLayoutManager(this.requireContext(), RecyclerView.VERTICAL, false)
            val msgHistoryList = searchHiUtils!!.getHistoryList()
            if (msgHistoryList.size <= 0) {
                requireView().findViewById<LinearLayout>(R.id.ll_no_search_history).visibility = View.GONE
            } else {
                requireView().findViewById<LinearLayout>(R.id.ll_no_search_history).visibility = View.VISIBLE
            }
            requireView().findViewById<RecyclerView>(R.id.re_ring_ssls).adapter = searchMPHistoryAdapter
            searchMPHistoryAdapter?.setNewInstance(msgHistoryList)
            searchMPHistoryAdapter?.setOnItemClickListener(object : OnItemClickListener {
                override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                    // The history is read again and reversed on each tap, so the position is
                    // looked up in the current reversed list.
                    val content = searchHiUtils!!.getHistoryList().apply {
                        Collections.reverse(this)
                    }[position]
                    searchFromHistory(content.toString())

                }
            })
        } catch (e: Exception) {

        }

        //清空历史搜索
        requireView().findViewById<LinearLayout>(R.id.ll_ring_qkls).click {
            // After clearing, the history is read again; when it is empty the ll_no_search_history
            // panel is hidden.
            searchHiUtils!!.clearHistory()

            val msgHistoryList = searchHiUtils!!.getHistoryList()
            if (msgHistoryList.size <= 0) {
                requireView().findViewById<LinearLayout>(R.id.ll_no_search_history).visibility = View.GONE
            } else {
                requireView().findViewById<LinearLayout>(R.id.ll_no_search_history).visibility = View.VISIBLE
                searchMPHistoryAdapter?.setNewInstance(msgHistoryList)
                searchMPHistoryAdapter?.notifyDataSetChanged()
            }
        }

        requireView().findViewById<EditText>(R.id.ring_r).addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Emptying the box resets the search paging and the query, so the next search
                // starts from its first page.
                if (requireView().findViewById<EditText>(R.id.ring_r).text.toString().isEmpty()) {
                    searchFrom = 0
                    searchContent = ""
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable) {

            }
        })

        //点击搜索按钮
        requireView().findViewById<EditText>(R.id.ring_r).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // The emptiness check uses the untrimmed text, while searchContent is trimmed. For
                // "   ", the first check passes, trim gives "", TextUtils.isEmpty stops the
                // search, and the handler still returns true with the keyboard hidden.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    if (requireView().findViewById<EditText>(R.id.ring_r).text.toString().isNotEmpty()) {
                        toHideSoft()
                        searchContent = requireView().findViewById<EditText>(R.id.ring_r).text.toString().trim()
                        // Moves the cursor to the end of the text.
                        requireView().findViewById<EditText>(R.id.ring_r).setSelection(requireView().findViewById<EditText>(R.id.ring_r).text.length);
                        if (!TextUtils.isEmpty(searchContent)) {
                            searchHiUtils!!.insertHistory(searchContent!!)
                            val msgHistoryList = searchHiUtils!!.getHistoryList()
                            if (msgHistoryList.size <= 0) {
                                requireView().findViewById<LinearLayout>(R.id.ll_no_search_history).visibility = View.GONE
                            } else {
                                requireView().findViewById<LinearLayout>(R.id.ll_no_search_history).visibility = View.VISIBLE
                                // Reversed in place so the newest entry appears first, the same
                                // order the history item click uses.
                                msgHistoryList.reverse()
                                searchMPHistoryAdapter?.setNewInstance(msgHistoryList)
                                searchMPHistoryAdapter?.notifyDataSetChanged()
                                requireView().findViewById<RecyclerView>(R.id.re_ring_ssls).adapter = searchMPHistoryAdapter
                            }
                            // Marks the search as typed, so a retry after a network failure
                            // repeats it. A new query starts at its first page.
                            status = "editText"
                            searchFrom = 0
                            if (isPlaying()) {
                                pause()
                            }
                            toRefreshSearchData()
                        }
                        // Returning true consumes the search action; other actions, and an empty
                        // box after its toast, return false.
                        return true
                    } else {
                        Toast.makeText(activity!!, "搜索内容不能为空！", Toast.LENGTH_SHORT).show()
                    }
                }

                return false

            }
        })


    }


    override fun setLayoutResId(): Int {
        return R.layout.mp_fragment_ring
    }


    /**
     * The request code that onActivityResult matches to the write-settings screen.
     */
    private val REQUEST_CODE_GENERAL_SET_RING = 105 //通用 设置铃声
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQUEST_CODE_GENERAL_SET_RING -> {
                // Decides by checking canWrite again, not by resultCode: it sets the ringtone if
                // the grant was given and shows the failure dialog otherwise.
                if (Settings.System.canWrite(activity!!)) {//有了权限
                    toSetRing()
                } else {
                    toShowPermissionFail()
                }
            }
        }
    }


    override fun onDestroyView() {
        // Pauses any playing preview before the view is destroyed.
        if (isPlaying()) {
            pause()
            mMideaPlayer = null
        }
        super.onDestroyView()
    }

    public override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        LogUtils.e("ringFragment onHiddenChanged $hidden")
        // When the fragment is hidden, a playing preview is paused and marked finished through
        // onCompletion so the list icons reset, and the search view is closed.
        if (hidden) {
            if (isPlaying()) {
                pause()
                onCompletion(mMideaPlayer)
            }
            toCancelSearch()
        }
    }

    public override fun onPause() {
        super.onPause()
        LogUtils.e("ringFragment onPause")
        // Leaving the screen pauses the preview and clears its playing flag in the same way.
        if (isPlaying()) {
            pause()
            onCompletion(mMideaPlayer)
        }

    }

}
