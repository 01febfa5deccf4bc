/*
 * Drives the remote's screens against a live PresenterHost from HostRule, pairing in minimal,
 * normal or master mode and tapping controls until the host's state push shows the expected slide
 * text or label. tap and tapIcon only locate a node and hand it to tapAndWait. tapAndWait
 * snapshots the connection manager's remoteState, clicks, waits for that state to change and then
 * for the expected text. The last test also reads the connection manager's slideHistory and
 * remoteState directly, and sends commands without the screen.
 */
package com.melvanor.snappresenterremote

import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** The remote's controls against the host replacement, each seen to change the host's state. */
@RunWith(AndroidJUnit4::class)
class RemoteTest {
    /**
     * Order 0 makes this the outer rule, so the host listens before the order 1 rule launches
     * MainActivity, and it is stopped only after the activity is torn down.
     */
    @get:Rule(order = 0)
    val hostRule = HostRule()

    @get:Rule(order = 1)
    val composeRule = mainActivityRule()

    /**
     * Expected slide bodies; waitForText matches them as substrings, so they may sit inside a
     * larger text node.
     */
    private val verse1 = "Morning light upon the hills\nWakes the valley, warms the rills"
    private val chorus = "Sing out, sing out\nThe day is new"

    /**
     * Requiring a click action picks the control out of other nodes that carry the same text.
     */
    private fun tap(label: String, expected: String) =
        tapAndWait(composeRule.onNode(hasText(label) and hasClickAction()), expected)

    private fun tapIcon(description: String, expected: String) =
        tapAndWait(composeRule.onNodeWithContentDescription(description), expected)

    /** Waits for the host's state push first, since the expected text may already show elsewhere. */
    private fun tapAndWait(node: SemanticsNodeInteraction, expected: String) {
        val remoteState = composeRule.activity.app().connectionManager.remoteState
        // The snapshot must be taken before the click, or a push that arrives quickly would
        // already be in place and the wait below would never see a change.
        val before = remoteState.value
        node.performClick()
        // If the click reaches the host but changes nothing, no new state arrives and waitUntil
        // fails after ten seconds.
        composeRule.waitUntil(10_000) { remoteState.value != before }
        composeRule.waitForText(expected)
    }

    @Test
    fun minimalModeMovesAndShowsTheRecentSlides() {
        composeRule.pair(hostRule.host, "minimal")
        composeRule.waitForText(verse1)
        tapIcon("Next", chorus)
        // After one Next, the slide just left is expected under its song · slide label.
        composeRule.onNodeWithText("Morning Light · Verse 1").assertExists()
        tapIcon("Previous", verse1)
        composeRule.onNodeWithText("Morning Light · Chorus").assertExists()
    }

    @Test
    fun normalModeControlsChangeThePresentation() {
        composeRule.pair(hostRule.host, "normal")
        composeRule.waitForText(verse1)
        composeRule.onNodeWithContentDescription("Verse 1").assertExists()
        composeRule.onNodeWithText("Sunday Service").assertExists()
        tapIcon("Next", chorus)
        tapIcon("Previous", verse1)
        tap("Chorus", chorus)
        // The host's textOverlay starts true, so the first tap turns it off and the label flips.
        tap("Text Overlay: ON", "Text Overlay: OFF")
        // Selecting a song makes the host start at its first slide, whose body is expected here.
        tap("River Song", "Down by the river\nWhere the willows grow")
    }

    @Test
    fun masterModeAddsBlackoutOverlayAndNdi() {
        composeRule.pair(hostRule.host, "master")
        composeRule.waitForText(verse1)
        tap("Blackout", "Unblackout")
        tap("Text Overlay: ON", "Text Overlay: OFF")
        composeRule.onNodeWithText("Off").assertExists()
        tap("Start NDI", "Stop NDI")
        composeRule.onNodeWithText("LIVE").assertExists()
        tapIcon("Next", chorus)
        tap("Verse 2", "Evening falls and stars appear\nStill the song is sounding clear")
        tap("River Song", "Down by the river\nWhere the willows grow")
    }

    @Test
    fun theHostChangesTheMode() {
        composeRule.pair(hostRule.host, "normal")
        // handleLine runs on the test thread; it and the host's onMessage are synchronized on the
        // host, so they don't interleave.
        hostRule.host.handleLine("mode master")
        composeRule.waitForText("Connected · master mode")
        composeRule.onNodeWithText("Start NDI").assertExists()
    }

    @Test
    fun historyKeepsFiveNewestWithoutRepeatsAndABadStateChangesNothing() {
        composeRule.pair(hostRule.host, "minimal")
        val connectionManager = composeRule.activity.app().connectionManager
        fun history() = connectionManager.slideHistory.value.map { "${it.songTitle} ${it.slideTitle}" }
        // getState makes the host push its current state, Morning Light Verse 1, and next then
        // pushes the Chorus; newest entries come first.
        listOf("getState", "next").forEach(connectionManager::sendCommand)
        composeRule.waitUntil(10_000) { history().firstOrNull() == "Morning Light Chorus" }
        assertEquals(listOf("Morning Light Chorus", "Morning Light Verse 1"), history())
        // The expected list traces the host's moves: Chorus to Verse 2, past the song's end to
        // River Song Verse 1, then to its Chorus and back to Verse 1. That makes six slides; the
        // oldest, Morning Light Verse 1, falls out. River Song Verse 1 stays twice, since its two
        // visits are not back to back.
        listOf("next", "next", "next", "previous").forEach(connectionManager::sendCommand)
        composeRule.waitUntil(10_000) { history().take(2) == listOf("River Song Verse 1", "River Song Chorus") }
        val newestFive = listOf("River Song Verse 1", "River Song Chorus", "River Song Verse 1", "Morning Light Verse 2", "Morning Light Chorus")
        assertEquals(newestFive, history())
        // isBlackout holds a string where a boolean belongs, and the asserts below expect the app
        // to drop this whole message, keeping River Song and the history.
        hostRule.host.push("""{"type":"state","songTitle":"Broken","isBlackout":"perhaps"}""")
        // The mode change follows the bad state on the same connection, so once its text shows,
        // the bad state has already been handled.
        hostRule.host.handleLine("mode normal")
        composeRule.waitForText("Connected · normal mode")
        assertEquals("River Song", connectionManager.remoteState.value.songTitle)
        assertEquals(newestFive, history())
    }
}
