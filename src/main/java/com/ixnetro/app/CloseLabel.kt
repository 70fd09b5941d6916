/*
 * Draws a cross glyph as a text label for a row.
 */
package com.ixnetro.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp

internal object CloseLabel {
    @Composable
    operator fun invoke(scope: RowScope) {
        // The color is an inline ARGB literal rather than a shared named color, and the size is
        // 15sp.
        Text("✕", color = Color(0xFFB9C6C0), fontSize = 15.sp, fontFamily = plex)
    }
}
