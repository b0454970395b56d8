package com.wx.scan.light.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.wx.scan.light.bean.TranslationBean

/**
 * A three-row wheel: the row in the middle is the selected one. The lists it is given start and
 * end with an empty entry, so every real entry can reach the middle. Scrolling snaps to a row, and
 * a tapped row moves to the middle.
 */
class QSMWheelView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ScrollView(context, attrs) {

    private val rows = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
    private val itemHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44f, resources.displayMetrics).toInt()
    private var items: List<TranslationBean> = emptyList()
    private var listener: OnWheelViewListener? = null
    private var selectedIndex = 1

    init {
        isVerticalScrollBarEnabled = false
        addView(rows)
    }

    fun setItems(list: List<TranslationBean>) {
        items = list
        rows.removeAllViews()
        list.forEachIndexed { index, bean ->
            rows.addView(TextView(context).apply {
                text = bean.lable
                gravity = Gravity.CENTER
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                setOnClickListener { if (bean.lable.isNotEmpty()) select(index) }
            }, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight))
        }
        layoutParams?.let {
            it.height = itemHeight * 3
            layoutParams = it
        }
        selectedIndex = 1
        showSelection()
    }

    fun setOnWheelViewListener(listener: OnWheelViewListener) {
        this.listener = listener
    }

    /** Moves the row at [index] to the middle and reports it. */
    private fun select(index: Int) {
        selectedIndex = index.coerceIn(1, maxOf(1, items.size - 2))
        smoothScrollTo(0, (selectedIndex - 1) * itemHeight)
        showSelection()
        listener?.onSelected(selectedIndex, items.getOrNull(selectedIndex)?.lable)
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        val handled = super.onTouchEvent(ev)
        if (ev.action == MotionEvent.ACTION_UP || ev.action == MotionEvent.ACTION_CANCEL) {
            post { select(Math.round(scrollY.toFloat() / itemHeight) + 1) }
        }
        return handled
    }

    private fun showSelection() {
        for (i in 0 until rows.childCount) {
            (rows.getChildAt(i) as TextView).setTextColor(if (i == selectedIndex) Color.parseColor("#2F6BFF") else Color.GRAY)
        }
    }

    open class OnWheelViewListener {
        open fun onSelected(selectedIndex: Int, item: String?) {}
    }
}
