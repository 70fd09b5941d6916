/*
 * Waits nine seconds, then drops the undo snapshot ud if it is still the current one.
 */
package com.ixnetro.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

/** يُلغي التراجع بعد مهلة إذا لم تتغير بيانات التراجع خلالها */
internal suspend fun clearUndoAfterDelay(ud: AppData?, undoData: MutableState<AppData?>) {
    if (ud == null) return
    delay(9000L)
    // Identity check keeps any newer snapshot.
    if (undoData.value === ud) undoData.value = null
}
