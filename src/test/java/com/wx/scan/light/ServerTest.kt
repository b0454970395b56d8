package com.wx.scan.light

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.wx.scan.light.api.QSMRetrofitClient
import com.wx.scan.light.bean.FeedbackBean
import com.wx.scan.light.bean.UpdateInfoBean
import com.wx.scan.light.bean.UpdateRequest
import com.wx.scan.light.bean.base.ResultDataSup
import com.wx.scan.light.ext.getMultPart
import com.wx.scan.light.ext.getMutil
import com.wx.scan.light.repository.datasource.QSMRemoteDataSource
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.io.IOException
import java.net.InetAddress
import java.net.ServerSocket
import java.util.Base64

internal const val SETTING = "standin.server"

/**
 * The app's own clients and data source against the server stand-in (stubs/server), reached through
 * the setting standin.server. The agreement addresses are stored by the splash screen, which is not in
 * the build yet: here the config is checked as the data source returns it.
 */
@RunWith(RobolectricTestRunner::class)
class ServerTest {

    private val source = QSMRemoteDataSource()

    @Before
    fun pointAtStandIn() {
        System.setProperty(SETTING, StandIn.url)
    }

    @After
    fun tearDown() {
        System.setProperty(SETTING, StandIn.url)
        stopKoin()
    }

    @Test
    fun agreementConfigNamesPagesTheServerServes() = runBlocking {
        val configs = QSMRetrofitClient(1).service.getAgreementConfig().apiData()!!
        assertEquals(listOf(1, 2, 7, 8), configs.map { it.protocolType })
        for (config in configs) {
            assertTrue(config.protocolUrl!!.startsWith(StandIn.url))
            assertTrue(String(get(config.protocolUrl!!)).contains("<h1>"))
        }
    }

    @Test
    fun versionInfoParsesForTheUpdateCheck() = runBlocking {
        val result = source.getUpdateStatu(UpdateRequest().apply { configKey = "version_message_info" })
        val bean = (result as ResultDataSup.Success).data!!
        assertEquals(1, bean.status)
        val info = Gson().fromJson(bean.configValue, UpdateInfoBean::class.java)
        assertEquals("false", info.mustUpdate)
        assertTrue(info.downloadUrl!!.startsWith(StandIn.url))
    }

    @Test
    fun nonOkAnswerBecomesErrorAndFeedbackIsAcknowledged() = runBlocking {
        val update = source.getUpdateStatu(UpdateRequest().apply { configKey = "no_such_key" })
        assertTrue((update as ResultDataSup.Error).exception.message!!.contains("no_such_key"))
        assertTrue(source.feedback(FeedbackBean().apply { content = "" }) is ResultDataSup.Error)
        val sent = source.feedback(FeedbackBean().apply { content = "识别很准"; contactInformation = "qq" })
        assertTrue((sent as ResultDataSup.Success).data!!.endsWith("received"))
    }

    @Test
    fun failedCallBecomesSafeApiCallsError() = runBlocking {
        val closedPort = ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { it.localPort }
        System.setProperty(SETTING, "http://127.0.0.1:$closedPort/")
        val result = source.getUpdateStatu(UpdateRequest().apply { configKey = "version_message_info" })
        assertTrue((result as ResultDataSup.Error).exception is IOException)
    }

    @Test
    fun baiduCallsReachTheServerWithItsToken() = runBlocking {
        val tokenAnswer = String(get("${StandIn.url}oauth/2.0/token?grant_type=client_credentials" +
                "&client_id=YOUR_API_KEY&client_secret=YOUR_SECRET_KEY"))
        val token = Gson().fromJson(tokenAnswer, JsonObject::class.java)["access_token"].asString
        val picture = get("${StandIn.url}img/5001.png")
        val form = hashMapOf("image" to Base64.getEncoder().encodeToString(picture))

        val restored = source.stretchRestore(token, form) as ResultDataSup.Success
        assertArrayEquals(picture, Base64.getDecoder().decode(restored.data!!.image))
        assertNull((source.stretchRestore("wrong", form) as ResultDataSup.Success).data!!.image)

        val file = File(RuntimeEnvironment.getApplication().cacheDir, "page.png").apply { writeBytes(picture) }
        val parts = hashMapOf("from" to "zh".getMutil(), "to" to "en".getMutil(), "v" to "3".getMutil(), "paste" to "1".getMutil())
        val translated = source.getTranslation(token, parts, file.getMultPart("image")) as ResultDataSup.Success
        assertArrayEquals(picture, Base64.getDecoder().decode(translated.data!!.pasteImg))
    }

    @Test
    fun ringListPagesFollowEachOther() = runBlocking {
        val service = QSMRetrofitClient(2).service
        val cols = service.getColumnSub(query("id" to "324821", "px" to 0, "ps" to 20)).data!!.cols!!
        assertTrue(cols.any { it.name == "轮播图" })
        val column = cols.first { it.name != "轮播图" }.id
        val ids = mutableListOf<String>()
        var px = 0
        do {
            val page = service.getColumnList(query("id" to column, "px" to px++, "ps" to 3))
            ids += page.data!!.map { it.id }
            assertEquals("0000", page.retcode)
        } while (page.more == "1")
        assertTrue(px > 1)
        assertEquals(service.getColumnList(query("id" to column, "px" to 0, "ps" to 3)).total, ids.distinct().size)
        assertEquals(ids.size, ids.distinct().size)
    }

    private fun query(vararg extra: Pair<String, Any>): Map<String, Any> =
        mapOf<String, Any>("a" to "YOUR_APP_KEY", "tc" to "0") + extra

    private fun get(url: String): ByteArray =
        OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use { it.body!!.bytes() }
}

/** The stand-in's address: the one .ci/run started and named in standin.server, else one started here. */
internal object StandIn {
    val url: String = System.getProperty(SETTING)?.takeIf { it.isNotBlank() } ?: start()

    private fun start(): String {
        val java = File(System.getProperty("java.home"), "bin/java").path
        val process = ProcessBuilder(java, "stubs/server/StandInServer.java", "0", "stubs/server/data.tsv")
            .redirectErrorStream(true).start()
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        val line = process.inputStream.bufferedReader().readLine().orEmpty()
        check(line.contains("listening on ")) { "stand-in did not start: $line" }
        return line.substringAfter("listening on ")
    }
}
