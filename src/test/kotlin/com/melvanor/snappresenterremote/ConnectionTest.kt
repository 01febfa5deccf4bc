/*
 * Tests the connection lifecycle against HostRule's host: a dropped link and its backoff,
 * Reconnect and Reconnect Now, renaming the device, and Forget Device. Each test first pairs, then
 * drives either the host or the UI, and waits for visible text or for messages the host received.
 */
package com.melvanor.snappresenterremote

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.melvanor.snappresenterremote.models.RemoteStatePayload
import com.melvanor.snappresenterremote.services.ConnectionManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** A lost link, the status bar and Settings, against the host replacement. */
@RunWith(AndroidJUnit4::class)
class ConnectionTest {
    /**
     * Order 0 makes the host rule the outer one, so the host is up before the activity starts and
     * is stopped only after the activity has closed.
     */
    @get:Rule(order = 0)
    val hostRule = HostRule()

    @get:Rule(order = 1)
    val composeRule = mainActivityRule()

    @Test
    fun aDroppedLinkIsReconnected() {
        composeRule.pair(hostRule.host, "normal")
        hostRule.host.handleLine("drop")
        composeRule.waitForText("Reconnecting… (attempt 1)")
        composeRule.onNodeWithText("Next attempt in 2s").assertExists()
        composeRule.onNodeWithText("Reconnect Now").assertExists()
        composeRule.waitForText("Connected · normal mode")
    }

    @Test
    fun reconnectNowRetriesAtOnce() {
        composeRule.pair(hostRule.host, "normal")
        // The time is taken before the drop. A reconnect in under 2000 ms shows that Reconnect Now
        // did not wait for the automatic 2 s delay.
        val dropped = System.currentTimeMillis()
        hostRule.host.handleLine("drop")
        composeRule.waitForText("Reconnect Now")
        composeRule.onNodeWithText("Reconnect Now").performClick()
        composeRule.waitForText("Connected · normal mode")
        // The automatic retry waits 2 s first.
        assertTrue(System.currentTimeMillis() - dropped < 2000)
    }

    @Test
    fun reconnectReplacesTheOpenLink() {
        composeRule.pair(hostRule.host, "normal")
        composeRule.onNodeWithText("Reconnect").performClick()
        // Two hellos (the pairing plus the reconnect) with exactly one open connection means the
        // reconnect closed the earlier link instead of adding a second one.
        fun hellos() = hostRule.host.received.count { "\"hello\"" in it }
        composeRule.waitUntil(10_000) { hellos() == 2 && hostRule.host.connections.size == 1 }
        composeRule.waitForText("Connected · normal mode")
    }

    @Test
    fun theBackoffWaitsTwoThenFourSeconds() {
        composeRule.pair(hostRule.host, "normal")
        hostRule.host.stop(1000)
        composeRule.waitForText("Reconnecting… (attempt 1)")
        composeRule.onNodeWithText("Next attempt in 2s").assertExists()
        // The longer timeout covers the 2 s wait plus the failed first attempt before attempt 2
        // appears. The messages show the delay doubling from 2 s to 4 s.
        composeRule.waitForText("Reconnecting… (attempt 2)", 15_000)
        composeRule.onNodeWithText("Next attempt in 4s").assertExists()
    }

    @Test
    fun aNewDeviceNameReachesTheNextHello() {
        composeRule.pair(hostRule.host, "normal")
        composeRule.onNodeWithContentDescription("Settings").performClick()
        composeRule.onNode(hasSetTextAction()).performTextReplacement("Hall Tablet")
        composeRule.onNodeWithContentDescription("Back").performClick()
        composeRule.onNodeWithText("Reconnect").performClick()
        composeRule.waitUntil(10_000) { hostRule.host.received.any { "\"clientName\":\"Hall Tablet\"" in it } }
        // A fresh ConnectionManager built on the activity reads the same name, which shows the
        // name outlives the instance that stored it.
        assertEquals("Hall Tablet", ConnectionManager(composeRule.activity).deviceName)
    }

    @Test
    fun forgetDeviceClearsTheHostAndTheState() {
        composeRule.pair(hostRule.host, "normal")
        composeRule.waitForText("Morning Light")
        composeRule.onNodeWithContentDescription("Settings").performClick()
        composeRule.onNodeWithText("Forget Device").performClick()
        composeRule.onNodeWithContentDescription("Back").performClick()
        composeRule.waitForText("Search Again")
        val connectionManager = composeRule.activity.app().connectionManager
        assertNull(connectionManager.getSavedHost())
        // The test waits for "Morning Light" first, so there is real state to clear. Afterwards
        // the remote state must equal a default RemoteStatePayload, and the history must be empty.
        assertEquals(RemoteStatePayload(), connectionManager.remoteState.value)
        assertTrue(connectionManager.slideHistory.value.isEmpty())
    }
}
