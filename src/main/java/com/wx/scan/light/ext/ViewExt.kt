package com.wx.scan.light.ext

import android.content.Context
import android.os.SystemClock
import android.view.View
import android.view.inputmethod.InputMethodManager

/** Minimum time between two accepted clicks on one view. */
private const val CLICK_INTERVAL_MS = 500L

/**
 * Tag key for the last accepted click time. View.setTag(int, Object) needs a key outside the
 * framework's package (top byte >= 2); 0x7e is no package of this app.
 */
private const val CLICK_TIME_TAG = 0x7eff0001

/**
 * True when the last accepted click on this view was more than CLICK_INTERVAL_MS ago (or there
 * was none); it then records now as the last click.
 */
fun View.clickEnable(): Boolean {
    val now = SystemClock.elapsedRealtime()
    val last = getTag(CLICK_TIME_TAG) as? Long
    if (last != null && now - last <= CLICK_INTERVAL_MS) {
        return false
    }
    setTag(CLICK_TIME_TAG, now)
    return true
}

/**
 * Debounced click listener that hands the view itself to the block.
 */
fun <T : View> T.click(block: (T) -> Unit) {
    setOnClickListener {
        if (clickEnable()) {
            block(this)
        }
    }
}

/**
 * Debounced click listener for [view].
 */
fun click(view: View, block: () -> Unit) {
    view.setOnClickListener {
        if (it.clickEnable()) {
            block()
        }
    }
}

/**
 * Focuses this view and opens the soft keyboard. A view that takes no text input cannot own the
 * keyboard, so the keyboard is then toggled on for whatever view gets focus next.
 */
@Suppress("DEPRECATION")
fun View.showSoftInput() {
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager ?: return
    requestFocus()
    if (!onCheckIsTextEditor() || !imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)) {
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
    }
}
