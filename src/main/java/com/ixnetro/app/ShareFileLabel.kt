/*
 * Keeps one bold 15 sp plex-font label as a shared row-scoped composable lambda.
 */
package com.ixnetro.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

internal object ShareFileLabel {
    /**
     * It is styled exactly like ExportPdfLabel, with no color set, so both labels take their host's
     * content color.
     */
    val content: @Composable RowScope.() -> Unit = {
        Text(
            "\u0645\u0634\u0627\u0631\u0643\u0629 \u0627\u0644\u0645\u0644\u0641",
            fontSize = 15.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = plex
        )
    }
}
