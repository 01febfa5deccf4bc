/*
 * Sealed, so a `when` over these server replies can be exhaustive without `else`.
 */
package com.melvanor.snappresenterremote.models

sealed class ServerMessage {
    data class Approved(val mode: RemoteMode, val hostName: String) : ServerMessage()
    /**
     * Holds no data, so one shared instance.
     */
    object Pending : ServerMessage()
    data class Rejected(val reason: String) : ServerMessage()
    data class ModeChanged(val mode: RemoteMode) : ServerMessage()
    data class StateUpdate(val state: RemoteStatePayload) : ServerMessage()
}
