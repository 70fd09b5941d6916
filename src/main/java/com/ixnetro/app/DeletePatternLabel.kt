/*
 * Keeps one small orange label, 12 sp in the plex font, as a shared composable lambda.
 */
package com.ixnetro.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

internal object DeletePatternLabel {
    /**
     * It is row-scoped like its neighbours, so only row content can host it.
     */
    val content: @Composable RowScope.() -> Unit = {
        Text(
            "\u062d\u0630\u0641",
            color = orange,
            fontSize = 12.sp,
            fontFamily = plex
        )
    }
}
