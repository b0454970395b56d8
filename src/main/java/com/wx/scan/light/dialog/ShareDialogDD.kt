/*
 * Shows a sheet for saving or sharing a document under a title that can be edited. The user
 * toggles between two save targets, picks an action, or taps the title to rename it. Each choice
 * goes to `OnSelectSaveListener.save` as an integer code with a title, and only the rename passes
 * a non-empty title. The sheet closes itself after codes 0 to 2, and renaming leaves it open with
 * the new title shown.
 */
package com.wx.scan.light.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.wx.scan.light.R

/**
 * The defaults give the no-argument constructor the system uses to recreate the shown dialog.
 */
class ShareDialogDD(val mContext: Context? = null, var title: String = "") : KJCommonDialog() {

    /**
     * The listener may stay null. Save taps then only close the sheet, and a rename changes
     * nothing.
     */
    var listener: OnSelectSaveListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // `setStyle` runs here, before the dialog is built, so the no-title style and
        // `popwindowDialog` theme take effect.
        setStyle(STYLE_NO_TITLE, R.style.popwindowDialog)
    }

    override fun viewCreated(view: View, savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView()
    }

    private fun initView() {
        view!!.findViewById<ImageView>(R.id.iv_close).run {
            setOnClickListener {
                dismiss()
            }
        }

        view!!.findViewById<TextView>(R.id.tv_title).run {
            text = title
        }
        // Choosing the PDF tab shows `tv_save_ben`, hides `tv_save_album`, and moves the highlight
        // background onto this tab.
        view!!.findViewById<TextView>(R.id.tv_pdf).run {
            setOnClickListener {
                view!!.findViewById<TextView>(R.id.tv_save_ben).visibility = View.VISIBLE
                view!!.findViewById<TextView>(R.id.tv_save_album).visibility = View.GONE
                view!!.findViewById<TextView>(R.id.tv_pdf).setBackgroundResource(R.drawable.shape_fff_8)
                view!!.findViewById<TextView>(R.id.tv_photo)
                    .setBackgroundColor(this@ShareDialogDD.resources.getColor(R.color.transparent))

            }
        }
        // This is the mirror of the PDF tab. It shows the album save button and highlights the
        // photo tab.
        view!!.findViewById<TextView>(R.id.tv_photo).run {
            setOnClickListener {
                view!!.findViewById<TextView>(R.id.tv_save_album).visibility = View.VISIBLE
                view!!.findViewById<TextView>(R.id.tv_save_ben).visibility = View.GONE
                view!!.findViewById<TextView>(R.id.tv_photo).setBackgroundResource(R.drawable.shape_fff_8)
                view!!.findViewById<TextView>(R.id.tv_pdf)
                    .setBackgroundColor(this@ShareDialogDD.resources.getColor(R.color.transparent))
            }

        }
        // Action codes: 0 comes from `tv_save_ben`, 1 from `tv_save_album`, and 2 from `tv_more`.
        // Each sends an empty title and then dismisses.
        view!!.findViewById<TextView>(R.id.tv_save_ben).run {
            setOnClickListener {
                listener?.run {
                    this.save(0,"")
                }
                dismiss()
            }
        }
        view!!.findViewById<TextView>(R.id.tv_save_album).run {
            setOnClickListener {
                listener?.run {
                    this.save(1,"")
                }
                dismiss()
            }
        }
        view!!.findViewById<TextView>(R.id.tv_more).run {
            setOnClickListener {
                listener?.run {
                    this.save(2,"")
                }
                dismiss()
            }
        }
        // Opens the rename dialog prefilled with the current `title`. Its result arrives as code
        // 3.
        view!!.findViewById<TextView>(R.id.tv_title).run {
            setOnClickListener {
                EditContentDialog(
                    requireActivity(),
                    "重命名",
                    "重命名",
                    title
                ).apply {
                    setConfirmListen(object : EditContentDialog.OnClickListen {
                        override fun onClickConfrim(content: String) {
                            // The label and `title` update only inside `listener?.run`. Without a
                            // listener, the entered name is dropped.
                            listener?.run {
                                view!!.findViewById<TextView>(R.id.tv_title).text = content
                                // Storing the new name means the next rename dialog opens with it
                                // instead of the original title.
                                title=content
                                this.save(3,content)
                            }

                        }

                    })
                }.show()

            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.dd_dialog_share
    }

    fun setOnSelectSaveListener(listener: OnSelectSaveListener?) {
        this.listener = listener
    }

    interface OnSelectSaveListener {
        /**
         * `title` is non-empty only for action 3, the rename.
         */
        fun save(action: Int,title:String)
    }
}
