// Stand-in for Luban (top.zibin.luban), the image compression library: only what the app calls.
package top.zibin.luban

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.os.Handler
import android.os.Looper
import androidx.exifinterface.media.ExifInterface
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger

/**
 * `Luban.with(context).load(path).ignoreBy(kb).setCompressListener(listener).launch()` compresses
 * each loaded picture on a worker thread into a new file in the app's cache and reports on the main
 * thread. A picture of at most `ignoreBy` KB is passed back as it is.
 */
class Luban private constructor() {

    class Builder internal constructor(context: Context) {
        private val context: Context = context.applicationContext ?: context
        private val paths = ArrayList<String>()
        private var ignoreKb = 100
        private var listener: OnCompressListener? = null

        fun load(path: String): Builder {
            paths.add(path)
            return this
        }

        fun ignoreBy(kb: Int): Builder {
            ignoreKb = kb
            return this
        }

        fun setCompressListener(listener: OnCompressListener): Builder {
            this.listener = listener
            return this
        }

        fun launch() {
            val callback = listener
            val sources = paths.toList()
            onMain { callback?.onStart() }
            for (path in sources) {
                WORKER.execute {
                    try {
                        val file = compress(path)
                        onMain { callback?.onSuccess(file) }
                    } catch (e: Throwable) {
                        onMain { callback?.onError(e) }
                    }
                }
            }
        }

        private fun compress(path: String): File {
            val source = File(path)
            if (!source.isFile) throw FileNotFoundException(path)
            if (source.length() <= ignoreKb * 1024L) return source

            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeFile(path, bounds)
            val longSide = maxOf(bounds.outWidth, bounds.outHeight)
            if (longSide <= 0) throw IOException("not a picture: $path")
            // Decode at the smallest power-of-two reduction that keeps the long side at MAX_SIDE or
            // more, then scale down to exactly MAX_SIDE.
            var sample = 1
            while (longSide / (sample * 2) >= MAX_SIDE) sample *= 2
            var bitmap = BitmapFactory.decodeFile(path, BitmapFactory.Options().apply { inSampleSize = sample })
                ?: throw IOException("cannot decode $path")
            val scale = MAX_SIDE.toFloat() / maxOf(bitmap.width, bitmap.height)
            val degrees = ExifInterface(path).rotationDegrees
            if (scale < 1f || degrees != 0) {
                val matrix = Matrix()
                if (scale < 1f) matrix.postScale(scale, scale)
                if (degrees != 0) matrix.postRotate(degrees.toFloat())
                val turned = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
                if (turned !== bitmap) bitmap.recycle()
                bitmap = turned
            }

            // Luban writes JPEG unless focus on alpha was turned on, while this stub keeps PNG for
            // any PNG source that has alpha.
            val png = bounds.outMimeType == "image/png" && bitmap.hasAlpha()
            val dir = File(context.cacheDir, CACHE_DIR).apply { mkdirs() }
            val out = File(dir, "${System.currentTimeMillis()}_${COUNTER.incrementAndGet()}" + if (png) ".png" else ".jpg")
            FileOutputStream(out).use {
                bitmap.compress(if (png) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG, QUALITY, it)
            }
            bitmap.recycle()
            // An upright picture that did not get smaller is passed back as it was.
            if (degrees == 0 && out.length() >= source.length()) {
                out.delete()
                return source
            }
            return out
        }
    }

    companion object {
        private const val CACHE_DIR = "luban_disk_cache"
        /**
         * This stub decodes and scales so that the long side ends at 1920 pixels at most and
         * writes at quality 80, whereas Luban chooses its sample size by its own ratio rule and
         * does not scale to a fixed side.
         */
        private const val MAX_SIDE = 1920
        private const val QUALITY = 80
        private val COUNTER = AtomicInteger()
        private val WORKER = Executors.newFixedThreadPool(2) { task ->
            Thread(task, "luban").apply { isDaemon = true }
        }

        @JvmStatic
        fun with(context: Context): Builder = Builder(context)

        private fun onMain(block: () -> Unit) {
            if (Looper.myLooper() == Looper.getMainLooper()) block() else Handler(Looper.getMainLooper()).post(block)
        }
    }
}
