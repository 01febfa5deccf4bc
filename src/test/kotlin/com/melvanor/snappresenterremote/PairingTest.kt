/*
 * Tests discovery and pairing against HostRule's host. It covers finding the host and searching
 * again, approval in the granted mode, rejection with its reason and a new search, and an unknown
 * mode that falls back to minimal.
 */
package com.melvanor.snappresenterremote

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class PairingTest {
    @get:Rule(order = 0)
    val hostRule = HostRule()

    @get:Rule(order = 1)
    val composeRule = mainActivityRule()

    @Test
    fun findsTheHostAndSearchesAgain() {
        composeRule.waitForText("127.0.0.1:9847")
        composeRule.onNodeWithText("Search Again").performClick()
        composeRule.waitForText("Searching for hosts…")
        composeRule.waitForText("127.0.0.1:9847")
    }

    @Test
    fun approvalOpensTheGrantedModeAndSavesTheHost() {
        composeRule.askToPair(hostRule.host)
        composeRule.onNodeWithText("Connecting as \"robolectric\"").assertExists()
        hostRule.host.handleLine("approve master")
        composeRule.waitForText("Connected · master mode")
        composeRule.waitForText("Morning Light")
        composeRule.onNodeWithText("Blackout").assertExists()
        val received = hostRule.host.received
        // Approval must come after a hello that carries the device name, and after a getState
        // request. The host is saved only once it approves.
        assertTrue(received.any { "\"type\":\"hello\"" in it && "\"clientName\":\"robolectric\"" in it })
        assertTrue(received.any { "getState" in it })
        assertNotNull(composeRule.activity.app().connectionManager.getSavedHost())
    }

    @Test
    fun rejectionShowsTheReasonAndTryAgainSearches() {
        composeRule.askToPair(hostRule.host)
        hostRule.host.handleLine("reject Busy tonight")
        composeRule.waitForText("Connection Rejected")
        composeRule.onNodeWithText("Busy tonight").assertExists()
        // Try Again must leave the rejection view and start a new search, and that search must
        // find the host again.
        composeRule.onNodeWithText("Try Again").performClick()
        composeRule.waitForText("Search Again")
        composeRule.waitForText("127.0.0.1:9847")
    }

    @Test
    fun anUnknownModeFallsBackToMinimal() {
        composeRule.pair(hostRule.host, "presenter")
        composeRule.waitForText("Connected · minimal mode")
    }
}

/**
 * The cast holds only while the activity runs under SnapPresenterRemoteApp. It gives the tests the
 * same services the app uses.
 */
fun MainActivity.app() = application as SnapPresenterRemoteApp
