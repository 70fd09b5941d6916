/*
 * Keeps one bold 15 sp plex-font label as a shared row-scoped composable lambda.
 */
package com.ixnetro.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

internal object ExportPdfLabel {
    /**
     * No color is set, so the text inherits its host's content color.
     */
    val content: @Composable RowScope.() -> Unit = {
        Text(
            "\u062a\u0635\u062f\u064a\u0631 PDF",
            fontSize = 15.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = plex
        )
    }
}
