package com.melvanor.snappresenterremote.models

/**
 * Sealed, so a `when` over every state must be exhaustive. Most states carry the host so
 * reconnecting or retrying can target it without a new discovery.
 */
sealed class ConnectionState {
    /** Discovering hosts. */
    object Discovering : ConnectionState()

    /** Connecting to a selected host. */
    data class Connecting(val host: DiscoveredHost) : ConnectionState()

    /** Waiting for the host to approve pairing. */
    data class PendingApproval(val deviceName: String, val host: DiscoveredHost) : ConnectionState()

    /** Fully connected and communicating. */
    data class Connected(
        val mode: RemoteMode,
        val hostName: String,
        val host: DiscoveredHost,
    ) : ConnectionState()

    /** The host rejected the pairing request. */
    data class Rejected(val reason: String) : ConnectionState()

    /** Connection lost, attempting to reconnect. */
    data class Reconnecting(
        val host: DiscoveredHost,
        val nextRetrySeconds: Int,
        val attempt: Int,
    ) : ConnectionState()

    /** Not connected; the last host, if any, is kept. */
    data class Disconnected(val host: DiscoveredHost?) : ConnectionState()
}
