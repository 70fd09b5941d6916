/*
 * Packages a call to runPendingSync as a Runnable, capturing the Handler, activity, context,
 * Store, AppData, three caches and twelve state holders, so that the call can be posted and run
 * later.
 */
package com.ixnetro.app

import android.content.Context
import android.os.Handler
import androidx.activity.ComponentActivity
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap

/**
 * The property order here differs from MainLifecycleObserver, because context and store come near
 * the end. Code that builds both objects from the same values must not assume a shared argument
 * order.
 */
class PendingSyncRunnable(val token: MutableState<String>, val handler: Handler, val reminder: MutableState<ReminderMode>, val activity: ComponentActivity, val rev: MutableState<Int>, val calCache: SnapshotStateMap<String, List<Pair<Int, ShiftType>>>, val pdfCache: SnapshotStateMap<String, List<Pair<Int, ShiftType>>>, val dayCache: SnapshotStateMap<String, List<Pair<Int, ShiftType>>>, val appData: AppData, val year: MutableState<Int>, val monthNo: MutableState<Int>, val msg: MutableState<String>, val lastSync: MutableState<Long>, val offByMonth: MutableState<Map<String, Set<String>>>, val notesByMonth: MutableState<Map<String, Map<String, String>>>, val fmt: MutableState<ShiftFormat>, val context: Context, val store: Store, val folder: MutableState<Folder?>, val busy: MutableState<Boolean>) : Runnable {
    /**
     * Forwards the 20 captured values as they are, with no arguments from the caller, since
     * Runnable.run takes none.
     */
    override fun run() = runPendingSync(token, handler, reminder, activity, rev, calCache, pdfCache, dayCache, appData, year, monthNo, msg, lastSync, offByMonth, notesByMonth, fmt, context, store, folder, busy)
}
