/*
 * Renders the apache string as small monospaced Compose Text, supplied as a composable content
 * lambda.
 */
package com.ixnetro.app

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.sp

internal class ApacheLicenseText(private val apache: String) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The 12.sp line height sits above the 8.5.sp font size, and the color comes from mut.
        Text(
            text = apache,
            color = mut,
            fontSize = 8.5.sp,
            fontFamily = FontFamily.Monospace,
            lineHeight = 12.sp
        )
    }
}
