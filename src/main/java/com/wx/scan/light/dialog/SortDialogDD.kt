/*
 * Shows six sort options, each a `RadioButton`, plus a cancel button. A tap on any option sends
 * that button's resource id to `OnSelectSaveListener.save` and closes the sheet. The caller works
 * out which ordering was chosen by comparing the id with `R.id` values. `setDefalut` can pre-check
 * the first option once the view exists.
 */
package com.wx.scan.light.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import com.wx.scan.light.R

/**
 * The default gives the no-argument constructor the system uses to recreate the shown dialog.
 */
class SortDialogDD(val mContext: Context? = null) : KJCommonDialog() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.popwindowDialog)
    }

    /**
     * If this stays null, option taps do nothing and the sheet stays open, because `dismiss()`
     * sits inside `listener?.run`.
     */
    var listener: OnSelectSaveListener? = null

    override fun viewCreated(view: View, savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView()
    }

    private fun initView() {
        view!!.findViewById<TextView>(R.id.tv_cancel).run {
            setOnClickListener {
                dismiss()
            }
        }
        // The handler looks the button up again and sends its `id`, which is the same as
        // `R.id.rv_sort_creat`. The other five handlers repeat this pattern.
        view!!.findViewById<RadioButton>(R.id.rv_sort_creat).run {
            setOnClickListener {
                listener?.run {
                    this.save(view!!.findViewById<RadioButton>(R.id.rv_sort_creat).id)
                    dismiss()
                }
            }
        }

        view!!.findViewById<RadioButton>(R.id.rv_sort_creat_u).run {
            setOnClickListener {
                listener?.run {
                    this.save(view!!.findViewById<RadioButton>(R.id.rv_sort_creat_u).id)
                    dismiss()
                }

            }
        }
        view!!.findViewById<RadioButton>(R.id.rv_sort_update_u).run {
            setOnClickListener {
                listener?.run {
                    this.save(view!!.findViewById<RadioButton>(R.id.rv_sort_update_u).id)
                    dismiss()
                }
            }
        }
        view!!.findViewById<RadioButton>(R.id.rv_sort_update).run {
            setOnClickListener {
                listener?.run {
                    this.save(view!!.findViewById<RadioButton>(R.id.rv_sort_update).id)
                    dismiss()
                }
            }
        }
        view!!.findViewById<RadioButton>(R.id.rb_sort_a).run {
            setOnClickListener {
                listener?.run {
                    this.save(view!!.findViewById<RadioButton>(R.id.rb_sort_a).id)
                    dismiss()
                }
            }
        }
        view!!.findViewById<RadioButton>(R.id.rb_sort_z).run {
            setOnClickListener {
                listener?.run {
                    this.save(view!!.findViewById<RadioButton>(R.id.rb_sort_z).id)
                    dismiss()
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.dd_dialog_sort
    }

    fun setOnSelectSaveListener(listener: OnSelectSaveListener?) {
        this.listener = listener
    }

    /**
     * The view must already exist, or `view!!` throws. Passing false leaves the check state as it
     * is rather than clearing it.
     */
    fun setDefalut(checked:Boolean){
        if (checked){
            view!!.findViewById<RadioButton>(R.id.rv_sort_creat)?.run {
                isChecked=true
            }
        }
    }

    interface OnSelectSaveListener {
        /**
         * `id` is the layout resource id of the tapped option, not a position or a sort key.
         */
        fun save(id: Int)
    }
}
