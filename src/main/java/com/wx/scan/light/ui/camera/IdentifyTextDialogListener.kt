/*
 * Routes the action index picked in an identify-text dialog to the photo preview activity: 0 shows
 * its back prompt, 1 saves the current photos as one file record, and 3 and 4 step the image pager
 * back or forward. Saving reads and writes the activity's photos, dialog, contentType, cardType
 * and view model. The activity closes only after the view model's status reports "save_insert".
 * Any other index, such as 2, does nothing.
 */
package com.wx.scan.light.ui.camera

import android.content.Intent

import com.google.gson.Gson
import com.wx.scan.light.R
import com.wx.scan.light.dao.FileDaoBean
import com.wx.scan.light.dialog.IdentifyTextDialog
import com.wx.scan.light.dialog.ProgressDialogDD
import com.wx.scan.light.util.MmkvUtil

import androidx.lifecycle.Observer
import androidx.viewpager2.widget.ViewPager2

class IdentifyTextDialogListener(private val activity:QSMPhotoPreviewActivity):
    IdentifyTextDialog.OnSelectActionListener{
    override fun sure(index: Int) {
        when (index) {
            0 ->{
              activity.showBackTip()
            }
            1 ->{
              activity.run {
                  if (photos!=null){
                      // The progress dialog is created on first save and reused on later saves.
                      if (dialog==null)dialog = ProgressDialogDD(this)
                      dialog!!.showDialog(supportFragmentManager)
                      updateProgress(0)
                      val entity = FileDaoBean()
                      entity.isFolder = false
                      entity.title = photos!!.title
                      entity.creatTime = System.currentTimeMillis()
                      entity.level = 0
                      entity.type = contentType
                      entity.cardType = cardType ?:""

                      val images: MutableList<String> = mutableListOf()
                      // Progress goes up by one per path; three paths report 0, then 1, 2 and 3.
                      for (i in photos!!.paths!!.indices) {
                          images.add(photos!!.paths!![i])
                          updateProgress((i + 1))
                      }
                      val gson = Gson()
                      // The paths are stored on the record as one JSON array string.
                      val imgListStr: String = gson.toJson(images).toString()
                      entity.images = imgListStr
                      mViewModel.insertFile(entity, "save_insert")
                      // The observer is added after insertFile is called and acts only on the
                      // "save_insert" status. It then sets the refresh flag, returns result code
                      // 999 and closes the activity.
                      mViewModel.status.observe(this, Observer { status ->
                          if (status == "save_insert") {
                              dialog?.dismiss()
                              MmkvUtil.set("isrefresh",true)
                              setResult(
                                  999,
                                  Intent()
                              )
                              finish()
                          }
                      })

                  }
              }

            }
            3 -> {
                activity.findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem = activity.findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem - 1
            }
            4 -> {
                activity.findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem = activity.findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem + 1
            }
        }
    }

}
