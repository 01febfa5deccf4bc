/*
 * Settings screen with no state of its own. The text field shows the deviceName it is given and
 * reports each edit through onDeviceNameChange. The back arrow and Forget Device only call their
 * callbacks.
 */
package com.melvanor.snappresenterremote.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.melvanor.snappresenterremote.ui.theme.BackgroundColor
import com.melvanor.snappresenterremote.ui.theme.RedAlert

/**
 * The name this device gives the host when pairing, and Forget Device.
 */
@Composable
fun SettingsScreen(
    deviceName: String,
    onDeviceNameChange: (String) -> Unit,
    onForgetDevice: () -> Unit,
    onBack: () -> Unit
) {
    Surface(modifier = Modifier.fillMaxSize(), color = BackgroundColor) {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = onBack) {
                    // The description "Back" is also how the tests find and tap this button.
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                }
                Text("Settings", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleLarge)
            }
            // This is a controlled field. It shows only what deviceName holds, so typing has a
            // visible effect only if the caller stores the value and passes it back in.
            OutlinedTextField(
                value = deviceName,
                onValueChange = onDeviceNameChange,
                label = { Text("Device Name") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth()
            )
            Text(
                "The host sees this name the next time the remote connects.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )
            // One tap calls onForgetDevice right away. There is no confirmation step, and the
            // screen stays open until Back is pressed.
            Button(
                onClick = onForgetDevice,
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(containerColor = RedAlert)
            ) {
                Text("Forget Device")
            }
        }
    }
}
