/*
 * Drops any pending undo snapshot, writing state only when one exists.
 */
package com.ixnetro.app

import androidx.compose.runtime.MutableState

/** يُلغي التراجع إن كان متاحاً */
internal fun clearUndoData(undoData: MutableState<AppData?>) {
    if (undoData.value != null) undoData.value = null
}
