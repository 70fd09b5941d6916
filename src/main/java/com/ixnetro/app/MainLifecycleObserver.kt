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
class MainLifecycleObserver(val context: Context, val activity: ComponentActivity, val handler: Handler, val stateA: MutableState<ReminderMode>, val stateB: MutableState<Int>, val stateC: MutableState<Int>, val cacheA: SnapshotStateMap<String, List<Pair<Int, ShiftType>>>, val cacheB: SnapshotStateMap<String, List<Pair<Int, ShiftType>>>, val cacheC: SnapshotStateMap<String, List<Pair<Int, ShiftType>>>, val appData: AppData, val stateD: MutableState<Int>, val stateE: MutableState<Int>, val stateF: MutableState<String>, val stateG: MutableState<Long>, val stateH: MutableState<Map<String, Set<String>>>, val stateI: MutableState<Map<String, Map<String, String>>>, val stateJ: MutableState<ShiftFormat>, val store: Store, val stateK: MutableState<Folder?>, val stateL: MutableState<Boolean>, val stateM: MutableState<Boolean>, val stateN: MutableState<ReminderMode>) : LifecycleEventObserver {
    /**
     * Every lifecycle event the observer receives goes to onMainLifecycleEvent; this class does no
     * filtering by event type itself.
     */
    override fun onStateChanged(p0: LifecycleOwner, p1: Lifecycle.Event) = onMainLifecycleEvent(context, activity, handler, stateA, stateB, stateC, cacheA, cacheB, cacheC, appData, stateD, stateE, stateF, stateG, stateH, stateI, stateJ, store, stateK, stateL, stateM, stateN, p0, p1)
}
