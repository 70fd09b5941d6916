/*
 * Delivers a batch of values to applySyncedData as a Runnable, so the work can be queued and run
 * later. Because run takes no arguments, everything must be captured here when the object is
 * built. That includes the incoming values, the Store, the activity, three shape-identical
 * snapshot maps and ten MutableState holders.
 */
package com.ixnetro.app

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap

/**
 * The state holders and maps are shared references, so anything applySyncedData writes into them
 * is visible to whatever reads them in the UI. The three caches share the type
 * SnapshotStateMap<String, List<Pair<Int, ShiftType>>>, and several holders share
 * MutableState<Int>. Because of this, the order of the arguments is the only thing that tells them
 * apart.
 */
class SyncedDataRunnable(val context: Context, val keyA: String, val itemsA: List<String>, val itemsB: List<Pattern>, val mapA: Map<String, Set<String>>, val keys: Set<String>, val mapB: Map<String, Map<String, String>>, val textA: String, val timestamp: Long, val textB: String, val store: Store, val activity: ComponentActivity, val cacheA: SnapshotStateMap<String, List<Pair<Int, ShiftType>>>, val cacheB: SnapshotStateMap<String, List<Pair<Int, ShiftType>>>, val cacheC: SnapshotStateMap<String, List<Pair<Int, ShiftType>>>, val stateA: MutableState<String>, val stateB: MutableState<Int>, val stateC: MutableState<Int>, val appData: AppData, val stateD: MutableState<Int>, val stateE: MutableState<Int>, val stateF: MutableState<String>, val stateG: MutableState<Long>, val stateH: MutableState<Map<String, Set<String>>>, val stateI: MutableState<Map<String, Map<String, String>>>, val stateJ: MutableState<ShiftFormat>) : Runnable {
    /**
     * Forwards all 26 captured values in declaration order, which must match the parameter list of
     * applySyncedData.
     */
    override fun run() = applySyncedData(context, keyA, itemsA, itemsB, mapA, keys, mapB, textA, timestamp, textB, store, activity, cacheA, cacheB, cacheC, stateA, stateB, stateC, appData, stateD, stateE, stateF, stateG, stateH, stateI, stateJ)
}
