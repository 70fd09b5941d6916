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
class SettingsScreenRestartLambda(val diag: StoreDiag, val flagA: Boolean, val textA: String, val flagB: Boolean, val textB: String, val textC: String, val textD: String, val onClickA: () -> Unit, val onClickB: () -> Unit, val onClickC: () -> Unit, val items: List<String>, val onChange: (String) -> Unit, val onClickD: () -> Unit, val label: String, val onClickE: () -> Unit, val position: Int, val size: Int, val offset: Int) : (Composer?, Int) -> Unit {
    /**
     * Appends the call's Composer and Int after the captured values.
     */
    override fun invoke(p0: Composer?, p1: Int) = restartSettingsScreen(diag, flagA, textA, flagB, textB, textC, textD, onClickA, onClickB, onClickC, items, onChange, onClickD, label, onClickE, position, size, offset, p0, p1)
}
