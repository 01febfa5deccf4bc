package com.melvanor.snappresenterremote.models

/** A discovered host. */
data class DiscoveredHost(
    val id: String,
    val name: String,
    val host: String,
    val port: Int,
)
