package com.wx.scan.light

import com.sun.net.httpserver.HttpServer
import com.wx.scan.light.download.DownloadHelper
import com.wx.scan.light.download.DownloadInfoDao
import com.wx.scan.light.download.DownloadTask
import com.wx.scan.light.download.IDownloadTaskListener
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * A ringtone download through DownloadHelper: the file lands where the helper looks for it and the
 * download table records the finished task.
 */
@RunWith(RobolectricTestRunner::class)
class DownloadTest {

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    @After
    fun tearDown() {
        server.stop(0)
        stopKoin()
    }

    @Test
    fun downloadIsStoredWithItsProgress() {
        val audio = ByteArray(50_000) { (it % 251).toByte() }
        server.createContext("/ring.aac") { exchange ->
            exchange.sendResponseHeaders(200, audio.size.toLong())
            exchange.responseBody.use { it.write(audio) }
        }
        server.start()
        val url = "http://127.0.0.1:${server.address.port}/ring.aac"

        val done = CountDownLatch(1)
        val task = DownloadHelper.downloadAudioUrl(url, object : IDownloadTaskListener {
            override fun onPrepare(task: DownloadTask?) {}
            override fun onStart(task: DownloadTask?) {}
            override fun onDownloading(task: DownloadTask?) {}
            override fun onPause(task: DownloadTask?) {}
            override fun onCancel(task: DownloadTask?) {}
            override fun onCompleted(task: DownloadTask?) = done.countDown()
            override fun onError(task: DownloadTask?, errorCode: Int) {}
            override fun onAlreadyDownload() {}
        })
        assertNotNull(task)
        assertTrue(done.await(10, TimeUnit.SECONDS))

        assertEquals(audio.size.toLong(), File(DownloadHelper.getRingSavePath(url)).length())
        assertTrue(DownloadHelper.checkAudioDownload(url))
        val info = DownloadInfoDao(RuntimeEnvironment.getApplication()).find(task!!.id)
        assertEquals(audio.size.toLong(), info.completedSize)
        assertEquals(audio.size.toLong(), info.totalSize)
        assertEquals(2, info.downloadStatus)
    }
}
