/*
 * Runs the app's home screen: a banner that turns its own pages, a set of tiles that open the
 * camera or other screens, and an update check. initView sets up the click listeners and then
 * starts the banner. initData asks the view model for the update config. startObserve turns the
 * reply into a version dialog when AppSizeUtils.isUpdata approves the remote versionId against the
 * installed version name. The banner runnable posts itself again on the shared handler until
 * onDestroyView removes its callbacks. An album pick that comes back as request 700 with result
 * 701 is sent on to TensileActivity.
 */
package com.wx.scan.light.ui.home

import android.content.Intent
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.lifecycle.Observer
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.gson.Gson
import com.umeng.analytics.MobclickAgent
import com.wx.scan.light.R
import com.wx.scan.light.bean.UpdateInfoBean
import com.wx.scan.light.bean.UpdateRequest
import com.wx.scan.light.dao.Photo
import com.wx.scan.light.dialog.NewVersionDialogDD
import com.wx.scan.light.ui.base.QSMBaseVMFragment
import com.wx.scan.light.ui.camera.QSMCameraNewActivity
import com.wx.scan.light.ui.camera.QSMPhotoAlbumActivity
import com.wx.scan.light.ui.mine.ProtectActivityScanKJ
import com.wx.scan.light.util.AppSizeUtils
import com.wx.scan.light.util.MmkvUtil
import com.wx.scan.light.util.QSMAppUtils
import com.wx.scan.light.util.QSMChannelUtil
import com.wx.scan.light.util.RxUtils
import com.wx.scan.light.util.StatusBarUtil
import com.wx.scan.light.vm.QSMMainViewModel
import org.koin.androidx.viewmodel.ext.android.getViewModel

class QSMHomeFragmentScan : QSMBaseVMFragment<QSMMainViewModel>() {
    /**
     * Holds the dialog built most recently in startObserve and stays null until an update is
     * found.
     */
    var mVersionDialogPS: NewVersionDialogDD? = null
    var bannerRunnable: Runnable? = null
    var deepSize = 1.0
    /**
     * Pages cycle through this list by position modulo its size, so its order decides which image
     * shows first.
     */
    val bannerList = arrayListOf(
        R.mipmap.ic_banner_two,
        R.mipmap.ic_banner_one
    )


    /**
     * Reports Int.MAX_VALUE pages so the pager can keep moving forward. Each page is a new
     * ImageView showing bannerList[position % 2], so position 5 gives index 1, which is
     * ic_banner_one.
     */
    inner class Myadapter : PagerAdapter() {
        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            // The keys are the ImageViews that instantiateItem returns, so the key itself can be
            // removed from the container.
            container.removeView(`object` as View?)
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // activity!! throws if the fragment is detached at the moment the pager builds a page.
            val iv = ImageView(activity!!)
            iv.setImageResource(bannerList[position % bannerList.size])
            iv.scaleType = ImageView.ScaleType.FIT_XY
            container.addView(iv)
            return iv
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            // A plain identity check works because instantiateItem returns the view itself as its
            // key.
            return view == `object`
        }

        override fun getCount(): Int {
            return Int.MAX_VALUE
        }

    }

    /**
     * Created with no arguments, so it uses the looper of the thread that builds the fragment, and
     * it runs the banner runnable there.
     */
    var handler: Handler = Handler()


    private fun initBanner() {

        requireView().findViewById<ViewPager>(R.id.vpager).adapter = Myadapter()
        // Item 0 leaves no page to the left, so the banner only moves forward; after n ticks it
        // shows bannerList[n % 2].
        requireView().findViewById<ViewPager>(R.id.vpager).currentItem = 0

        // Advance the banner by one page every 3 seconds
        bannerRunnable = Runnable {
            requireView().findViewById<ViewPager>(R.id.vpager).currentItem =
                    requireView().findViewById<ViewPager>(R.id.vpager).currentItem + 1
            // The runnable posts itself again, so the single post below keeps the loop going until
            // onDestroyView removes it.
            handler.postDelayed(bannerRunnable, 3000)

        }
        handler.postDelayed(bannerRunnable, 3000)

    }

    /**
     * Sets "isFirst" to true and passes displayType as "contentType"; the tiles below use the
     * values 0 to 4.
     */
    private fun toCamera(displayType: Int) {
        MmkvUtil.set("isFirst", true)
        var intent = Intent(requireContext(), QSMCameraNewActivity::class.java)
        intent.putExtra("contentType", displayType)
        startActivity(intent)
    }

    override fun initData() {
        // Requests the "version_message_info" config for this channel; the reply arrives through
        // mViewModel.data and is handled in startObserve.
        mViewModel.getUpdate(UpdateRequest().apply {
            appSource = "qsm"
            channelName = QSMChannelUtil.getChannel(requireActivity())
            configKey = "version_message_info"
        })
    }

    override fun initView() {
        StatusBarUtil.setMargin(requireActivity(), requireView().findViewById(R.id.ll_home_top))

        // Each tile sends an analytics event and then opens the camera with its own content type,
        // through a listener wrapped by RxUtils.doubleClick.
        RxUtils.doubleClick(requireView().findViewById(R.id.ll_home0), object : RxUtils.OnEvent {
            override fun onEventClick() {
                MobclickAgent.onEvent(requireActivity(), "wdsm")
                toCamera(0)
            }
        })

        RxUtils.doubleClick(requireView().findViewById(R.id.ll_home3), object : RxUtils.OnEvent {
            override fun onEventClick() {
                MobclickAgent.onEvent(requireActivity(), "pzfy")
                toCamera(4)
            }
        })

        RxUtils.doubleClick(requireView().findViewById(R.id.ll_home1), object : RxUtils.OnEvent {
            override fun onEventClick() {
                MobclickAgent.onEvent(requireActivity(), "ptsz")
                toCamera(1)
            }
        })

        RxUtils.doubleClick(requireView().findViewById(R.id.ll_qrcode), object : RxUtils.OnEvent {
            override fun onEventClick() {
                MobclickAgent.onEvent(requireActivity(), "qrcode")
                toCamera(3)
            }
        })

        RxUtils.doubleClick(requireView().findViewById(R.id.iv_setting), object : RxUtils.OnEvent {
            override fun onEventClick() {
                MmkvUtil.set("isFirst", true)
                MobclickAgent.onEvent(requireActivity(), "yjsmw_setting")
                requireActivity().startActivity(Intent(requireActivity(), ProtectActivityScanKJ::class.java))
            }
        })

        RxUtils.doubleClick(
            requireView().findViewById(R.id.ly_conversion),
            object : RxUtils.OnEvent {
                override fun onEventClick() {
                    MobclickAgent.onEvent(requireActivity(), "zysmds_conversion")
                    // Starts with request code 10, which the onActivityResult below does not
                    // handle.
                    startActivityForResult(
                        Intent(requireActivity(), PhotoFormatListActivity::class.java),
                        10
                    )


                }
            })

        RxUtils.doubleClick(
            requireView().findViewById(R.id.ll_dzzj), object : RxUtils.OnEvent {
                override fun onEventClick() {
                    MobclickAgent.onEvent(requireActivity(), "dzzj")
                    toCamera(2)
                }
            })

        // One picture from the album comes back to onActivityResult (700, 701) for image restore.
        RxUtils.doubleClick(requireView().findViewById(R.id.ll_restore), object : RxUtils.OnEvent {
            override fun onEventClick() {
                MmkvUtil.set("isFirst", true)
                // Request code 700 is the one onActivityResult matches; "isFirst" is set to true
                // first, and a successful pick clears it again.
                startActivityForResult(
                    Intent(requireActivity(), QSMPhotoAlbumActivity::class.java)
                        .putExtra("isagin", 1)
                        .putExtra("isSelectorqNumber", 1),
                    700
                )
            }
        })

        initBanner()

    }

    override fun initVM(): QSMMainViewModel? {
        return getViewModel<QSMMainViewModel>()
    }


    override fun setLayoutResId() = R.layout.ps_fragment_home_sup
    override fun startObserve() {
        mViewModel.data.observe(this, Observer {
            // configValue holds a JSON string. A dialog appears only when status is 1, the parse
            // returns an object with a versionId, and isUpdata returns true for the current
            // version name against that id.
            val json = Gson().fromJson(it.configValue, UpdateInfoBean::class.java)
            if (it.status == 1 && json != null && json.versionId != null) {
                if (AppSizeUtils.isUpdata(QSMAppUtils.getAppVersionName(), json.versionId!!)) {
                    mVersionDialogPS = NewVersionDialogDD(
                        requireActivity(),
                        json.versionId,
                        json.versionBody,
                        json.downloadUrl,
                        json.mustUpdate
                    )
                    // Every emission that passes the checks builds and shows a new dialog; the
                    // field keeps only the newest one.
                    mVersionDialogPS!!.show()
                }
            }
        })
    }



    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request 700 with result 701 is handled here. "isFirst" is cleared even when data is
        // null, and the returned "photos" Photo is passed on only when data is present.
        if (requestCode == 700 && resultCode == 701) {
            MmkvUtil.set("isFirst", false)
            if (data != null)
                (data.getParcelableExtra("photos") as Photo).let {
                    startActivity(
                        Intent(
                            requireActivity(),
                            TensileActivity::class.java
                        ).putExtra("photos", it)
                    )
                }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Removing the runnable stops the banner loop, so it never calls requireView() after the
        // view is gone, where that call would throw; the next line clears anything else still
        // queued on this handler.
        handler.removeCallbacks(bannerRunnable)
        handler.removeCallbacksAndMessages(null)

    }


}
