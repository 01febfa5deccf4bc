/*
 * Shared setup for the activity tests: HostRule starts a PresenterHost on the songs file before a
 * test and stops it after. The ComposeTestRule extensions drive pairing: pair calls askToPair,
 * which taps the host's entry and waits until the host has received hello. pair then has the host
 * approve a mode through handleLine and waits for the connected status. Every wait polls the
 * semantics tree or the host's received list, ten seconds by default.
 */
package com.melvanor.snappresenterremote

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import java.io.File
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.rules.ExternalResource
import presenterhost.PresenterHost
import presenterhost.loadLibrary

/** Runs the presenter host replacement of stubs/ around a test; order it before the activity. */
class HostRule : ExternalResource() {
    lateinit var host: PresenterHost

    public override fun before() {
        // open returns only once the server and the discovery responder listen, so the app's first
        // search or connection finds them.
        host = PresenterHost(loadLibrary(File("stubs/songs.json"))).open()
    }

    /**
     * The host's stop also closes its discovery socket, freeing UDP port 9847 for the next test.
     */
    public override fun after() = host.stop(1000)
}

/**
 * The app sets its state on OkHttp's threads. The rule's default dispatcher would recompose the
 * screen on such a thread, which Android forbids; a standard one leaves that to the test's thread.
 */
@OptIn(ExperimentalTestApi::class)
fun mainActivityRule() = createAndroidComposeRule(MainActivity::class.java, StandardTestDispatcher())

/**
 * With substring matching, a label can also be found inside a longer text such as "Connected ·
 * normal mode".
 */
fun ComposeTestRule.waitForText(text: String, timeoutMillis: Long = 10_000) =
    waitUntil(timeoutMillis) { onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

/** Taps the host on the discovery screen and waits while the host is asked for approval. */
fun ComposeTestRule.askToPair(host: PresenterHost) {
    waitForText("Presenter Host")
    onNodeWithText("Presenter Host").performClick()
    waitForText("Waiting for host approval…")
    waitForHello(host)
}

/** The app shows that it waits as soon as it sends hello, which the host may not hold yet. */
fun ComposeTestRule.waitForHello(host: PresenterHost) = waitUntil(10_000) { host.received.any { "\"hello\"" in it } }

/** Pairs with the host, which approves the given mode. */
fun ComposeTestRule.pair(host: PresenterHost, mode: String) {
    askToPair(host)
    host.handleLine("approve $mode")
    // Matches any mode; a test that needs a particular one checks it itself.
    waitForText("Connected · ")
}
