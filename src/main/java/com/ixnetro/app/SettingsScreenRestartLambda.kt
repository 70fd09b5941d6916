/*
 * Captures the settings screen's arguments so it can be run again through a (Composer?, Int) ->
 * Unit object that calls restartSettingsScreen.
 */
package com.ixnetro.app

import androidx.compose.runtime.Composer

/**
 * Holds 18 fixed values, five of them () -> Unit callbacks whose order matters because the types
 * cannot tell them apart.
 */
class SettingsScreenRestartLambda(val diag: StoreDiag, val encrypted: Boolean, val driveEmail: String, val driveLinked: Boolean, val message: String, val updateText: String, val versionName: String, val onEncryption: () -> Unit, val onDrive: () -> Unit, val onUpdate: () -> Unit, val snapshots: List<String>, val onRestore: (String) -> Unit, val onExport: () -> Unit, val reminderLabel: String, val onImport: () -> Unit, val position: Int, val snapshotCount: Int, val offset: Int) : (Composer?, Int) -> Unit {
    /**
     * Appends the call's Composer and Int after the captured values.
     */
    override fun invoke(composer: Composer?, changed: Int) = restartSettingsScreen(diag, encrypted, driveEmail, driveLinked, message, updateText, versionName, onEncryption, onDrive, onUpdate, snapshots, onRestore, onExport, reminderLabel, onImport, position, snapshotCount, offset, composer, changed)
}
