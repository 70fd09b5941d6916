/*
 * Renders a bold heading, a bulleted list of the bundled components with their licences, and a
 * closing note as one receiver-less composable. The six-entry list is rebuilt by listOf on every
 * run and drawn in its listed order. The pieces are emitted straight into the calling layout, so
 * that layout decides how they stack.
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

internal object ComponentLicences {
  @JvmField
  val content: @Composable () -> Unit = {
    Text("مكوّنات التطبيق", fontSize = 14f.sp, fontWeight = FontWeight.Bold, color = ink, fontFamily = plex)
    Spacer(Modifier.height(6.dp))
    val lic = listOf("Kotlin (kotlin-stdlib) — رخصة Apache 2.0","AndroidX: Compose UI، Material3، Activity، Lifecycle، Core — رخصة Apache 2.0","AndroidX Credentials — رخصة Apache 2.0","Google Play services (play-services-auth) وGoogle ID — Android Software Development Kit License","خط IBM Plex Sans Arabic — رخصة SIL Open Font License 1.1 (حقوق النشر 2019 IBM Corp. والاسم «Plex» محفوظ)","التطبيق ما فيهوش أي مكوّن برخصة GPL أو AGPL أو LGPL.")
    for (t in lic) {
      // Each entry gets a bullet prefix and a 17 sp line height for its 11 sp text.
      Text("• " + t, fontSize = 11f.sp, lineHeight = 17f.sp, color = mut, fontFamily = plex)
      // Every entry, the last one included, is followed by 4 dp, so the final note sits 4 + 2 = 6
      // dp below it.
      Spacer(Modifier.height(4.dp))
    }
    Spacer(Modifier.height(2.dp))
    Text("مفيش أي تعديل على المكوّنات دي، وكل واحد منها شغّال تحت رخصته اللي تحت.", fontSize = 10.5f.sp, lineHeight = 16f.sp, color = mut, fontFamily = plex)
  }
}
