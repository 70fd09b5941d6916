/*
 * Renders a bold heading, one explanatory sentence and two link lines as a receiver-less
 * composable, using 4 dp gaps between the first three parts. The link lines are plain green Text
 * with no click handling of their own, so opening them depends on the caller.
 */
package com.ixnetro.app

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal object GoogleTerms {
  /**
   * The two link lines have no spacer between them, so they sit directly one above the other at
   * 10.5 sp.
   */
  @JvmField
  val content: @Composable () -> Unit = {
    Text("شروط Google", fontSize = 14f.sp, fontWeight = FontWeight.Bold, color = ink, fontFamily = plex)
    Spacer(Modifier.height(4.dp))
    Text("خدمات Google Play وتسجيل الدخول بجوجل شغّالين تحت شروط Google:", fontSize = 11f.sp, lineHeight = 17f.sp, color = mut, fontFamily = plex)
    Spacer(Modifier.height(4.dp))
    Text("https://developer.android.com/studio/terms", fontSize = 10.5f.sp, color = green, fontFamily = plex)
    Text("https://policies.google.com/terms", fontSize = 10.5f.sp, color = green, fontFamily = plex)
  }
}
