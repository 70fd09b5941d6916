/*
 * Draws a single text label for a row and holds no state.
 */
package com.ixnetro.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

internal object ReadAgainLabel {
    @Composable
    operator fun invoke(scope: RowScope) {
        // Arabic for "read it again", at 12sp in regular weight and green.
        Text("اقرأها تاني", color = green, fontSize = 12.sp, fontFamily = plex)
    }
}
