package com.wx.scan.light.ui.ring

import android.content.Context
import android.graphics.Point
import android.util.AttributeSet
import android.view.ViewGroup
import kotlin.math.max

/**
 * Lays its children out left to right in rows, starting a new row where the next child would not
 * fit the width.
 */
class FlowLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewGroup(context, attrs) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        measureChildren(widthMeasureSpec, heightMeasureSpec)
        val width = if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            Int.MAX_VALUE
        } else {
            MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight
        }
        val size = arrange(width, false)
        setMeasuredDimension(
            resolveSize(size.x + paddingLeft + paddingRight, widthMeasureSpec),
            resolveSize(size.y + paddingTop + paddingBottom, heightMeasureSpec)
        )
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        arrange(r - l - paddingLeft - paddingRight, true)
    }

    /**
     * Walks the visible children in rows no wider than width, placing them when asked; gives the
     * widest row and the height of all rows.
     */
    private fun arrange(width: Int, place: Boolean): Point {
        var x = 0
        var y = 0
        var rowHeight = 0
        var widest = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == GONE) continue
            if (x > 0 && x + child.measuredWidth > width) {
                x = 0
                y += rowHeight
                rowHeight = 0
            }
            if (place) {
                child.layout(
                    paddingLeft + x, paddingTop + y,
                    paddingLeft + x + child.measuredWidth, paddingTop + y + child.measuredHeight
                )
            }
            x += child.measuredWidth
            rowHeight = max(rowHeight, child.measuredHeight)
            widest = max(widest, x)
        }
        return Point(widest, y + rowHeight)
    }
}
