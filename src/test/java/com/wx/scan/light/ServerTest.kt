/*
 * Calls QSMRemoteDataSource.getUpdateStatu directly and checks the two ways it reports failure as
 * ResultDataSup.Error: a config key the server rejects, and a port where nothing listens. The
 * server address is carried in the SETTING system property, which each test sets to StandIn.url
 * before and after it runs. StandIn takes a non-blank address already in that property, or else
 * starts the server process itself and reads its address from the first line the process prints.
 */
package com.wx.scan.light

import com.wx.scan.light.bean.UpdateRequest
import com.wx.scan.light.bean.base.ResultDataSup
import com.wx.scan.light.repository.datasource.QSMRemoteDataSource
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.io.IOException
import java.net.InetAddress
import java.net.ServerSocket

/**
 * The same property name is used by every test class that needs the server address.
 */
internal const val SETTING = "standin.server"

/**
 * The app's data source against the server stand-in (stubs/server), reached through the setting
 * standin.server: the error paths that no screen test reaches.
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
        // Written back after each test so the refused-port address does not reach the next test.
        System.setProperty(SETTING, StandIn.url)
        stopKoin()
    }

    @Test
    fun nonOkAnswerBecomesError() = runBlocking {
        val update = source.getUpdateStatu(UpdateRequest().apply { configKey = "no_such_key" })
        // The error's message names the rejected key.
        assertTrue((update as ResultDataSup.Error).exception.message!!.contains("no_such_key"))
    }

    @Test
    fun failedCallBecomesSafeApiCallsError() = runBlocking {
        // The socket binds a free loopback port and is closed by use, so the port refuses
        // connections.
        val closedPort = ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { it.localPort }
        System.setProperty(SETTING, "http://127.0.0.1:$closedPort/")
        val result = source.getUpdateStatu(UpdateRequest().apply { configKey = "version_message_info" })
        // The refused connection is returned inside an Error as an IOException rather than thrown.
        assertTrue((result as ResultDataSup.Error).exception is IOException)
    }
}

/** The stand-in's address: the one .ci/run started and named in standin.server, else one started here. */
internal object StandIn {
    /**
     * Evaluated once per JVM: a non-blank property wins, otherwise start() runs.
     */
    val url: String = System.getProperty(SETTING)?.takeIf { it.isNotBlank() } ?: start()

    private fun start(): String {
        val java = File(System.getProperty("java.home"), "bin/java").path
        // Runs the server source file with the Java binary the tests themselves run on; stderr is
        // merged into stdout so a startup error reaches the check message.
        val process = ProcessBuilder(java, "stubs/server/StandInServer.java", "0", "stubs/server/data.tsv")
            .redirectErrorStream(true).start()
        // Ends the server process when the test JVM exits.
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        // Blocks until the server prints its first line; an empty output becomes an empty string
        // and fails the check.
        val line = process.inputStream.bufferedReader().readLine().orEmpty()
        check(line.contains("listening on ")) { "stand-in did not start: $line" }
        return line.substringAfter("listening on ")
    }
}
