/*
 * Checks the first launch. With no saved host, the app opens on the discovery screen, and its
 * search survives activity recreation but stops once the activity is finished.
 */
package com.melvanor.snappresenterremote

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onNodeWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class AppStartTest {
    @get:Rule
    val composeRule = mainActivityRule()

    @Test
    fun startsOnTheDiscoveryScreen() {
        composeRule.onNodeWithText("SnapPresenter Remote").assertIsDisplayed()
        composeRule.onNodeWithText("Search Again").assertIsDisplayed()
    }

    @Test
    fun aRotationKeepsTheSearchAndFinishingStopsIt() {
        val discovery = composeRule.activity.app().discoveryService
        // This and the next check must happen before the 4000 ms search ends by itself, or
        // isSearching would already be false.
        assertTrue(discovery.isSearching.value)
        composeRule.activityRule.scenario.recreate()
        assertTrue(discovery.isSearching.value)
        composeRule.activityRule.scenario.close()
        assertFalse(discovery.isSearching.value)
    }
}
