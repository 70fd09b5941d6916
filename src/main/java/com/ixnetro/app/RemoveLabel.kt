/*
 * Draws one small text label for a row.
 */
package com.ixnetro.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

internal object RemoveLabel {
    @Composable
    operator fun invoke(scope: RowScope) {
        // Arabic for "remove", at 11sp in orange rather than the green used by some of these
        // labels.
        Text("شيل", color = orange, fontSize = 11.sp, fontFamily = plex)
    }
}
