/*
 * Draws one bold text label for a row and holds no state.
 */
package com.ixnetro.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

internal object SearchAndRestoreLabel {
    @Composable
    operator fun invoke(scope: RowScope) {
        // Arabic for "search and restore", in green at 13sp with the plex font family.
        Text("دوّر واسترجع", color = green, fontSize = 13.sp, fontWeight = FontWeight.Bold, fontFamily = plex)
    }
}
