/*
 * Sends Android lifecycle events to onMainLifecycleEvent, together with the context, activity,
 * Handler, Store, AppData, three snapshot caches and fourteen MutableState holders captured at
 * construction. The owner and the event arrive in onStateChanged and are added after those 22
 * values. The holders are shared references, so whatever onMainLifecycleEvent changes there is
 * seen by the rest of the screen.
 */
package com.ixnetro.app

import android.content.Context
import android.os.Handler
import androidx.activity.ComponentActivity
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * stateA and stateN are both MutableState<ReminderMode>, and stateB through stateE include four
 * MutableState<Int>. Keeping the argument order is the only thing that stops these being swapped,
 * since the compiler accepts any permutation of same-typed values.
 */
class MainLifecycleObserver(val context: Context, val activity: ComponentActivity, val handler: Handler, val stateA: MutableState<ReminderMode>, val stateB: MutableState<Int>, val stateC: MutableState<Int>, val calCache: SnapshotStateMap<String, List<Pair<Int, ShiftType>>>, val pdfCache: SnapshotStateMap<String, List<Pair<Int, ShiftType>>>, val dayCache: SnapshotStateMap<String, List<Pair<Int, ShiftType>>>, val appData: AppData, val stateD: MutableState<Int>, val stateE: MutableState<Int>, val msg: MutableState<String>, val lastSync: MutableState<Long>, val offByMonth: MutableState<Map<String, Set<String>>>, val notesByMonth: MutableState<Map<String, Map<String, String>>>, val fmt: MutableState<ShiftFormat>, val store: Store, val folder: MutableState<Folder?>, val busy: MutableState<Boolean>, val resumed: MutableState<Boolean>, val stateN: MutableState<ReminderMode>) : LifecycleEventObserver {
    /**
     * Every lifecycle event the observer receives goes to onMainLifecycleEvent; this class does no
     * filtering by event type itself.
     */
    override fun onStateChanged(owner: LifecycleOwner, event: Lifecycle.Event) = onMainLifecycleEvent(context, activity, handler, stateA, stateB, stateC, calCache, pdfCache, dayCache, appData, stateD, stateE, msg, lastSync, offByMonth, notesByMonth, fmt, store, folder, busy, resumed, stateN, owner, event)
}
