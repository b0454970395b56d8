/*
 * Runs on the UI thread after each page finishes and reports the finished count as progress. For
 * the last path's callback, it also closes the dialog and shows marketPhotos' paths in the
 * adapter.
 */
package com.wx.scan.light.ui.camera

class FinishUpdateRunnable(val callback: ImageCompressCallback) : Runnable {
    override fun run() {
        callback.owner.parent.parent.activity.updateProgress(callback.owner.index)
        if (callback.position == callback.owner.photo.paths!!.size - 1) {
            callback.owner.parent.parent.activity.dialog?.dismiss()
            //最后一张处理完成，关闭加载框并刷新列表
            callback.owner.parent.parent.activity.mAdapter.setNewInstance(callback.owner.parent.parent.activity.marketPhotos!!.paths)
        }
    }
}
