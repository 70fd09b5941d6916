/*
 * Draws a single "cancel" text label for a row.
 */
package com.ixnetro.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

internal object DriveCopyCancelLabel {
    @Composable
    operator fun invoke(scope: RowScope) {
        // Same text as MutedCancelLabel but fixed at 13sp instead of using the inherited size.
        Text("إلغاء", color = mut, fontSize = 13.sp, fontFamily = plex)
    }
}
