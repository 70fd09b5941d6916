/*
 * Draws a single bold text label for a row, with no state or input handling.
 */
package com.ixnetro.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

internal object ReadDriveCopyLabel {
    @Composable
    operator fun invoke(scope: RowScope) {
        // Arabic for "read the Drive copy", in green at 13sp with the plex font family.
        Text("اقرأ نسخة الدرايف", color = green, fontSize = 13.sp, fontWeight = FontWeight.Bold, fontFamily = plex)
    }
}
