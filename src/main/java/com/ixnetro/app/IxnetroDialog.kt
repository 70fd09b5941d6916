/*
 * The app's dialog in the Theme.Ixnetro.Dialog look: a card in dialog_card with a dialog_line frame,
 * the title, the body and the confirm button at the end.
 */
package com.ixnetro.app

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog

@Composable
fun IxnetroDialog(onDismiss: () -> Unit, title: @Composable () -> Unit, body: @Composable () -> Unit, confirm: @Composable () -> Unit) {
    Dialog(onDismissRequest = onDismiss) {
        Column(Modifier.fillMaxWidth()
            .background(colorResource(R.color.dialog_card), RoundedCornerShape(20.dp))
            .border(1.dp, colorResource(R.color.dialog_line), RoundedCornerShape(20.dp))
            .padding(18.dp)) {
            title()
            Column(Modifier.padding(vertical = 12.dp).heightIn(max = 420.dp)) { body() }
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) { confirm() }
        }
    }
}
