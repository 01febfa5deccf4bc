/*
 * Gives the screen one object. It passes the services' flows through unchanged and forwards
 * actions to ConnectionManager or DiscoveryService. It keeps two values of its own in Compose
 * state: whether Settings is open, and the device name being edited. MainViewModelFactory builds
 * it from services supplied from outside, so the services outlive any single ViewModel.
 */
package com.melvanor.snappresenterremote.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.melvanor.snappresenterremote.models.ConnectionState
import com.melvanor.snappresenterremote.models.DiscoveredHost
import com.melvanor.snappresenterremote.services.ConnectionManager
import com.melvanor.snappresenterremote.services.DiscoveryService

/**
 * Joins the two services for MainScreen. At creation it connects to the saved host, or searches
 * for hosts when there is none.
 */
class MainViewModel(
    private val connectionManager: ConnectionManager,
    private val discoveryService: DiscoveryService,
) : ViewModel() {

    val connectionState = connectionManager.connectionState
    val remoteState = connectionManager.remoteState
    val slideHistory = connectionManager.slideHistory
    val discoveredHosts = discoveryService.discoveredHosts
    val isSearching = discoveryService.isSearching

    var showSettings by mutableStateOf(false)
        private set

    /**
     * This is read from the manager once, at construction. Holding it in Compose state lets the
     * text field recompose on each edit.
     */
    private var deviceNameState by mutableStateOf(connectionManager.deviceName)

    /** Setting it also keeps it in ConnectionManager, which sends it in the next hello. */
    var deviceName: String
        get() = deviceNameState
        set(value) {
            deviceNameState = value
            connectionManager.deviceName = value
        }

    /**
     * init runs once for each ViewModel. Because a ViewModel is kept across activity recreation, a
     * rotation neither reconnects nor restarts the search.
     */
    init {
        val savedHost = connectionManager.getSavedHost()
        if (savedHost != null) connectTo(savedHost) else startDiscovery()
    }

    fun openSettings() {
        showSettings = true
    }

    fun closeSettings() {
        showSettings = false
    }

    /** Searches again; from the Rejected screen it also returns to the discovery screen. */
    fun startDiscovery() {
        // Disconnecting first moves the state out of Rejected, so the screen can leave the
        // rejection view while the new search runs.
        if (connectionState.value is ConnectionState.Rejected) connectionManager.disconnect()
        discoveryService.startDiscovery()
    }

    fun connectTo(host: DiscoveredHost) = connectionManager.connect(host)

    fun reconnect() = connectionManager.reconnect()

    fun forgetHost() = connectionManager.forgetHost()

    fun sendCommand(command: String) = connectionManager.sendCommand(command)

    fun sendGoToSlide(index: Int) = connectionManager.sendGoToSlide(index)

    fun sendSelectSong(title: String) = connectionManager.sendSelectSong(title)
}

class MainViewModelFactory(
    private val connectionManager: ConnectionManager,
    private val discoveryService: DiscoveryService,
) : ViewModelProvider.Factory {
    /**
     * modelClass is never checked and a MainViewModel always comes back, so the cast holds only
     * when the caller asks for that class.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        MainViewModel(connectionManager, discoveryService) as T
}
