// Stand-in for Luban's OnCompressListener (top.zibin.luban): the callbacks of one compression.
package top.zibin.luban

import java.io.File

/**
 * Every call arrives on the main thread: onStart when the work is launched, then onSuccess with the
 * compressed file (or the original one when it was small enough) or onError.
 */
interface OnCompressListener {
    fun onStart()

    fun onSuccess(file: File)

    fun onError(e: Throwable)
}
