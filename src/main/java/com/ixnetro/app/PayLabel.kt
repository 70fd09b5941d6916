/*
 * Keeps one 11 sp label in the plex font as a shared composable lambda with no receiver.
 */
package com.ixnetro.app

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

internal object PayLabel {
    /**
     * No color is set, so Text uses the ambient content color.
     */
    val content: @Composable () -> Unit = {
        Text(
            "\u0645\u0628\u0644\u063a \u064a\u062f\u0648\u064a (\u0627\u062e\u062a\u064a\u0627\u0631\u064a)",
            fontSize = 11.sp,
            fontFamily = plex
        )
    }
}
