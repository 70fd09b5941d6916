/*
 * Holds a receiver-less composable showing a bold plex label; with no colour given, Text takes its
 * colour from the surrounding content.
 */
package com.ixnetro.app

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

internal object DeleteJobLabel {
  @JvmField
  val content: @Composable () -> Unit = {
    Text("مسح وظيفة", fontWeight = FontWeight.Bold, fontFamily = plex)
  }
}
