/*
 * Owns the process-wide ConnectionManager and DiscoveryService: it creates them in onCreate for
 * activities to read and releases them in onTerminate.
 */
package com.melvanor.snappresenterremote

import android.app.Application
import com.melvanor.snappresenterremote.services.ConnectionManager
import com.melvanor.snappresenterremote.services.DiscoveryService

class SnapPresenterRemoteApp : Application() {

    /**
     * Reading either property before onCreate throws, and the private setter keeps other code from
     * replacing them.
     */
    lateinit var connectionManager: ConnectionManager
        private set
    lateinit var discoveryService: DiscoveryService
        private set

    override fun onCreate() {
        super.onCreate()
        connectionManager = ConnectionManager(this)
        discoveryService = DiscoveryService(this)
    }

    override fun onTerminate() {
        super.onTerminate()
        connectionManager.destroy()
        discoveryService.stopDiscovery()
    }
}
