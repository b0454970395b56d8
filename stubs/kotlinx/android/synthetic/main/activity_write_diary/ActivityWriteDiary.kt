// Stand-in for the kotlin-android-extensions synthetic properties of layout activity_write_diary
// (the plugin does not run here): one property per view WriteDiaryActivity uses, found by its id.
package kotlinx.android.synthetic.main.activity_write_diary

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.wx.scan.light.R

val Activity.rl_write_top: RelativeLayout get() = findViewById(R.id.rl_write_top)
val Activity.iv_back: ImageView get() = findViewById(R.id.iv_back)
val Activity.tv_date: TextView get() = findViewById(R.id.tv_date)
val Activity.iv_save: ImageView get() = findViewById(R.id.iv_save)
val Activity.et_title: EditText get() = findViewById(R.id.et_title)
val Activity.et_content: EditText get() = findViewById(R.id.et_content)
val Activity.ll_select_weather: LinearLayout get() = findViewById(R.id.ll_select_weather)
val Activity.iv_add_weather: ImageView get() = findViewById(R.id.iv_add_weather)
val Activity.tv_add_weather: TextView get() = findViewById(R.id.tv_add_weather)
val Activity.ll_select_feel: LinearLayout get() = findViewById(R.id.ll_select_feel)
val Activity.iv_add_feel: ImageView get() = findViewById(R.id.iv_add_feel)
val Activity.tv_add_feel: TextView get() = findViewById(R.id.tv_add_feel)
val Activity.ll_img: LinearLayout get() = findViewById(R.id.ll_img)
val Activity.ll_default: View get() = findViewById(R.id.ll_default)
val Activity.iv_select: ImageView get() = findViewById(R.id.iv_select)
