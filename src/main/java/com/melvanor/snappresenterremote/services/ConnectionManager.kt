/*
 * Keeps one WebSocket session to a presenter host and publishes its connection status, the latest
 * remote state and recent slides as state flows. connect opens a socket whose listener sends a
 * hello carrying a persisted client id. handleMessage then moves the status through pending
 * approval, connected or rejected, and decodes state messages into remoteState and slideHistory. A
 * failure or close while connected or pending starts a reconnect loop with growing delays on an IO
 * coroutine scope. Commands go out as small JSON objects on whichever socket is current, and
 * destroy cancels the scope and all client calls.
 */
package com.melvanor.snappresenterremote.services

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.util.Log
import com.melvanor.snappresenterremote.models.ConnectionState
import com.melvanor.snappresenterremote.models.DiscoveredHost
import com.melvanor.snappresenterremote.models.RemoteMode
import com.melvanor.snappresenterremote.models.RemoteStatePayload
import com.melvanor.snappresenterremote.models.SlideHistoryEntry
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

/**
 * Callbacks run on OkHttp threads and the reconnect loop runs on the IO scope, so both of them
 * read and write the fields below.
 */
class ConnectionManager(private val context: Context) {

    private val TAG = "ConnectionManager"
    /**
     * Used only as the fallback port when a saved host has no stored port.
     */
    private val PORT = 9847
    private val PREFS_NAME = "snappresenter_prefs"
    private val KEY_CLIENT_ID = "client_id"
    private val KEY_DEVICE_NAME = "device_name"
    private val KEY_SAVED_HOST = "saved_host"
    private val KEY_SAVED_HOST_NAME = "saved_host_name"
    private val KEY_SAVED_HOST_PORT = "saved_host_port"

    private val prefs: SharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    // Stable per-install client id, generated and persisted on first use
    private val clientId: String = prefs.getString(KEY_CLIENT_ID, null)
        ?: UUID.randomUUID().toString().also { newId ->
            prefs.edit().putString(KEY_CLIENT_ID, newId).apply()
        }

    /**
     * Falls back to the device model until a name is set; the elvis covers the nullable return
     * type of getString.
     */
    var deviceName: String
        get() = prefs.getString(KEY_DEVICE_NAME, Build.MODEL) ?: Build.MODEL
        set(value) { prefs.edit().putString(KEY_DEVICE_NAME, value).apply() }

    private val okHttpClient = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(10, TimeUnit.SECONDS)
        .build()

    /**
     * A SupervisorJob keeps one failed child from cancelling the scope, so later reconnect jobs
     * can still launch.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    /**
     * Disconnected(null) means no host has been chosen yet; later Disconnected states carry the
     * last host so the UI can offer it again.
     */
    private val _connectionState = MutableStateFlow<ConnectionState>(ConnectionState.Disconnected(null))
    val connectionState: StateFlow<ConnectionState> = _connectionState.asStateFlow()

    private val _remoteState = MutableStateFlow(RemoteStatePayload())
    val remoteState: StateFlow<RemoteStatePayload> = _remoteState.asStateFlow()

    private val _slideHistory = MutableStateFlow<List<SlideHistoryEntry>>(emptyList())
    val slideHistory: StateFlow<List<SlideHistoryEntry>> = _slideHistory.asStateFlow()

    private var webSocket: WebSocket? = null
    // The newest socket's listener, set before that socket can call it back.
    @Volatile
    private var currentListener: WebSocketListener? = null
    private var reconnectJob: Job? = null
    private var currentHost: DiscoveredHost? = null
    private var reconnectAttempt = 0
    /**
     * The loop runs while the attempt is 8 or less, so one loop opens at most nine sockets.
     */
    private val maxReconnectAttempt = 8
    private val reconnectWindowMs = 5 * 60 * 1000L

    private var currentMode: RemoteMode = RemoteMode.minimal
    private var currentHostName: String = ""

    /**
     * ignoreUnknownKeys lets state messages carry keys the payload class does not declare;
     * encodeDefaults affects only encoding.
     */
    private val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }

    /**
     * Resets the backoff and cancels any pending reconnect loop, so a manual connect always starts
     * fresh.
     */
    fun connect(host: DiscoveredHost) {
        reconnectJob?.cancel()
        reconnectAttempt = 0
        currentHost = host
        _connectionState.value = ConnectionState.Connecting(host)
        openWebSocket(host)
    }

    private fun openWebSocket(host: DiscoveredHost) {
        val url = "ws://${host.host}:${host.port}"
        Log.d(TAG, "Connecting to $url")
        val request = Request.Builder().url(url).build()
        // A socket still open or connecting is closed first, so that only one session stays.
        webSocket?.close(1000, null)
        val listener = createListener(host)
        // The listener is replaced before the new socket exists, so the closed socket's later
        // callbacks fail the identity check and cannot schedule a reconnect.
        currentListener = listener
        webSocket = okHttpClient.newWebSocket(request, listener)
    }

    private fun createListener(host: DiscoveredHost): WebSocketListener {
        return object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                // Each callback ignores a socket that a newer one has replaced.
                if (this !== currentListener) return
                Log.d(TAG, "WebSocket opened")
                // Resetting here makes the next drop start its backoff again at 2 seconds.
                reconnectAttempt = 0
                val hello = buildJsonObject {
                    put("type", "hello")
                    put("clientId", clientId)
                    put("clientName", deviceName)
                    put("rememberMe", true)
                }
                webSocket.send(hello.toString())
                // The status becomes pending as soon as the hello is sent, before the host
                // answers; an approved message replaces it.
                _connectionState.value = ConnectionState.PendingApproval(deviceName, host)
            }

            override fun onMessage(webSocket: WebSocket, text: String) {
                if (this !== currentListener) return
                Log.d(TAG, "Message received: $text")
                handleMessage(text, host)
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                if (this !== currentListener) return
                Log.e(TAG, "WebSocket failure: ${t.message}")
                // Only a live or pending session triggers a retry. A failure while still
                // Connecting, including an attempt made inside the reconnect loop, just sets
                // Disconnected, and the loop carries on past it.
                if (_connectionState.value is ConnectionState.Connected ||
                    _connectionState.value is ConnectionState.PendingApproval) {
                    scheduleReconnect(host)
                } else {
                    _connectionState.value = ConnectionState.Disconnected(host)
                }
            }

            /**
             * Has no identity check, so replaced sockets also answer the server's close frame and
             * finish the close handshake.
             */
            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                webSocket.close(1000, null)
            }

            /**
             * After disconnect the listener is cleared, so a user-requested close returns early
             * here and does not reconnect.
             */
            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                if (this !== currentListener) return
                Log.d(TAG, "WebSocket closed: $code $reason")
                if (_connectionState.value is ConnectionState.Connected ||
                    _connectionState.value is ConnectionState.PendingApproval) {
                    scheduleReconnect(host)
                }
            }
        }
    }

    /**
     * Frames that are not objects, lack a string type or fail to decode are logged and dropped, so
     * one bad frame never ends the session.
     */
    private fun handleMessage(text: String, host: DiscoveredHost) {
        try {
            val element = json.parseToJsonElement(text).jsonObject
            val type = element["type"]?.jsonPrimitive?.content ?: return

            when (type) {
                "pending" -> {
                    _connectionState.value = ConnectionState.PendingApproval(deviceName, host)
                }
                "approved" -> {
                    val modeStr = element["mode"]?.jsonPrimitive?.content ?: "minimal"
                    val hostName = element["hostName"]?.jsonPrimitive?.content ?: host.name
                    // valueOf throws for unknown names; any such mode falls back to minimal.
                    val mode = try { RemoteMode.valueOf(modeStr) } catch (e: Exception) { RemoteMode.minimal }
                    currentMode = mode
                    currentHostName = hostName
                    _connectionState.value = ConnectionState.Connected(mode, hostName, host)
                    // The host is saved only once approved, so getSavedHost only returns hosts
                    // that accepted this client; the state request then fills remoteState.
                    saveHost(host)
                    sendCommand("getState")
                }
                "rejected" -> {
                    val reason = element["reason"]?.jsonPrimitive?.content ?: "Connection rejected"
                    // Stops retries, but the socket itself stays open until the host closes it.
                    reconnectJob?.cancel()
                    _connectionState.value = ConnectionState.Rejected(reason)
                }
                "modeChanged" -> {
                    val modeStr = element["mode"]?.jsonPrimitive?.content ?: "minimal"
                    val mode = try { RemoteMode.valueOf(modeStr) } catch (e: Exception) { RemoteMode.minimal }
                    currentMode = mode
                    val current = _connectionState.value
                    // When not yet connected, the new mode is kept only in currentMode and the
                    // published status is left unchanged.
                    if (current is ConnectionState.Connected) {
                        _connectionState.value = current.copy(mode = mode)
                    }
                }
                "state" -> {
                    // The whole message object is decoded as the payload, type key included.
                    val payload = json.decodeFromJsonElement<RemoteStatePayload>(element)
                    _remoteState.value = payload

                    // Add to slide history
                    val currentSlide = payload.currentSlide
                    // A state with no current slide replaces remoteState but leaves the history as
                    // it is.
                    if (currentSlide != null) {
                        addToHistory(
                            SlideHistoryEntry(
                                songTitle = payload.songTitle,
                                slideTitle = currentSlide.title,
                                bodyPreview = currentSlide.body.lines().take(2).joinToString("\n")
                            )
                        )
                    }
                }
                else -> Log.w(TAG, "Unknown message type: $type")
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error parsing message: ${e.message}")
        }
    }

    /**
     * Newest entries come first, and an entry equal to the newest one is skipped. The list is
     * capped at five: a sixth entry makes the list six long, and clearing subList(5, 6) trims it
     * back to five. Only the head is compared, so a slide can reappear after a different one.
     */
    private fun addToHistory(entry: SlideHistoryEntry) {
        val current = _slideHistory.value.toMutableList()
        if (current.firstOrNull() == entry) return
        current.add(0, entry)
        if (current.size > 5) current.subList(5, current.size).clear()
        _slideHistory.value = current
    }

    /**
     * Only one loop runs at a time because each call cancels the previous job.
     */
    private fun scheduleReconnect(host: DiscoveredHost) {
        reconnectJob?.cancel()
        reconnectJob = scope.launch {
            val startTime = System.currentTimeMillis()

            while (isActive && reconnectAttempt <= maxReconnectAttempt) {
                if (System.currentTimeMillis() - startTime > reconnectWindowMs) {
                    _connectionState.value = ConnectionState.Disconnected(host)
                    return@launch
                }

                // 2 shl attempt doubles from 2 seconds: attempts 0 to 3 wait 2, 4, 8 and 16
                // seconds; from attempt 4 onward, 32 is capped to 30.
                val delaySeconds = minOf(2 shl reconnectAttempt, 30)
                _connectionState.value = ConnectionState.Reconnecting(host, delaySeconds, reconnectAttempt + 1)
                delay(delaySeconds * 1000L)
                if (!isActive) return@launch

                reconnectAttempt++
                Log.d(TAG, "Reconnect attempt $reconnectAttempt")
                _connectionState.value = ConnectionState.Connecting(host)
                openWebSocket(host)

                // Waits 5 seconds for the handshake. onOpen sets PendingApproval, so any opened
                // socket counts as success and ends the loop, even before approval.
                delay(5000)
                val state = _connectionState.value
                if (state is ConnectionState.Connected || state is ConnectionState.PendingApproval) {
                    return@launch
                }
            }

            // Reached once nine attempts have failed, which with the delays above takes about 225
            // seconds, inside the five-minute window.
            _connectionState.value = ConnectionState.Disconnected(host)
        }
    }

    /**
     * Does nothing until connect has been called once, or after forgetHost clears the host.
     */
    fun reconnect() {
        val host = currentHost ?: return
        reconnectJob?.cancel()
        reconnectAttempt = 0
        connect(host)
    }

    /**
     * Clearing the listener makes callbacks from the closed socket return early, so no reconnect
     * follows. currentHost is kept so reconnect can reuse it.
     */
    fun disconnect() {
        reconnectJob?.cancel()
        webSocket?.close(1000, "User disconnected")
        webSocket = null
        currentListener = null
        _connectionState.value = ConnectionState.Disconnected(currentHost)
    }

    /**
     * Unlike disconnect, this also drops the host, remote state and history, leaving the manager
     * as it was before any connect.
     */
    fun forgetHost() {
        disconnect()
        prefs.edit()
            .remove(KEY_SAVED_HOST)
            .remove(KEY_SAVED_HOST_NAME)
            .remove(KEY_SAVED_HOST_PORT)
            .apply()
        currentHost = null
        _connectionState.value = ConnectionState.Disconnected(null)
        _remoteState.value = RemoteStatePayload()
        _slideHistory.value = emptyList()
    }

    /**
     * Nothing is sent when no socket exists, and the boolean returned by send is ignored, so a
     * command on a closing socket is lost silently.
     */
    fun sendCommand(command: String) {
        val msg = buildJsonObject {
            put("command", command)
        }
        webSocket?.send(msg.toString())
    }

    fun sendGoToSlide(index: Int) {
        val msg = buildJsonObject {
            put("command", "goToSlide")
            put("slideIndex", index)
        }
        webSocket?.send(msg.toString())
    }

    fun sendSelectSong(title: String) {
        val msg = buildJsonObject {
            put("command", "selectSong")
            put("title", title)
        }
        webSocket?.send(msg.toString())
    }

    private fun saveHost(host: DiscoveredHost) {
        prefs.edit()
            .putString(KEY_SAVED_HOST, host.host)
            .putString(KEY_SAVED_HOST_NAME, host.name)
            .putInt(KEY_SAVED_HOST_PORT, host.port)
            .apply()
    }

    /**
     * Both the address and the name must be stored. Each call makes a fresh random id, so two
     * calls return hosts with different ids.
     */
    fun getSavedHost(): DiscoveredHost? {
        val host = prefs.getString(KEY_SAVED_HOST, null) ?: return null
        val name = prefs.getString(KEY_SAVED_HOST_NAME, null) ?: return null
        val port = prefs.getInt(KEY_SAVED_HOST_PORT, PORT)
        return DiscoveredHost(id = UUID.randomUUID().toString(), name = name, host = host, port = port)
    }

    /**
     * Sets no final status, and the scope cannot launch new reconnect jobs afterwards, so the
     * instance is not reusable once this runs.
     */
    fun destroy() {
        reconnectJob?.cancel()
        scope.cancel()
        webSocket?.close(1000, "App destroyed")
        okHttpClient.dispatcher.cancelAll()
    }
}
