/*
 * Keeps one plex-font label colored with mut, at default size, as a shared row-scoped composable
 * lambda.
 */
package com.ixnetro.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object PatternCancelLabel {
    val content: @Composable RowScope.() -> Unit = {
        Text(
            "\u0625\u0644\u063a\u0627\u0621",
            color = mut,
            fontFamily = plex
        )
    }
}
