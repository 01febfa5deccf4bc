/*
 * Drives the real app interactively inside a JUnit test. A daemon thread feeds lines from standard
 * input into a queue. The test loop takes one command at a time, applies it to the compose tree,
 * moves the clock forward one frame, and prints a text outline of the screen when it changes.
 * describe walks the semantics tree to build that outline. main runs the class with JUnitCore and
 * then forces the JVM to exit.
 */
package com.melvanor.snappresenterremote

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlin.system.exitProcess
import org.junit.Rule
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith

/**
 * Starts the app in its host here, MainActivity under Robolectric, for a person at a terminal: it
 * prints what the screen shows whenever that changes, and reads commands from standard input.
 * Not a test (surefire skips the name); main() runs it:
 * mvn -q exec:java -Dexec.mainClass=com.melvanor.snappresenterremote.AppConsoleKt
 */
@RunWith(AndroidJUnit4::class)
class AppConsole {
    @get:Rule
    val composeRule = mainActivityRule()

    @Test
    fun run() {
        val lines = LinkedBlockingQueue<String>()
        // When input ends (end of file), "quit" is queued, so closing standard input stops the
        // loop. The thread is a daemon, so it cannot keep the JVM alive.
        Thread { generateSequence(::readLine).forEach(lines::put); lines.put("quit") }.apply { isDaemon = true }.start()
        println("commands: tap TEXT (a text or an icon's description), type TEXT (into the text field), show, quit")
        var shown = ""
        while (true) {
            // A 200 ms poll lets the loop keep advancing frames and printing changes that come
            // from the host even when nobody types. A timeout gives null, which is treated like
            // "show" without forcing a print.
            val line = lines.poll(200, TimeUnit.MILLISECONDS)?.trim()
            val word = line?.substringBefore(' ')
            // For "tap Search Again", word is "tap" and arg is "Search Again". For "show", the
            // empty default leaves arg empty.
            val arg = line?.substringAfter(' ', "").orEmpty()
            // A failure such as no matching node prints only the first line of its message, and
            // the loop goes on. "quit" returns from run() itself, because runCatching is inline.
            runCatching {
                when (word) {
                    null, "show" -> Unit
                    "quit" -> return
                    "tap" -> composeRule.onAllNodes(hasText(arg) or hasContentDescription(arg)).onFirst().performClick()
                    "type" -> composeRule.onAllNodes(hasSetTextAction()).onFirst().performTextReplacement(arg)
                    else -> println("unknown command: $line")
                }
            }.onFailure { println("cannot: ${it.message?.lineSequence()?.first()}") }
            // Runs the screen's queued work, such as a state that arrived from the host.
            composeRule.mainClock.advanceTimeByFrame()
            composeRule.waitForIdle()
            // onRoot reads the merged tree by default, so a button's label lands on its clickable
            // node and prints as one bracketed line.
            val screen = buildString { describe(composeRule.onRoot().fetchSemanticsNode(), this) }
            if (screen != shown || word == "show") println("---- screen ----\n$screen")
            shown = screen
        }
    }

    /** One line a node with text, a description or a field; [brackets] mark what a tap acts on. */
    private fun describe(node: SemanticsNode, out: StringBuilder) {
        val config = node.config
        val label = listOfNotNull(
            config.getOrNull(SemanticsProperties.EditableText)?.let { "field: $it" },
            config.getOrNull(SemanticsProperties.Text)?.joinToString(" "),
            config.getOrNull(SemanticsProperties.ContentDescription)?.joinToString(" "),
        ).filter { it.isNotEmpty() }.joinToString(" ")
        // Nodes are visited parent first and then children in order. A line is bracketed when its
        // node has a click action, which is what "tap" with the same text acts on.
        if (label.isNotEmpty()) out.appendLine(if (SemanticsActions.OnClick in config) "[$label]" else label)
        node.children.forEach { describe(it, out) }
    }
}

fun main() {
    // The exit code is always 0, whether or not the run failed. Any failure shows only in the
    // printed traces.
    JUnitCore.runClasses(AppConsole::class.java).failures.forEach { println(it.trace) }
    // Robolectric's main thread and Android's queued-work thread would keep the JVM running.
    exitProcess(0)
}
