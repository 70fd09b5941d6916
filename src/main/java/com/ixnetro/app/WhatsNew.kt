/*
 * Shows a dialog that lists each line of a changelog note as a bulleted row, followed by a small
 * version label when the note has a name. Closing the dialog from outside and tapping the confirm
 * button both call the same onClose callback.
 */
package com.ixnetro.app

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// حوار يعرض أسطر ملاحظة التحديث (Changelog.Note) مع اسم النسخة إن وُجد.
@Composable
fun WhatsNewDialog(note: Changelog.Note, onClose: () -> Unit) {
    // Passing onClose as both onDismiss and the button action gives the caller one place to hide
    // the dialog.
    IxnetroDialog(onDismiss = onClose,
        title = { Text(note.title, fontWeight = FontWeight.Bold, fontFamily = plex) },
        body = {
            Column(Modifier.verticalScroll(rememberScrollState())) {
                // An empty lines list shows no rows, only the optional version label.
                note.lines.forEach {
                    Row(Modifier.fillMaxWidth().padding(bottom = 8.dp)) {
                        Text("•", color = green, fontSize = 13.sp, fontFamily = plex)
                        Spacer(Modifier.width(6.dp))
                        // weight(1f) gives the text all the width left after the bullet and the
                        // 6dp gap, so long lines wrap beside the bullet.
                        Text(it, Modifier.weight(1f), color = ink, fontSize = 13.sp, fontFamily = plex, lineHeight = 20.sp)
                    }
                }
                // An empty name skips both the spacer and the label; for example, a name of "2.1"
                // is shown after the word "النسخة".
                if (note.name.isNotEmpty()) {
                    Spacer(Modifier.height(2.dp))
                    Text("النسخة ${note.name}", color = mut, fontSize = 11.sp, fontFamily = plex)
                }
            }
        },
        confirm = { TextButton(onClick = onClose) { Text("تمام", fontFamily = plex, fontWeight = FontWeight.Bold) } }
    )
}
