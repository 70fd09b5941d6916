/*
 * Holds one composable lambda with a RowScope receiver, built once with the object, drawing a bold
 * label in green and the plex font.
 */
package com.ixnetro.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

internal object DoneLabel {
  @JvmField
  val content: @Composable RowScope.() -> Unit = {
    Text("تم", fontWeight = FontWeight.Bold, color = green, fontFamily = plex)
  }
}
