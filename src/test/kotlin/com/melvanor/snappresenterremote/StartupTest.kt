/*
 * Checks what the app does at launch with and without a saved host in its shared preferences, and
 * how the discovery service treats UDP replies. Each test writes the preferences before launching
 * MainActivity itself, so the app reads them at start. Only the first test runs a PresenterHost,
 * started and stopped by hand. The discovery test plays the host itself with a raw DatagramSocket
 * on the discovery port.
 */
package com.melvanor.snappresenterremote

import android.content.Context
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetSocketAddress
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** What the app does at its start, before any screen is touched. */
@RunWith(AndroidJUnit4::class)
class StartupTest {
    /**
     * An empty rule lets each test launch the activity after writing preferences. The standard
     * dispatcher keeps recomposition on the test thread, as mainActivityRule does.
     */
    @OptIn(ExperimentalTestApi::class)
    @get:Rule
    val composeRule = createEmptyComposeRule(StandardTestDispatcher())

    private val app = ApplicationProvider.getApplicationContext<SnapPresenterRemoteApp>()

    /**
     * commit writes synchronously, so the values are in place before the launch. Putting a null
     * name removes that key, and 9847 is the host's default port.
     */
    private fun saveHost(name: String?) = app.getSharedPreferences("snappresenter_prefs", Context.MODE_PRIVATE).edit()
        .putString("saved_host", "127.0.0.1").putString("saved_host_name", name).putInt("saved_host_port", 9847).commit()

    @Test
    fun connectsToTheSavedHostWithoutASearch() {
        // Started only here because the host binds UDP port 9847, which the discovery test opens
        // itself.
        val hostRule = HostRule().apply { before() }
        try {
            saveHost("Stage PC")
            ActivityScenario.launch(MainActivity::class.java).use {
                composeRule.waitForText("Waiting for host approval…")
                assertFalse(app.discoveryService.isSearching.value)
                composeRule.waitForHello(hostRule.host)
                hostRule.host.handleLine("approve normal")
                composeRule.waitForText("Connected · normal mode")
                assertFalse(hostRule.host.received.any { "discover" in it })
            }
        } finally {
            hostRule.after()
        }
    }

    @Test
    fun aSavedHostWithoutANameIsNotUsed() {
        // A saved address without a name is expected to be ignored, so the app starts a search
        // instead.
        saveHost(null)
        ActivityScenario.launch(MainActivity::class.java).use {
            composeRule.waitForText("Searching for hosts…")
        }
    }

    @Test
    fun discoveryKeepsOneEntryPerHostAndSkipsMalformedReplies() {
        // The socket takes the app's discovery request on the discovery port, and its five-second
        // timeout makes receive fail instead of hanging.
        DatagramSocket(InetSocketAddress("127.0.0.1", 9847)).use { fakeHost ->
            fakeHost.soTimeout = 5000
            app.discoveryService.startDiscovery()
            val request = DatagramPacket(ByteArray(512), 512)
            fakeHost.receive(request)
            // "not json" and the announce without a port are expected to be skipped, and the
            // second announce for id a to replace the first, leaving hosts a and c.
            listOf(
                """{"type":"announce","id":"a","name":"Hall","port":9000}""",
                "not json",
                """{"type":"announce","id":"b","name":"No port"}""",
                """{"type":"announce","id":"a","name":"Hall PC","port":9001}""",
                """{"type":"announce","id":"c","name":"Stage","port":9002}""",
            ).forEach { fakeHost.send(DatagramPacket(it.toByteArray(), it.length, request.socketAddress)) }
            val hosts = app.discoveryService.discoveredHosts
            val deadline = System.currentTimeMillis() + 5000
            // Host c is sent last, so its arrival means the earlier replies were handled; after
            // five seconds the loop stops and the assert reports what did arrive.
            while (hosts.value.none { it.id == "c" } && System.currentTimeMillis() < deadline) Thread.sleep(50)
            // Entry a carries its second name and port, Hall PC:9001, and keeps its place ahead of
            // Stage.
            assertEquals(listOf("Hall PC:9001", "Stage:9002"), hosts.value.map { "${it.name}:${it.port}" })
        }
    }
}
