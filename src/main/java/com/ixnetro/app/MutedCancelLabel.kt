/*
 * Draws one plain text label for a row.
 */
package com.ixnetro.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object MutedCancelLabel {
    @Composable
    operator fun invoke(scope: RowScope) {
        // Arabic for "cancel"; size and weight come from the ambient text style.
        Text("إلغاء", color = mut, fontFamily = plex)
    }
}
