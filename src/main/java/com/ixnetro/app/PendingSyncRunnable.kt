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
class PendingSyncRunnable(val stateA: MutableState<String>, val handler: Handler, val stateB: MutableState<ReminderMode>, val activity: ComponentActivity, val stateC: MutableState<Int>, val cacheA: SnapshotStateMap<String, List<Pair<Int, ShiftType>>>, val cacheB: SnapshotStateMap<String, List<Pair<Int, ShiftType>>>, val cacheC: SnapshotStateMap<String, List<Pair<Int, ShiftType>>>, val appData: AppData, val stateD: MutableState<Int>, val stateE: MutableState<Int>, val stateF: MutableState<String>, val stateG: MutableState<Long>, val stateH: MutableState<Map<String, Set<String>>>, val stateI: MutableState<Map<String, Map<String, String>>>, val stateJ: MutableState<ShiftFormat>, val context: Context, val store: Store, val stateK: MutableState<Folder?>, val stateL: MutableState<Boolean>) : Runnable {
    /**
     * Forwards the 20 captured values as they are, with no arguments from the caller, since
     * Runnable.run takes none.
     */
    override fun run() = runPendingSync(stateA, handler, stateB, activity, stateC, cacheA, cacheB, cacheC, appData, stateD, stateE, stateF, stateG, stateH, stateI, stateJ, context, store, stateK, stateL)
}
