/*
 * Stores one RowScope composable that draws a bold label in orange and plex, so it can fill any
 * RowScope slot, such as button content.
 */
package com.ixnetro.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

internal object ClearLabel {
  @JvmField
  val content: @Composable RowScope.() -> Unit = {
    Text("مسح", color = orange, fontWeight = FontWeight.Bold, fontFamily = plex)
  }
}
