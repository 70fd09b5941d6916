/*
 * Keeps one small orange plex-font label as a shared row-scoped composable lambda.
 */
package com.ixnetro.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

internal object ClearDaysLabel {
    /**
     * It has the same style as DeletePatternLabel; only the text
     * differs.
     */
    val content: @Composable RowScope.() -> Unit = {
        Text(
            "\u0625\u0644\u063a\u0627\u0621 \u0627\u0644\u0643\u0644",
            color = orange,
            fontSize = 12.sp,
            fontFamily = plex
        )
    }
}
