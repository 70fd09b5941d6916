/*
 * Draws one small text label for a row.
 */
package com.ixnetro.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

internal object SpecialTimeLabel {
    @Composable
    operator fun invoke(scope: RowScope) {
        // Arabic for "special time", in green at 11sp, the smallest explicit size among these
        // labels.
        Text("وقت خاص", color = green, fontSize = 11.sp, fontFamily = plex)
    }
}
