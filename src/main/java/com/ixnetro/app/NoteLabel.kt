/*
 * Keeps one plex-font label, with default size and color, as a shared composable lambda.
 */
package com.ixnetro.app

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object NoteLabel {
    val content: @Composable () -> Unit = {
        Text(
            "\u0645\u0644\u0627\u062d\u0638\u0629",
            fontFamily = plex
        )
    }
}
