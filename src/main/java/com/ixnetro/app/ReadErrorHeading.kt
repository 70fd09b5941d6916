/*
 * Draws an error heading in bold and takes no row scope.
 */
package com.ixnetro.app

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

internal object ReadErrorHeading {
    @Composable
    operator fun invoke() {
        // Arabic for "problem reading the data"; size and color come from the ambient text style.
        Text("مشكلة في قراءة البيانات", fontWeight = FontWeight.Bold, fontFamily = plex)
    }
}
