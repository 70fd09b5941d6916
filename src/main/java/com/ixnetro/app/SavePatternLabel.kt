/*
 * Keeps one bold green label in the plex font as a shared composable lambda.
 */
package com.ixnetro.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

internal object SavePatternLabel {
    /**
     * The RowScope receiver means this can only be used inside row content, such as a button's
     * content slot.
     */
    val content: @Composable RowScope.() -> Unit = {
        Text(
            "\u062a\u0645\u0627\u0645",
            color = green,
            fontWeight = FontWeight.Bold,
            fontFamily = plex
        )
    }
}
