/*
 * Draws a short example hint text and takes no row scope.
 */
package com.ixnetro.app

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

internal object BaseHoursHint {
    @Composable
    operator fun invoke() {
        // Arabic for "example: 24"; no color is set, so the color comes from the surrounding
        // context.
        Text("مثال: 24", fontSize = 12.sp, fontFamily = plex)
    }
}
