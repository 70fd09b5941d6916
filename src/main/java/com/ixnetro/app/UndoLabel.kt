/*
 * Provides one RowScope composable rendering a short bold label at 13 sp. Its colour is a fixed
 * opaque ARGB literal rather than a named palette value, so theme changes do not affect it.
 */
package com.ixnetro.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

internal object UndoLabel {
  @JvmField
  val content: @Composable RowScope.() -> Unit = {
    Text("رجّع", fontSize = 13f.sp, fontWeight = FontWeight.Bold, color = Color(0xFFFFD9A8), fontFamily = plex)
  }
}
