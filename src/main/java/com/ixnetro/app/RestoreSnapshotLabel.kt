/*
 * Supplies one RowScope composable with a bold 13 sp label. Its explicit onAccent colour overrides
 * any content colour the enclosing slot provides.
 */
package com.ixnetro.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

internal object RestoreSnapshotLabel {
  @JvmField
  val content: @Composable RowScope.() -> Unit = {
    Text("رجّع الجدول ده", fontSize = 13f.sp, fontWeight = FontWeight.Bold, color = onAccent, fontFamily = plex)
  }
}
