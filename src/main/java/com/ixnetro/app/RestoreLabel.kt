/*
 * Draws one short bold text label for a row.
 */
package com.ixnetro.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

internal object RestoreLabel {
    @Composable
    operator fun invoke(scope: RowScope) {
        // Arabic for "restore", a shorter form of the 13sp "restore from the Drive" label, here at
        // 12sp in green.
        Text("رجّع", color = green, fontSize = 12.sp, fontWeight = FontWeight.Bold, fontFamily = plex)
    }
}
