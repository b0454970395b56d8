/*
 * Declares one callback that takes a file name for an edit action.
 */
package com.wx.scan.light.diary

interface EditDiaryInterface {
    fun edit(fileName: String)
}
