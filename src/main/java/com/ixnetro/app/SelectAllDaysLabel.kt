/*
 * Keeps one small green label, 12 sp in the plex font, as a shared composable lambda.
 */
package com.ixnetro.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

internal object SelectAllDaysLabel {
    /**
     * It needs a RowScope receiver, so only row content slots can host it.
     */
    val content: @Composable RowScope.() -> Unit = {
        Text(
            "\u062a\u062d\u062f\u064a\u062f \u0627\u0644\u0643\u0644",
            color = green,
            fontSize = 12.sp,
            fontFamily = plex
        )
    }
}
