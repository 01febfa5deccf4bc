/*
 * Hosts the remote's Compose UI: it builds its MainViewModel from the application's shared
 * connection and discovery services, shows MainScreen inside the theme, and stops discovery only
 * on a final finish.
 */
package com.melvanor.snappresenterremote

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.ui.Modifier
import com.melvanor.snappresenterremote.ui.MainScreen
import com.melvanor.snappresenterremote.ui.MainViewModel
import com.melvanor.snappresenterremote.ui.MainViewModelFactory
import com.melvanor.snappresenterremote.ui.theme.SnapPresenterTheme

class MainActivity : ComponentActivity() {

    /**
     * The factory runs only when no MainViewModel exists yet, so the view model kept across a
     * rotation keeps its services.
     */
    private val viewModel: MainViewModel by viewModels {
        val app = application as SnapPresenterRemoteApp
        MainViewModelFactory(app.connectionManager, app.discoveryService)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContent {
            SnapPresenterTheme {
                Surface(modifier = Modifier.fillMaxSize()) {
                    MainScreen(viewModel = viewModel)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // A rotation also destroys the activity, but isFinishing is false then, so discovery keeps
        // running for the new activity.
        if (isFinishing) {
            (application as SnapPresenterRemoteApp).discoveryService.stopDiscovery()
        }
    }
}
