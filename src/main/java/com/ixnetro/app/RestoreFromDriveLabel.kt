/*
 * Draws one bold text label for a row, with no state or input handling of its own.
 */
package com.ixnetro.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

internal object RestoreFromDriveLabel {
    @Composable
    operator fun invoke(scope: RowScope) {
        // Arabic for "restore from the Drive", set in bold at 13sp in onAccent.
        Text("رجّع من الدرايف", color = onAccent, fontSize = 13.sp, fontWeight = FontWeight.Bold, fontFamily = plex)
    }
}
