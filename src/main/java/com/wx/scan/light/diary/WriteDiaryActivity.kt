/*
 * Screen for writing a new diary entry, or for viewing, editing and deleting an existing one.
 * Callers pass the entry and an optional callback through actionStart, which stores them in
 * companion fields that initData and the save and delete handlers read. An entry whose id is 0 is
 * treated as new: it gets the next id, its inputs start editable, and saving checks that title and
 * content are filled in. Any other entry is shown read-only until onEdit unlocks it. On save the
 * chosen feel, weather and background and the typed text are written onto the same bean, which is
 * passed to DiaryUtils and reported through the callback.
 */
package com.wx.scan.light.diary

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.Toast

import com.wx.scan.light.R
import com.wx.scan.light.ext.getDiaryId
import com.wx.scan.light.ext.setDiaryId
import com.wx.scan.light.ui.base.QSMBaseActivity
import com.wx.scan.light.util.ObjectUtils
import com.wx.scan.light.util.RxUtils
import com.wx.scan.light.util.StatusBarUtil
import kotlinx.android.synthetic.main.activity_write_diary.*

class WriteDiaryActivity : QSMBaseActivity() {

    private var title: String? = ""
    private var content: String? = ""
    private var mFeelBean: FeelBean? = null   //选择的心情
    private var mWeatherBean: WeatherBean? = null   //选择的天气
    private var mImageBean: ImageBean? = null   //选择的图片
    // Taken from the bean in initData and written back unchanged on save; index 1 and 2 are shown
    // as month and day, so it needs at least three elements.
    private var time: IntArray? = null
    // Set only by onEdit; while false an existing entry stays read-only, and save opens the
    // edit/delete dialog instead of saving.
    private var isEdit = false
    // For a new entry this is the next id worked out in initData; for an existing one it is the
    // entry's own id.
    private var diaryId = 0

    companion object {

        /**
         * Set by actionStart and never cleared here, so it keeps the last entry until the next
         * actionStart. The activity must be started through actionStart, since initData relies on
         * this bean's time being set.
         */
        private var diaryBean: WriteRecordBean? = null

        private var editDiaryInterface: EditDiaryInterface? = null

        /**
         * The bean is kept by reference, so toAddDiary changes the caller's own object.
         */
        fun actionStart(activity: Activity, diaryBean: WriteRecordBean, edi: EditDiaryInterface? = null) {
            Companion.diaryBean = diaryBean
            editDiaryInterface = edi
            activity.startActivity(Intent(activity, WriteDiaryActivity::class.java))
        }

    }

    /**
     * 保存日记
     */
    fun toAddDiary() {
        // A new diary's id is stored here, on save only, so the next new diary starts from it.
        // Leaving without saving reuses the same id next time; saving an edited diary keeps it.
        if (diaryBean?.id == 0) setDiaryId(diaryId)
        // Must stay after the id-0 check above, because this line overwrites the 0 that marks a
        // new entry.
        diaryBean?.id = diaryId
        diaryBean?.time = time
        diaryBean?.title = et_title.text.toString()
        diaryBean?.content = et_content.text.toString()
        diaryBean?.weatherBean = mWeatherBean
        diaryBean?.feelBean = mFeelBean
        diaryBean?.imageBean = mImageBean
        diaryBean?.let { DiaryUtils.insertDiary(it) }
        // Both new and edited entries report "add" here.
        editDiaryInterface?.edit("add")
        finish()
    }

    private fun toDialog() {
        // Only a new entry or one unlocked for editing can have unsaved input worth confirming.
        if (diaryBean?.id == 0 || isEdit) {
            // The confirm dialog appears only when both title and content are non-empty; if either
            // is blank, leaving is immediate.
            if (!ObjectUtils.isEmpty(et_title.text.toString()) && !ObjectUtils.isEmpty(et_content.text.toString())) {
                var diaryDialog = DiaryOutDialog(this)
                diaryDialog.setOnSelectClickListence(object : DiaryOutDialog.OnSelectClickListence {
                    override fun out() {
                        finish()
                    }
                })
                diaryDialog.show()
            } else {
                finish()
            }
        } else {
            finish()
        }

    }

    /**
     * 选择了背景
     */
    fun toSelectBg() {
        if (mImageBean == null) {
            return
        }
        mImageBean?.let {
            // Clears the placeholder background and hides the default view so only the chosen
            // image shows.
            ll_img.setBackgroundResource(0)
            ll_default.visibility = View.GONE
            iv_select.visibility = View.VISIBLE
            iv_select.setImageResource(it.iconId)
        }
    }

    /**
     * 选择了 心情
     */
    fun toSelectFeel() {
        if (mFeelBean == null) {
            return
        }
        mFeelBean?.let {
            ll_select_feel.setBackgroundResource(R.drawable.shape_blue_15)
            iv_add_feel.setImageResource(it.iconId)
            tv_add_feel.text = it.name
            tv_add_feel.setTextColor(resources.getColor(R.color.colorAccent))
        }

    }

    /**
     * 选择了 天气
     */
    fun toSelectWeather() {
        if (mWeatherBean == null) {
            return
        }
        mWeatherBean?.let {
            ll_select_weather.setBackgroundResource(R.drawable.shape_blue_15)
            iv_add_weather.setImageResource(it.iconId)
            tv_add_weather.text = it.name
            tv_add_weather.setTextColor(resources.getColor(R.color.colorAccent))
        }


    }

    override fun initData() {

        if (diaryBean?.id == 0) {
            iv_save.setImageResource(R.mipmap.icon_diary_save)
            // Example: with saved entries and a stored id of 5, the new entry gets 6; with no
            // entries it restarts at 1 whatever id is stored.
            diaryId = if (DiaryUtils.getDiaryList().size == 0) {
                1
            } else {
                getDiaryId() + 1
            }
            time = diaryBean?.time
        } else {
            iv_save.setImageResource(R.mipmap.icon_diary_edit)
            diaryId = diaryBean?.id ?: 0
            time = diaryBean?.time
            title = diaryBean?.title
            content = diaryBean?.content
            // An existing entry without weather, feel or background gets these defaults, and they
            // are what gets saved if the entry is later edited.
            mWeatherBean = diaryBean?.weatherBean
                    ?: WeatherBean(iconId = R.mipmap.icon_weather_1, name = "晴天")
            mFeelBean = diaryBean?.feelBean ?: FeelBean(R.mipmap.icon_feel_4, "幸福")
            mImageBean = diaryBean?.imageBean ?: ImageBean(R.mipmap.icon_bg_1)

            et_title.setText(title)
            et_content.setText(content)
            toSelectWeather()
            toSelectFeel()
            toSelectBg()

            // Locks all inputs; onEdit re-enables exactly these five views.
            et_title.isEnabled = false
            et_content.isEnabled = false
            ll_img.isEnabled = false
            ll_select_weather.isEnabled = false
            ll_select_feel.isEnabled = false
        }
        // Runs for both new and existing entries, so a bean without time fails here.
        tv_date.text = "${time!![1]}月${time!![2]}日"

    }

    override fun initView(savedInstanceState: Bundle?) {

        StatusBarUtil.setPaddingSmart(this, rl_write_top)
        StatusBarUtil.darkMode(this, true)

        iv_back.setOnClickListener {
            toDialog()
        }

        RxUtils.doubleClick(iv_save, object : RxUtils.OnEvent {
            override fun onEventClick() {

                // Same condition as in toDialog: a new entry or an unlocked one is validated and
                // saved.
                if (diaryBean?.id == 0 || isEdit) {
                    if (ObjectUtils.isEmpty(et_title.text.toString())) {
                        Toast.makeText(this@WriteDiaryActivity, "请编辑日记标题", Toast.LENGTH_SHORT).show()
                        return
                    }
                    if (ObjectUtils.isEmpty(et_content.text.toString())) {
                        Toast.makeText(this@WriteDiaryActivity, "请编辑日记内容", Toast.LENGTH_SHORT).show()
                        return
                    }
                    toAddDiary()
                } else {
                    // The save button on a read-only entry instead offers edit or delete.
                    var editDiaryDialog = EditDiaryDialog(this@WriteDiaryActivity)
                    editDiaryDialog.setOnSelectClickListener(object : EditDiaryDialog.OnSelectClickListener {
                        override fun onEdit() {
                            // Flipping this makes later save and back presses take the
                            // validate-and-save and confirm paths.
                            isEdit = true
                            iv_save.setImageResource(R.mipmap.icon_diary_save)

                            et_title.isEnabled = true
                            et_content.isEnabled = true
                            ll_img.isEnabled = true
                            ll_select_weather.isEnabled = true
                            ll_select_feel.isEnabled = true
                        }

                        override fun onDelete() {

                            // Deletes the same bean that was handed to actionStart, then notifies
                            // the caller with "delete".
                            diaryBean?.run {
                                DiaryUtils.deleteDiaryList(this)
                            }
                            editDiaryInterface?.edit("delete")
                            finish()
                        }

                    })
                    editDiaryDialog.show()

                }

            }
        })

        // Each picker stores its choice in the matching field first, so toAddDiary saves it, and
        // then refreshes the view.
        ll_img.setOnClickListener(View.OnClickListener {

            var dialog = SelectBGDialog(this)
            dialog.setOnSelectClickListence(object : SelectBGDialog.OnSelectClickListence {
                override fun select(bean: ImageBean) {
                    mImageBean = bean
                    toSelectBg()
                }
            })
            dialog.show()
        })

        ll_select_weather.setOnClickListener(View.OnClickListener {
            var dialog = AddWeatherDialog(this)
            dialog.setOnSelectClickListence(object : AddWeatherDialog.OnSelectClickListence {
                override fun select(bean: WeatherBean) {
                    mWeatherBean = bean
                    toSelectWeather()
                }
            })
            dialog.show()
        })

        ll_select_feel.setOnClickListener(View.OnClickListener {
            var dialog = AddFeelDialog(this)
            dialog.setOnSelectClickListence(object : AddFeelDialog.OnSelectClickListence {
                override fun select(bean: FeelBean) {
                    mFeelBean = bean
                    toSelectFeel()
                }
            })
            dialog.show()
        })


    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                toDialog()
                // back is fully handled by toDialog, so the default handling must not finish the activity
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    // Layout whose views are reached through the synthetic imports above.
    override fun setLayoutId(): Int {
        return R.layout.activity_write_diary
    }

}
