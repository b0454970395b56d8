/*
 * Dialog with two QSMWheelView pickers, one for a source entry and one for a target entry, plus a
 * confirm button that reports the chosen entries to OnSelectContentListener. initView asks the
 * view model to load its list and observes the tanslations LiveData with the hosting activity as
 * lifecycle owner. Each emission appends the list to fromData and, without its second element, to
 * toData. The wheel listeners keep fromIndex and toIndex in step with the selections, and confirm
 * reads both lists at those indices. viewCreated calls initView, and every lookup goes through
 * view.
 */
package com.wx.scan.light.dialog

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import com.wx.scan.light.R
import com.wx.scan.light.bean.TranslationBean
import com.wx.scan.light.view.QSMWheelView
import com.wx.scan.light.vm.QSMCameraViewModel

import androidx.lifecycle.Observer

class TranslationDialog(val mContext: FragmentActivity, var mViewModel: QSMCameraViewModel) :
    KJCommonDialog() {


    var listener: OnSelectContentListener? = null
    var fromData = mutableListOf<TranslationBean>()
    var toData = mutableListOf<TranslationBean>()

    /**
     * Both indices start at 1, not 0. Confirming without scrolling therefore picks the second
     * entry of fromData and the second entry of toData, which after the removal is the third
     * loaded entry.
     */
    var fromIndex = 1
    var toIndex = 1

    interface OnSelectContentListener {
        fun sure(mfrom: String, mto: String, mfromTxt: String, mtoTxt: String)
    }

    private fun initView() {
        fromData = mutableListOf<TranslationBean>()
        toData = mutableListOf<TranslationBean>()

        // The load is requested before observe is attached; LiveData still delivers its latest
        // value to the new observer once it is active.
        mViewModel.getTranslations()
        mViewModel.tanslations.observe(mContext, object : Observer<List<TranslationBean>> {
            override fun onChanged(list: List<TranslationBean>?) {
                list?.let {
                    view!!.findViewById<QSMWheelView>(R.id.ry_form).run {
                        fromData.addAll(list)
                        setItems(fromData)
                    }
                    // the target list leaves out the entry at index 1
                    view!!.findViewById<QSMWheelView>(R.id.ry_to).run {
                        toData.addAll(list)
                        // removeAt(1) needs at least two entries. Example: for a loaded list [A,
                        // B, C], fromData is [A, B, C] and toData is [A, C].
                        toData.removeAt(1)
                        setItems(toData,)
                    }

                }
            }
        })
        view!!.findViewById<QSMWheelView>(R.id.ry_form).setOnWheelViewListener(object :
            QSMWheelView.OnWheelViewListener() {
            override fun onSelected(selectedIndex: Int, item: String?) {
                // The index is stored as the wheel reports it and is later used directly to index
                // fromData.
                fromIndex = selectedIndex
            }
        })
        view!!.findViewById<QSMWheelView>(R.id.ry_to).setOnWheelViewListener(object :
            QSMWheelView.OnWheelViewListener() {
            override fun onSelected(selectedIndex: Int, item: String?) {
                toIndex = selectedIndex
            }
        })


        // Cancel and the iv_down icon both just close the dialog without calling the listener.
        view!!.findViewById<TextView>(R.id.tv_cancle).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                dismiss()
            }
        })

        view!!.findViewById<ImageView>(R.id.iv_down).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                dismiss()
            }
        })
        view!!.findViewById<TextView>(R.id.tv_confirm).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                listener?.let {
                    // Nothing is reported until the observer has filled both lists, but dismiss
                    // below still runs either way.
                    if (fromData.size > 0 && toData.size > 0) {
                        // Argument order: from content, to content, from label, to label.
                        it.sure(
                            fromData.get(fromIndex).content,
                            toData.get(toIndex).content,
                            fromData.get(fromIndex).lable,
                            toData.get(toIndex).lable,
                        )
                    }
                }
                dismiss()
            }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_translation
    }

    override fun viewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView()
    }


    fun setOnSelectButtonListener(listener: OnSelectContentListener?) {
        this.listener = listener
    }


}
