/*
 * Keeps one RowScope composable that shows a plain label in plex, using the default weight and
 * colour.
 */
package com.ixnetro.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object CancelLabel {
  @JvmField
  val content: @Composable RowScope.() -> Unit = {
    Text("إلغاء", fontFamily = plex)
  }
}
