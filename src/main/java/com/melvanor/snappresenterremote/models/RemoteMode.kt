package com.melvanor.snappresenterremote.models

/** Remote operating modes. */
enum class RemoteMode { minimal, normal, master }
