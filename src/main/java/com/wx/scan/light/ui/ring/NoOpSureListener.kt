package com.wx.scan.light.ui.ring

/**
 * A SetMPTingShowDialog listener whose onClick does nothing.
 */
class RingFragmentToShowPermissionFail1: SetMPTingShowDialog.Linstener {
    override fun onClick() {
    }
}
