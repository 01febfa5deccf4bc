/*
 * Runs one timed UDP search for hosts and publishes what it finds through two StateFlows.
 * startDiscovery stops any running search, opens a broadcast socket and launches a coroutine on
 * the IO dispatcher. That coroutine sends one discover request, then reads replies until 4000 ms
 * pass or it is cancelled, adding each valid announcement to discoveredHosts. The shared socket
 * field tells the coroutine's cleanup whether its search is still the current one. stopDiscovery
 * closes that socket, which is what wakes a receive that is blocked.
 */
package com.melvanor.snappresenterremote.services

import android.content.Context
import android.util.Log
import com.melvanor.snappresenterremote.models.DiscoveredHost
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.SocketTimeoutException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * Finds hosts on the network: sends {"type":"discover"} by UDP and collects the hosts'
 * announcements for a few seconds. The address is the broadcast address unless the system
 * property snappresenter.discovery.address names another.
 */
class DiscoveryService(@Suppress("unused") private val context: Context) {

    private val TAG = "DiscoveryService"
    private val PORT = 9847
    private val SEARCH_MS = 4000L
    /**
     * The property is read once, when the service is built, so setting it later has no effect on
     * this instance.
     */
    private val address = System.getProperty("snappresenter.discovery.address") ?: "255.255.255.255"

    /**
     * SupervisorJob keeps a search that fails from cancelling the scope, so later calls to
     * startDiscovery can still launch. IO suits a receive that blocks.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    private val json = Json { ignoreUnknownKeys = true }

    private val _discoveredHosts = MutableStateFlow<List<DiscoveredHost>>(emptyList())
    val discoveredHosts: StateFlow<List<DiscoveredHost>> = _discoveredHosts.asStateFlow()

    private val _isSearching = MutableStateFlow(false)
    val isSearching: StateFlow<Boolean> = _isSearching.asStateFlow()

    private var searchJob: Job? = null
    /**
     * Volatile because the search's finally block on an IO thread writes this field, and
     * startDiscovery and stopDiscovery read it on the caller's thread.
     */
    @Volatile
    private var socket: DatagramSocket? = null

    /** Starts a new search, ending one that is running. */
    fun startDiscovery() {
        // Closing the old socket here makes its blocked receive throw, so the old job ends instead
        // of also adding hosts to the new, emptied list.
        stopDiscovery()
        _discoveredHosts.value = emptyList()
        _isSearching.value = true
        // The 250 ms timeout wakes receive often enough to check cancellation and the deadline.
        // With no replies, a 4000 ms search makes about 16 such checks.
        val udp = DatagramSocket().apply { broadcast = true; soTimeout = 250 }
        socket = udp
        searchJob = scope.launch {
            try {
                val request = """{"type":"discover"}""".toByteArray()
                udp.send(DatagramPacket(request, request.size, InetAddress.getByName(address), PORT))
                val buffer = ByteArray(4096)
                val end = System.currentTimeMillis() + SEARCH_MS
                while (isActive && System.currentTimeMillis() < end) {
                    val packet = DatagramPacket(buffer, buffer.size)
                    try {
                        udp.receive(packet)
                    } catch (e: SocketTimeoutException) {
                        continue
                    }
                    // The host address comes from the packet's source, not from the JSON. A
                    // datagram longer than the 4096-byte buffer is cut off, so it fails to parse
                    // and is dropped.
                    val host = parseAnnounce(String(packet.data, 0, packet.length), packet.address.hostAddress ?: continue)
                    // One entry per host id: a repeated announcement replaces the earlier one.
                    if (host != null) _discoveredHosts.value = _discoveredHosts.value.filter { it.id != host.id } + host
                }
            } catch (e: Exception) {
                Log.w(TAG, "Discovery ended: ${e.message}")
            } finally {
                udp.close()
                // Only the search that still owns the field resets the state. For example, after
                // stop and a quick start, the old job's finally finds the new socket here and
                // leaves isSearching true.
                if (socket === udp) {
                    socket = null
                    _isSearching.value = false
                }
            }
        }
    }

    fun stopDiscovery() {
        // Cancelling alone does not interrupt a blocking receive. Closing the socket makes receive
        // throw, so the job logs, runs its finally and ends.
        searchJob?.cancel()
        socket?.close()
        socket = null
        _isSearching.value = false
    }

    /** A reply that isn't an announcement with an id, a name and a port gives null. */
    private fun parseAnnounce(text: String, sender: String): DiscoveredHost? = try {
        // A missing id, name or port, a port that is not an int, or text that is not a JSON object
        // throws here, and the catch turns that into null.
        val message = json.parseToJsonElement(text).jsonObject
        if (message["type"]?.jsonPrimitive?.content != "announce") null
        else DiscoveredHost(
            id = message.getValue("id").jsonPrimitive.content,
            name = message.getValue("name").jsonPrimitive.content,
            host = sender,
            port = message.getValue("port").jsonPrimitive.int,
        )
    } catch (e: Exception) {
        null
    }
}
