/*
 * Renders the ofl string as small monospaced Compose Text, styled identically to
 * ApacheLicenseText.
 */
package com.ixnetro.app

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.sp

internal class OflLicenseText(private val ofl: String) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Size, line height and color must stay in step with ApacheLicenseText for both blocks to
        // match.
        Text(
            text = ofl,
            color = mut,
            fontSize = 8.5.sp,
            fontFamily = FontFamily.Monospace,
            lineHeight = 12.sp
        )
    }
}
