/*
 * Implements the dialog's click listener with a body that does nothing.
 */
package com.wx.scan.light.ui.ring

class NoOpSureListener: SetMPTingShowDialog.Linstener {
    override fun onClick() {
    }
}
