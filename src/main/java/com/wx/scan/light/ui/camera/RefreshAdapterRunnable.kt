/*
 * Shows copyPhotos' paths in the adapter, posted on the UI thread by the last two-sided page's
 * callback.
 */
package com.wx.scan.light.ui.camera

class RefreshAdapterRunnable(val callback: ImageCompressCallback) : Runnable {

    override fun run() {
        callback.owner.parent.parent.activity.mAdapter.setNewInstance(callback.owner.parent.parent.activity.copyPhotos!!.paths)
    }
}
