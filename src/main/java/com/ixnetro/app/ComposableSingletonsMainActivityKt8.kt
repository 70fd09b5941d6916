/*
 * Keeps one bold orange plex-font label at default size as a shared row-scoped composable lambda.
 */
package com.ixnetro.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

internal object ComposableSingletonsMainActivityKt8 {
    /**
     * The font size comes from the ambient text style.
     */
    val lambda16: @Composable RowScope.() -> Unit = {
        Text(
            "\u0643\u0645\u0651\u0644",
            color = orange,
            fontWeight = FontWeight.Bold,
            fontFamily = plex
        )
    }
}
