// Stand-in for the kotlinx.android.synthetic views of layout dd_activity_camera_new: the compiler
// plugin that generated this package does not run with the Kotlin used here. One extension
// property per view QSMCameraNewActivity uses, each found by its id.
package kotlinx.android.synthetic.main.dd_activity_camera_new

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.camera.view.PreviewView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.wx.scan.light.R

val Activity.album_button: View get() = findViewById(R.id.album_button)
val Activity.album_button_one: TextView get() = findViewById(R.id.album_button_one)
val Activity.camera_view: PreviewView get() = findViewById(R.id.camera_view)
val Activity.fy_more: FrameLayout get() = findViewById(R.id.fy_more)
val Activity.gridview: View get() = findViewById(R.id.gridview)
val Activity.iv_back: ImageView get() = findViewById(R.id.iv_back)
val Activity.iv_cameta_gril: ImageView get() = findViewById(R.id.iv_cameta_gril)
val Activity.iv_cameta_light: ImageView get() = findViewById(R.id.iv_cameta_light)
val Activity.iv_market: ImageView get() = findViewById(R.id.iv_market)
val Activity.iv_top_phone: ImageView get() = findViewById(R.id.iv_top_phone)
val Activity.layout_card_market: View get() = findViewById(R.id.layout_card_market)
val Activity.ly_camera: View get() = findViewById(R.id.ly_camera)
val Activity.ly_top_title: View get() = findViewById(R.id.ly_top_title)
val Activity.ly_translation: View get() = findViewById(R.id.ly_translation)
val Activity.rb_take_more: RadioButton get() = findViewById(R.id.rb_take_more)
val Activity.rb_take_single: RadioButton get() = findViewById(R.id.rb_take_single)
val Activity.rg_single_more: LinearLayout get() = findViewById(R.id.rg_single_more)
val Activity.ry_bottom_function: View get() = findViewById(R.id.ry_bottom_function)
val Activity.ry_child_function: RecyclerView get() = findViewById(R.id.ry_child_function)
val Activity.scanner_view: View get() = findViewById(R.id.scanner_view)
val Activity.tab_function: TabLayout get() = findViewById(R.id.tab_function)
val Activity.take_photo_button: View get() = findViewById(R.id.take_photo_button)
val Activity.tv_card_back: TextView get() = findViewById(R.id.tv_card_back)
val Activity.tv_more_next: View get() = findViewById(R.id.tv_more_next)
val Activity.tv_number: TextView get() = findViewById(R.id.tv_number)
val Activity.tv_phone_number: TextView get() = findViewById(R.id.tv_phone_number)
val Activity.tv_take_more_tip: TextView get() = findViewById(R.id.tv_take_more_tip)
